/*
 * Identity of a chat sender or receiver: uid, name, avatar and avatar timestamp, plus rank and
 * client type, filled from a User, from four strings, or left at defaults.
 */
package com.dalvinix.core.model.im;

import com.dalvinix.core.model.common.User;

public class ChatUser
{
	/**
	 * Every string field defaults to "0" and clientType to 0, so a user built with the no-argument
	 * constructor has non-null placeholders.
	 */
	private String uid = "0";
	private String name = "0";
	private String avatartime = "0"; // 得到当前用户头像的时间戳
	private String rank = "0";
	private String avatar = "0";
	private int clientType = 0;

	public ChatUser()
	{
		super();
	}

	public ChatUser(User user)
	{
		// Rank and client type are not copied and keep their defaults.
		this.uid = user.getUid();
		this.name = user.getName();
		this.avatartime = user.getAvatartime();
		this.avatar = user.getAvatar();
	}

	public ChatUser(String uid, String name, String avatartime, String avatar)
	{
		super();
		this.uid = uid;
		this.name = name;
		this.avatartime = avatartime;
		this.avatar = avatar;
	}

	public String getAvatar()
	{
		return this.avatar;
	}

	public String getAvatartime()
	{
		return this.avatartime;
	}

	public int getClientType()
	{
		return clientType;
	}

	public String getName()
	{
		return this.name;
	}

	public String getRank()
	{
		return this.rank;
	}

	public String getUid()
	{
		return this.uid;
	}

	public void setAvatar(String avatar)
	{
		this.avatar = avatar;
	}

	public void setAvatartime(String avatartime)
	{
		this.avatartime = avatartime;
	}

	public void setClientType(int clientType)
	{
		this.clientType = clientType;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setRank(String rank)
	{
		this.rank = rank;
	}

	public void setUid(String uid)
	{
		this.uid = uid;
	}

}
