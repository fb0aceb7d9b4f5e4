/*
 * Flattens a team into indexed rows: position 0 is the type string, and positions 1 to n are the
 * members in list order.
 */
package com.dalvinix.core.model.common;

import com.dalvinix.core.model.im.ChatUser;

import java.util.ArrayList;
import java.util.List;

public class Team {

	private String type = "0";
	private List<ChatUser> members = new ArrayList<ChatUser>();

	// 位置 0 为类型标识,其后为成员
	public Object getItemData(int position) {
		return position == 0 ? type : members.get(position - 1);
	}

	public List<ChatUser> getMembers() {
		return members;
	}

	/**
	 * Counts the type row plus the members: with no members the size is 1, with three it is 4.
	 */
	public int getTeamSize() {
		return members.size() > 0 ? 1 + members.size() : 1;
	}

	public String getType() {
		return type;
	}

	public void setMembers(List<ChatUser> members) {
		this.members = members;
	}

	public void setType(String type) {
		this.type = type;
	}

}
