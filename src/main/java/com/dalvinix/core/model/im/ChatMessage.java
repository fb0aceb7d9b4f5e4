/*
 * Base chat message that adds a target group and a send status to XMessage. The static instance
 * factory picks the concrete subclass from a content type, and getChatWith reports the peer or
 * group id for a given user. The group and status round-trip through the extra-property map, the
 * group as JSON and the status as its numeric string.
 */
package com.dalvinix.core.model.im;

import com.dalvinix.core.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class ChatMessage extends XMessage
{
	protected ChatGroup group;

	/**
	 * A new message starts as NOT_SEND until a setter changes it.
	 */
	protected MessageSendStatus sendStatus = MessageSendStatus.NOT_SEND;

	public ChatMessage(MessageType messageType)
	{
		this.messageType = messageType;
	}

	/**
	 * 解析json时返回的不是XMessage对象
	 * 
	 * @param messageType
	 * @param messageContentType
	 * @return
	 */
	public static ChatMessage instance(MessageType messageType, MessageContentType messageContentType)
	{
		ChatMessage message = null;
		// Content types without a case here, such as PUSH, LAUNCH or RICHMEDIA, leave the result
		// null, so callers must check it.
		switch (messageContentType)
		{
			case TEXT:
				message = new ChatTextMessage(messageType);
				break;
			case CARD:
				message = new ChatCardMessage(messageType);
				break;
			case MAP:
				message = new ChatMapMessage(messageType);
				break;
			case IMAGE:
				message = new ChatImageMessage(messageType);
				break;
			case VOICE:
				message = new ChatVoiceMessage(messageType);
				break;
			case CHAT_INVITE:
				message = new ChatInviteMessage(messageType);
				break;
			case PROMPT:
				message = new ChatPromptMessage(messageType);
				break;
		}
		return message;
	}

	/**
	 * 消息跟谁交流
	 * 
	 * @param uid
	 * @return
	 */
	public String getChatWith(String uid)
	{
		String id = null;
		if (messageType != null)
		{
			// For a one-to-one chat the peer is the recipient when isSend(uid) is true and the
			// sender otherwise. For a group chat it is the group id, and any other type returns
			// null.
			switch (messageType)
			{
				case CHAT:
					id = isSend(uid) ? this.toUser.getUid() : this.fromUser.getUid();
					break;
				case GROUP_CHAT:
					id = this.group.getGroupId();
					break;
			}
		}
		return id;
	}

	@Override
	public Map<String, String> getExtraProperty()
	{
		Map<String, String> map = super.getExtraProperty();
		if (this.group != null)
		{
			map.put("group", Utils.json(this.group));
		}
		if (this.sendStatus != null)
		{
			// Stored as the numeric code, e.g. SENDING as "0", which MessageSendStatus.parse reads
			// back by value.
			map.put("sendStatus", this.sendStatus.getValue());
		}
		return map;
	}

	public ChatGroup getGroup()
	{
		return this.group;
	}

	public MessageSendStatus getSendStatus()
	{
		return this.sendStatus;
	}

	@Override
	protected void setExtraProperty(HashMap<String, String> extra)
	{
		super.setExtraProperty(extra);

		String temp;
		temp = extra.get("group");
		if (temp != null)
		{
			this.group = Utils.parse(temp, ChatGroup.class);
		}

		temp = extra.get("sendStatus");
		if (temp != null)
		{
			this.sendStatus = MessageSendStatus.parse(temp);
		}
	}

	public void setGroup(ChatGroup group)
	{
		this.group = group;
	}

	public void setSendStatus(MessageSendStatus sendStatus)
	{
		this.sendStatus = sendStatus;
	}
}
