package com.dalvinix.core.model.im;

/**
 * 意向过期消息; it carries only the base chat fields and the content text.
 */
public class ChatWishExpireMessage extends ChatMessage
{

	public ChatWishExpireMessage(MessageType messageType)
	{
		super(messageType);
		this.setMessageContentType(MessageContentType.WISH_EXPIRE);
	}

}
