/*
 * Rich-media message whose title and url ride in the extra-property map; getExtraProperty writes
 * each only when set, and setExtraProperty reads the same keys back.
 */
package com.dalvinix.core.model.im;

import java.util.HashMap;
import java.util.Map;

/**
 * Rich-media message: a title and a url opened in WebChatActivity, with the content as summary.
 */
public class ChatRichmediaMessage extends ChatMessage
{
	private String title;
	private String url;

	public ChatRichmediaMessage(MessageType messageType)
	{
		super(messageType);
		this.setMessageContentType(MessageContentType.RICHMEDIA);
	}

	@Override
	public Map<String, String> getExtraProperty()
	{
		Map<String, String> map = super.getExtraProperty();
		if (this.title != null)
		{
			map.put("title", this.title);
		}
		if (this.url != null)
		{
			map.put("url", this.url);
		}
		return map;
	}

	public String getTitle()
	{
		return this.title;
	}

	public String getUrl()
	{
		return this.url;
	}

	@Override
	protected void setExtraProperty(HashMap<String, String> extra)
	{
		super.setExtraProperty(extra);
		String temp = extra.get("title");
		if (temp != null)
		{
			this.title = temp;
		}
		// A missing key leaves the field unchanged, so reading a map without url keeps a url set
		// earlier; the feedback message subclass inherits this pairing.
		temp = extra.get("url");
		if (temp != null)
		{
			this.url = temp;
		}
	}
}
