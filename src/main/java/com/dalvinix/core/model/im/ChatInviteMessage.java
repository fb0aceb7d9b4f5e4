package com.dalvinix.core.model.im;

/**
 * 聊天邀请消息; it carries only the base chat fields and the content text.
 */
public class ChatInviteMessage extends ChatMessage
{

	public ChatInviteMessage(MessageType messageType)
	{
		super(messageType);
		this.setMessageContentType(MessageContentType.CHAT_INVITE);
	}

}
