package com.dalvinix.core.model.im;

/**
 * 名片消息; it carries only the base chat fields and the content text.
 */
public class ChatCardMessage extends ChatMessage
{

	public ChatCardMessage(MessageType messageType)
	{
		super(messageType);
		this.setMessageContentType(MessageContentType.CARD);
	}

}
