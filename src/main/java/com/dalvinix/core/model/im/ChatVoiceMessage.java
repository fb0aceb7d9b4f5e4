/*
 * Voice message built on the file message: duration and played flag are added to the parent's
 * extra-property map, and are read back after the parent has taken its file keys.
 */
package com.dalvinix.core.model.im;

import java.util.HashMap;
import java.util.Map;

/**
 * Voice message: duration in seconds and whether the receiver has played it.
 */
public class ChatVoiceMessage extends ChatFileMessage
{
	private long duration;
	private boolean played;

	public ChatVoiceMessage(MessageType messageType)
	{
		super(messageType);
		this.setMessageContentType(MessageContentType.VOICE);
	}

	public long getDuration()
	{
		return this.duration;
	}

	@Override
	public Map<String, String> getExtraProperty()
	{
		Map<String, String> map = super.getExtraProperty();
		// Both keys are always written, so a new message stores duration 0 and played false.
		map.put("duration", String.valueOf(this.duration));
		map.put("played", String.valueOf(this.played));
		return map;
	}

	public boolean isPlayed()
	{
		return this.played;
	}

	public void setDuration(long duration)
	{
		this.duration = duration;
	}

	@Override
	protected void setExtraProperty(HashMap<String, String> extra)
	{
		super.setExtraProperty(extra);
		String temp = extra.get("duration");
		if (temp != null)
		{
			try
			{
				// A non-numeric duration is skipped, and the old value is kept.
				this.duration = Long.parseLong(temp);
			} catch (NumberFormatException e)
			{
			}
		}
		temp = extra.get("played");
		if (temp != null)
		{
			// Boolean.parseBoolean gives true only for "true" in any letter case; any other text
			// marks the message unplayed.
			this.played = Boolean.parseBoolean(temp);
		}
	}

	public void setPlayed(boolean played)
	{
		this.played = played;
	}
}
