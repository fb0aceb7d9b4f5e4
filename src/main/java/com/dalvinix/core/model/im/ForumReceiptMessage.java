/*
 * A read receipt of content type FORUM_READED_RECEIPT that adds a forum id to the receipt fields,
 * carried under the forumId key of the extra-property map.
 */
package com.dalvinix.core.model.im;

import java.util.HashMap;
import java.util.Map;

public class ForumReceiptMessage extends ReceiptMessage
{

	protected String forumId; // 活动id

	public ForumReceiptMessage()
	{
		setMessageContentType(MessageContentType.FORUM_READED_RECEIPT);
	}

	@Override
	public Map<String, String> getExtraProperty()
	{
		Map<String, String> map = super.getExtraProperty();
		if (this.forumId != null)
		{
			map.put("forumId", this.forumId);
		}
		return map;
	}

	public String getForumId()
	{
		return this.forumId;
	}

	@Override
	protected void setExtraProperty(HashMap<String, String> extra)
	{
		super.setExtraProperty(extra);
		// Unlike the other readers in this package, this overwrites the field with null when the
		// key is absent.
		this.forumId = extra.get("forumId");
	}

	public void setForumId(String forumId)
	{
		this.forumId = forumId;
	}

}
