/*
 * Prompt message that carries its prompt type in the extra-property map as the enum's string value
 * and turns it back into the enum with MessagePromptType.parse when read.
 */
package com.dalvinix.core.model.im;

import java.util.HashMap;
import java.util.Map;

/**
 * Prompt line shown inside a chat (joined/quit a forum, pair confirmed or cancelled...).
 */
public class ChatPromptMessage extends ChatMessage
{
	/**
	 * Starts as NORMAL, so a message read from a map without a promptType key keeps NORMAL; only
	 * an explicit null from the setter stops the key being written.
	 */
	private MessagePromptType promptType = MessagePromptType.NORMAL;

	public ChatPromptMessage(MessageType messageType)
	{
		super(messageType);
		this.setMessageContentType(MessageContentType.PROMPT);
	}

	@Override
	public Map<String, String> getExtraProperty()
	{
		Map<String, String> map = super.getExtraProperty();
		if (this.promptType != null)
		{
			map.put("promptType", this.promptType.getValue());
		}
		return map;
	}

	public MessagePromptType getPromptType()
	{
		return this.promptType;
	}

	@Override
	protected void setExtraProperty(HashMap<String, String> extra)
	{
		super.setExtraProperty(extra);
		String temp = extra.get("promptType");
		if (temp != null)
		{
			this.promptType = MessagePromptType.parse(temp);
		}
	}

	public void setPromptType(MessagePromptType promptType)
	{
		this.promptType = promptType;
	}
}
