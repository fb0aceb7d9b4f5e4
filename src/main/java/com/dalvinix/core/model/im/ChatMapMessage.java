/*
 * Location message whose coordinates and address travel as strings in the extra-property map.
 * getExtraProperty writes them and setExtraProperty parses them back, so both must use the same
 * keys.
 */
package com.dalvinix.core.model.im;

import java.util.HashMap;
import java.util.Map;

/**
 * Location message: a point (latitude, longitude) and its address text.
 */
public class ChatMapMessage extends ChatMessage
{
	private double latitude;
	private double longitude;
	private String address;

	public ChatMapMessage(MessageType messageType)
	{
		super(messageType);
		this.setMessageContentType(MessageContentType.MAP);
		// The content is preset to a fixed label text rather than left empty.
		this.setContent("[位置]");
	}

	public String getAddress()
	{
		return this.address;
	}

	/**
	 * Both coordinates are always written; the address only when set.
	 */
	@Override
	public Map<String, String> getExtraProperty()
	{
		Map<String, String> map = super.getExtraProperty();
		map.put("latitude", String.valueOf(this.latitude));
		map.put("longitude", String.valueOf(this.longitude));
		if (this.address != null)
		{
			map.put("address", this.address);
		}
		return map;
	}

	public double getLatitude()
	{
		return this.latitude;
	}

	public double getLongitude()
	{
		return this.longitude;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	@Override
	protected void setExtraProperty(HashMap<String, String> extra)
	{
		super.setExtraProperty(extra);
		String temp = extra.get("address");
		if (temp != null)
		{
			this.address = temp;
		}
		// A missing coordinate gives null, which Double.parseDouble rejects; the catch then leaves
		// the fields as they were. If latitude parses but longitude fails, latitude is already
		// updated.
		try
		{
			this.latitude = Double.parseDouble(extra.get("latitude"));
			this.longitude = Double.parseDouble(extra.get("longitude"));
		} catch (Exception e)
		{
		}
	}

	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}
}
