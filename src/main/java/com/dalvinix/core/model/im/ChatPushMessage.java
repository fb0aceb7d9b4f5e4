/*
 * A chat message of content type PUSH that carries a push type and an optional Event. It stores
 * the type as its value string and the event as JSON in the extra-property map, and restores both
 * from there.
 */
package com.dalvinix.core.model.im;

import com.dalvinix.core.model.common.Event;
import com.dalvinix.core.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class ChatPushMessage extends ChatMessage
{
	private PushType pushType;
	private Event pushEvent;

	public ChatPushMessage(MessageType messageType)
	{
		super(messageType);
		this.setMessageContentType(MessageContentType.PUSH);
	}

	@Override
	public Map<String, String> getExtraProperty()
	{
		Map<String, String> map = super.getExtraProperty();
		// pushType must be set before this is called, since its value is read without a check.
		map.put("pushType", this.pushType.getValue());
		if (this.pushEvent != null)
		{
			map.put("pushEvent", Utils.json(this.pushEvent));
		}
		return map;
	}

	public Event getPushEvent()
	{
		return this.pushEvent;
	}

	public PushType getPushType()
	{
		return this.pushType;
	}

	@Override
	protected void setExtraProperty(HashMap<String, String> extra)
	{
		super.setExtraProperty(extra);

		String temp;

		temp = extra.get("pushType");
		if (temp != null)
		{
			// The type is set only when the key is present, so a value set earlier survives a map
			// without it.
			this.pushType = PushType.parse(temp);
		}

		temp = extra.get("pushEvent");
		if (temp != null)
		{
			this.pushEvent = Utils.parse(temp, Event.class);
		}
	}

	public void setPushEvent(Event pushEvent)
	{
		this.pushEvent = pushEvent;
	}

	public void setPushType(PushType pushType)
	{
		this.pushType = pushType;
	}
}
