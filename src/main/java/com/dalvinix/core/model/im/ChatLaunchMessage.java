/*
 * A rich-media chat message of content type LAUNCH that carries an activity name and an activity
 * id, both stored as optional entries of the extra-property map.
 */
package com.dalvinix.core.model.im;

import java.util.HashMap;
import java.util.Map;

public class ChatLaunchMessage extends ChatRichmediaMessage
{

	private String activity;
	private String activityId;

	public ChatLaunchMessage(MessageType messageType)
	{
		super(messageType);
		this.setMessageContentType(MessageContentType.LAUNCH);
	}

	public String getActivity()
	{
		return this.activity;
	}

	public String getActivityId()
	{
		return this.activityId;
	}

	@Override
	public Map<String, String> getExtraProperty()
	{
		Map<String, String> map = super.getExtraProperty();

		// Null fields are left out of the map, so a reader finds no key rather than a null value.
		if (this.activity != null)
		{
			map.put("activity", this.activity);
		}
		if (this.activityId != null)
		{
			map.put("activityId", this.activityId);
		}
		return map;
	}

	public void setActivity(String activity)
	{
		this.activity = activity;
	}

	public void setActivityId(String activityId)
	{
		this.activityId = activityId;
	}

	@Override
	protected void setExtraProperty(HashMap<String, String> extra)
	{
		super.setExtraProperty(extra);

		String temp;

		// Only keys present in the map overwrite fields, so values set before parsing survive when
		// a key is absent.
		temp = extra.get("activity");
		if (temp != null)
		{
			this.activity = temp;
		}

		temp = extra.get("activityId");
		if (temp != null)
		{
			this.activityId = temp;
		}

	}
}
