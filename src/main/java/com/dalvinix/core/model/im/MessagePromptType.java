/*
 * Enumerates prompt message kinds by numeric code 0 to 5. Lookups by name or by code, and a parse
 * that accepts either, return null when nothing matches.
 */
package com.dalvinix.core.model.im;

import com.dalvinix.core.utils.Utils;

public enum MessagePromptType
{
	NORMAL(0), //
	JOIN_FORUM(1), // 某用户加入某活动
	QUIT_FORUM(2), // 某用户退出某活动
	DELETE_FORUM(3), // 某活动被删除
	JOIN_PAIR(4), // 搭伴确认
	QUIT_PAIR(5); // 搭伴取消

	/**
	 * 根据名称匹配提示类型
	 * 
	 * @param name
	 * @return
	 */
	public static MessagePromptType fromName(String name)
	{
		for (MessagePromptType type : MessagePromptType.values())
		{
			if (type.name().equals(name))
			{
				return type;
			}
		}
		return null;
	}

	/**
	 * 根据值匹配提示类型
	 * 
	 * @param value
	 * @return
	 */
	public static MessagePromptType fromValue(int value)
	{
		for (MessagePromptType type : MessagePromptType.values())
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
	public static MessagePromptType parse(String value)
	{
		MessagePromptType type = null;
		// Numeric input is tried as a code first, so "4" gives JOIN_PAIR. A number outside 0 to 5
		// then falls back to the name match and yields null.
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

	MessagePromptType(int value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return String.valueOf(this.value);
	}
}
