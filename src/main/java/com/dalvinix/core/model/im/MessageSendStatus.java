/*
 * Enumerates a chat message's send state, from not started (-1) through sending and failed to
 * successful (2). Lookups and a parse turn a stored name or code string back into a constant.
 */
package com.dalvinix.core.model.im;

import com.dalvinix.core.utils.Utils;

public enum MessageSendStatus
{
	NOT_SEND(-1), // 还未开始
	SENDING(0), // 发送中
	SEND_FAILED(1), // 发送失败
	SEND_SUCCESSFUL(2); // 发送成功

	/**
	 * 根据名称匹配发送状态
	 * 
	 * @param name
	 * @return
	 */
	public static MessageSendStatus fromName(String name)
	{
		for (MessageSendStatus type : MessageSendStatus.values())
		{
			if (type.name().equals(name))
			{
				return type;
			}
		}
		return null;
	}

	/**
	 * 根据值匹配发送状态
	 * 
	 * @param value
	 * @return
	 */
	public static MessageSendStatus fromValue(int value)
	{
		for (MessageSendStatus type : MessageSendStatus.values())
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
	public static MessageSendStatus parse(String value)
	{
		MessageSendStatus type = null;
		// Output of getValue such as "2" is read back by code here, giving SEND_SUCCESSFUL; a
		// string matching neither a code nor a name yields null.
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

	int value;

	MessageSendStatus(int value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return String.valueOf(this.value);
	}
}
