/*
 * An image chat message that adds a thumbnail file name and a pixel size to the file message
 * fields. Its constructor marks the content type as IMAGE and sets the preview text. The thumbnail
 * and size travel as string entries in the extra-property map, written by getExtraProperty and
 * read back by setExtraProperty.
 */
package com.dalvinix.core.model.im;

import java.util.HashMap;
import java.util.Map;

public class ChatImageMessage extends ChatFileMessage
{

	protected String thumbImageName; // 缩略图文件名
	/**
	 * Width and height default to 200 and keep that value when no size is stored.
	 */
	protected int width = 200;
	protected int height = 200;

	public ChatImageMessage(MessageType messageType)
	{
		super(messageType);
		this.setMessageContentType(MessageContentType.IMAGE);
		this.setContent("[图片]");
	}

	@Override
	public Map<String, String> getExtraProperty()
	{
		Map<String, String> map = super.getExtraProperty();
		if (this.thumbImageName != null)
		{
			map.put("thumbImageName", this.thumbImageName);
		}
		map.put("width", String.valueOf(this.width));
		map.put("height", String.valueOf(this.height));
		return map;
	}

	public int getHeight()
	{
		return this.height;
	}

	public String getThumbImageName()
	{
		return this.thumbImageName;
	}

	public int getWidth()
	{
		return this.width;
	}

	@Override
	protected void setExtraProperty(HashMap<String, String> extra)
	{
		super.setExtraProperty(extra);
		this.thumbImageName = extra.get("thumbImageName");
		// Width is parsed before height, and Integer.parseInt throws NumberFormatException for
		// null as well as for bad text. So if width fails, both keep their old values; if only
		// height fails, the new width is kept.
		try
		{
			this.width = Integer.parseInt(extra.get("width"));
			this.height = Integer.parseInt(extra.get("height"));
		} catch (NumberFormatException e)
		{
		}
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public void setThumbImageName(String thumbImageName)
	{
		this.thumbImageName = thumbImageName;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

}
