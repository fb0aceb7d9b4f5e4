/*
 * Keeps a file message's local path and server file name in the string map of extra properties.
 * getExtraProperty writes each key only when its field is set, and setExtraProperty reads the same
 * keys back, so the two form a round trip.
 */
package com.dalvinix.core.model.im;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of messages that carry a file (image, voice): the local copy and the name the file has on
 * the server after upload.
 */
public class ChatFileMessage extends ChatMessage
{
	protected String localPath;
	protected String serverFileName;

	public ChatFileMessage(MessageType messageType)
	{
		super(messageType);
	}

	@Override
	public Map<String, String> getExtraProperty()
	{
		Map<String, String> map = super.getExtraProperty();
		if (this.localPath != null)
		{
			map.put("localPath", this.localPath);
		}
		if (this.serverFileName != null)
		{
			map.put("serverFileName", this.serverFileName);
		}
		return map;
	}

	public String getLocalPath()
	{
		return this.localPath;
	}

	public String getServerFileName()
	{
		return this.serverFileName;
	}

	@Override
	protected void setExtraProperty(HashMap<String, String> extra)
	{
		super.setExtraProperty(extra);
		// A key missing from the map leaves its field as it was, so reading a partial map never
		// clears a known path.
		String temp = extra.get("localPath");
		if (temp != null)
		{
			this.localPath = temp;
		}
		temp = extra.get("serverFileName");
		if (temp != null)
		{
			this.serverFileName = temp;
		}
	}

	public void setLocalPath(String localPath)
	{
		this.localPath = localPath;
	}

	public void setServerFileName(String serverFileName)
	{
		this.serverFileName = serverFileName;
	}
}
