/*
 * Holds the display data of one chat group (role, title, avatar, group id and member count),
 * copied from a Group, a Forum or a Potluck by one of three constructors. After that it is changed
 * only through plain getters and setters. The group id is the key other chat code reads, as
 * ChatMessage.getChatWith does for group chats.
 */
package com.dalvinix.core.model.im;

import com.dalvinix.core.model.common.Forum;
import com.dalvinix.core.model.common.Group;
import com.dalvinix.core.model.pair.Potluck;

public class ChatGroup
{
	private String role;
	private String title;
	private String avatar;
	private String groupId;
	private int memberCount;

	public ChatGroup(Group group)
	{
		this.role = group.getRole();
		this.title = group.getTitle();
		this.avatar = group.getAvatar();

		this.groupId = group.getGroupId();
		this.memberCount = group.getMemberCount();
	}

	/**
	 * A forum's group chat: the forum id is the group id.
	 */
	public ChatGroup(Forum forum)
	{
		// Role is not set here, so it stays null for groups built from a forum.
		this.title = forum.getTitle();
		this.avatar = forum.getAvatar();
		this.groupId = forum.getId();
		this.memberCount = forum.getMemberCount();
	}

	public ChatGroup(Potluck potluck)
	{
		this.role = potluck.getRole();
		this.title = potluck.getTitle();

		// The id joins source and source id with an underscore, e.g. source "a" and id "7" give
		// "a_7"; avatar is not set and stays null.
		this.groupId = potluck.getSource() + "_" + potluck.getSourceId();
		this.memberCount = potluck.getMemberCount();
	}

	public String getAvatar()
	{
		return this.avatar;
	}

	public String getGroupId()
	{
		return this.groupId;
	}

	public int getMemberCount()
	{
		return this.memberCount;
	}

	public String getRole()
	{
		return this.role;
	}

	public String getTitle()
	{
		return this.title;
	}

	public void setAvatar(String avatar)
	{
		this.avatar = avatar;
	}

	public void setGroupId(String groupId)
	{
		this.groupId = groupId;
	}

	public void setMemberCount(int memberCount)
	{
		this.memberCount = memberCount;
	}

	public void setRole(String role)
	{
		this.role = role;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

}
