/*
 * Plain holder of a short user record with getters only; nothing here sets its fields after
 * construction.
 */
package com.dalvinix.core.model.im;

import com.dalvinix.core.model.common.Wish;

import java.util.List;

/**
 * Short user record carried by system messages (e.g. the applicant of an APPLY message).
 */
public class SimpleUser
{
	/**
	 * Each string field starts as "0" and gpstime as 0, so an unset field reads as "0" rather than
	 * null. wishes alone has no default and can be null, so check it before iterating.
	 */
	private String uid = "0";
	private String name = "0";
	private String avatar = "0";
	private String avatartime = "0";
	private Long gpstime = 0L;
	private List<Wish> wishes;
	private String distance = "0";
	private String openid = "0";
	private String openparty = "0";
	private String openname = "0";

	public String getAvatar()
	{
		return this.avatar;
	}

	public String getAvatartime()
	{
		return this.avatartime;
	}

	public String getDistance()
	{
		return this.distance;
	}

	public Long getGpstime()
	{
		return this.gpstime;
	}

	public String getName()
	{
		return this.name;
	}

	public String getOpenid()
	{
		return this.openid;
	}

	public String getOpenname()
	{
		return this.openname;
	}

	public String getOpenparty()
	{
		return this.openparty;
	}

	public String getUid()
	{
		return this.uid;
	}

	public List<Wish> getWishes()
	{
		return this.wishes;
	}
}
