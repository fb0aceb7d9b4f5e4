/*
 * Data holder for a group record: ids, title, location, fee, role, member list and two long times.
 * The deletion flag is stored as an int but exposed as a boolean through isDel and setDel, so only
 * the stored value 1 reads as true.
 */
package com.dalvinix.core.model.common;

import java.util.List;

public class Group {

	private String avatar;
	private long etime;
	private int fee;
	private String groupId;
	// 0为未解散 1为解散
	private int isDel;
	private String location;
	private int memberCount;
	/**
	 * Null until set; memberCount is stored separately and is not derived from this list, so the
	 * two can differ.
	 */
	private List<User> members;
	private String role;
	private String source;
	private String sourceId;
	// 时间戳
	private long stime;
	private String title;

	public String getAvatar() {
		return avatar;
	}

	public long getEtime() {
		return etime;
	}

	public int getFee() {
		return fee;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getLocation() {
		return location;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public List<User> getMembers() {
		return members;
	}

	public String getRole() {
		return role;
	}

	public String getSource() {
		return source;
	}

	public String getSourceId() {
		return sourceId;
	}

	public long getStime() {
		return stime;
	}

	public String getTitle() {
		return title;
	}

	public boolean isDel() {
		return isDel == 1;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * Writes only 1 or 0, so a value set here always reads back the same through isDel.
	 */
	public void setDel(boolean isDel) {
		this.isDel = isDel ? 1 : 0;
	}

	public void setEtime(long etime) {
		this.etime = etime;
	}

	public void setFee(int fee) {
		this.fee = fee;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public void setMembers(List<User> members) {
		this.members = members;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public void setStime(long stime) {
		this.stime = stime;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
