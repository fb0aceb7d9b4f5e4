package com.dalvinix.core.model.im;

/**
 * Reply to a user feedback; shown like a rich-media message whose url is relative to the API base.
 */
public class ChatFeedbackMessage extends ChatRichmediaMessage
{

	public ChatFeedbackMessage(MessageType messageType)
	{
		super(messageType);
		this.setMessageContentType(MessageContentType.FEEDBACK);
	}

}
