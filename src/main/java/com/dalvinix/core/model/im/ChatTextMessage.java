package com.dalvinix.core.model.im;

/**
 * 文本消息; it carries only the base chat fields and the content text.
 */
public class ChatTextMessage extends ChatMessage
{

	public ChatTextMessage(MessageType messageType)
	{
		super(messageType);
		this.setMessageContentType(MessageContentType.TEXT);
	}

}
