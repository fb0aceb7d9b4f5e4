/*
 * Enumerates chat message content kinds, each with a numeric code and a description, with codes
 * grouped in bands starting at 100, 200, 300 and 400. Static lookups map names or codes back to
 * constants, and instance predicates classify a kind for deletion, auto-read, notification and
 * file handling.
 */
package com.dalvinix.core.model.im;

import com.dalvinix.core.utils.Utils;

public enum MessageContentType
{
	TEXT(100, "文本消息"), //
	CARD(101, "名片消息"), //
	MAP(102, "定位消息"), //
	IMAGE(103, "图片消息"), //
	VOICE(104, "音频消息"), //
	CHAT_INVITE(105, "聊天邀请消息"), //

	PROMPT(106, "提示消息"), //
	RICHMEDIA(107, "富媒体消息"), //
	FEEDBACK(108, "反馈消息"), //
	WISH_EXPIRE(109, "意向过期"), //
	PUSH(110, "官方推送"), //
	LAUNCH(111, "启动界面"), //

	RECOMMEND(200, "好友推荐消息"), //
	REMIND(201, "智能提醒消息"), //
	FANS(202, "关注消息"), //
	APPLY(203, "申请消息"), //
	OFFLINE(204, "其他设备登录消息"), //
	INVITE(205, "佳人有约消息"), //
	UNBINDED(206, "未绑定联系人消息"), //
	CONVENE(207, "朋友圈活动召集消息"), //
	BISEVENT(208, "朋友圈事件"), //
	PAIRED(209, "搭伴成功消息"), //
	FACE(210, "人脸识别失败消息"), //
	PAIRING(211, "搭伴被选择消息"), //
	EVENT_APPLY(212, "消息"), //
	EVENT_PAIRING(213, "搭伴被选择消息"), //
	COMMENT(214, "动态评论消息"), //
	PRAISE(215, "动态点赞消息"), //
	CHANNEL_UPDATE(216, "管理的频道更新消息"), //
	CHANNEL_FOLLOW(217, "关注主题更新消息"), //
	USER_FOLLOW(218, "关注用户更新消息"), //

	UPGRADE(300, "系统升级消息"), //

	FORUM_READED_RECEIPT(400, "活动已读回执");

	/**
	 * 根据名称匹配内容类型
	 * 
	 * @param name
	 * @return
	 */
	public static MessageContentType fromName(String name)
	{
		// Matching is case-sensitive against the constant name, and an unknown or null name
		// returns null.
		for (MessageContentType type : MessageContentType.values())
		{
			if (type.name().equals(name))
			{
				return type;
			}
		}
		return null;
	}

	/**
	 * 根据值匹配内容类型
	 * 
	 * @param value
	 * @return
	 */
	public static MessageContentType fromValue(int value)
	{
		for (MessageContentType type : MessageContentType.values())
		{
			if (type.value == value)
			{
				return type;
			}
		}
		return null;
	}

	/**
	 * 解析内容，可能是name也可能是value
	 * 
	 * @param value
	 * @return
	 */
	public static MessageContentType parse(String value)
	{
		MessageContentType type = null;
		// When Utils.isNumeric accepts the string it is tried as a code first, with a name match
		// as the fallback. For example "103" and "IMAGE" both give IMAGE, while a number that is
		// no code, such as "999", also fails the name match and yields null.
		if (Utils.isNumeric(value))
		{
			type = fromValue(Integer.parseInt(value));
		}

		if (type == null)
		{
			type = fromName(value);
		}

		return type;
	}

	private int value;

	private String desc;

	MessageContentType(int value, String desc)
	{
		this.value = value;
		this.desc = desc;
	}

	public boolean deleteAfterRead()
	{
		return this == FANS || this == APPLY || this == OFFLINE || this == UNBINDED;
	}

	public String getDesc()
	{
		return this.desc;
	}

	/**
	 * Returns the code as a string, e.g. "110" for PUSH, which is the form parse accepts.
	 */
	public String getValue()
	{
		return String.valueOf(this.value);
	}

	public boolean isAntoRead()
	{
		return this == CHAT_INVITE;
	}

	public boolean isFileMessage()
	{
		return this == IMAGE || this == VOICE;
	}

	/**
	 * 是否需要通知
	 * 
	 * @return
	 */
	public boolean isNeedNotify()
	{
		return this != OFFLINE && this != UNBINDED && this != UPGRADE && this != CHAT_INVITE;
	}

}
