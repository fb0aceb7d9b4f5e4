/*
 * Base model for instant-messaging messages: it holds sender, recipient, id, send time, content,
 * read status and two enum tags, and turns JSON into the concrete subclass chosen by the
 * content-type tag. instance parses the JSON once as a plain XMessage only to read
 * messageContentType, then parseFromGsonString parses the same text again into the matching
 * subclass; instanceByType builds an empty subclass from the tags instead. Sender and recipient
 * can also travel as a string map, each user JSON-encoded under "fromUser" and "toUser". Sorting
 * uses send time, while equality and hashing use only the id.
 */
package com.dalvinix.core.model.im;

import com.google.gson.reflect.TypeToken;
import com.dalvinix.core.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class XMessage implements Comparable<XMessage> {

	public static final String KEY_CONTENT_TYPE = "contentType";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_TYPE = "type";
	/**
	 * Default id for a message that has not been given one; since equals compares ids, any two
	 * such messages are equal to each other.
	 */
	public static final String INVALID_ID = "-1";

	protected ChatUser fromUser;

	protected ChatUser toUser;

	/**
	 * Must stay non-null, because equals and hashCode call methods on it directly.
	 */
	protected String id = INVALID_ID;

	/**
	 * Sole key for compareTo, so sorting a list of messages orders them by this value.
	 */
	protected long sendTime;

	protected String content;

	/**
	 * Newly built messages start as unread until setMessageStatus changes this.
	 */
	protected MessageStatus messageStatus = MessageStatus.UNREAD;

	protected MessageContentType messageContentType;

	protected MessageType messageType;

	/**
	 * Two passes over the same JSON: the first as the base class just to learn the content type,
	 * the second into the subclass that type selects. If the first pass finds no content type,
	 * parseFromGsonString receives null and this returns null.
	 */
	public static XMessage instance(String json) {
		XMessage instance = null;
		instance = parseFromGsonString(Utils.parse(json, XMessage.class).getMessageContentType(), json);
		return instance;
	}

	/**
	 * Returns null when either argument is null. Chat subclasses receive messageType through their
	 * constructor; the system subclasses and ForumReceiptMessage are built with no argument, so
	 * for them the messageType passed here is not handed on, e.g. (any type, RECOMMEND) gives a
	 * SystemRecommendMessage built without it.
	 */
	public static XMessage instanceByType(
			MessageType messageType,
			MessageContentType contentType) {
		XMessage xMessage = null;
		if (messageType != null && contentType != null) {
			switch (contentType) {
			case TEXT:
				xMessage = new ChatTextMessage(messageType);
				break;
			case CARD:
				xMessage = new ChatCardMessage(messageType);
				break;
			case MAP:
				xMessage = new ChatMapMessage(messageType);
				break;
			case IMAGE:
				xMessage = new ChatImageMessage(messageType);
				break;
			case VOICE:
				xMessage = new ChatVoiceMessage(messageType);
				break;
			case CHAT_INVITE:
				xMessage = new ChatInviteMessage(messageType);
				break;
			case PROMPT:
				xMessage = new ChatPromptMessage(messageType);
				break;
			case RICHMEDIA:
				xMessage = new ChatRichmediaMessage(messageType);
				break;
			case FEEDBACK:
				xMessage = new ChatFeedbackMessage(messageType);
				break;
			case WISH_EXPIRE:
				xMessage = new ChatWishExpireMessage(messageType);
				break;
			case PUSH:
				xMessage = new ChatPushMessage(messageType);
				break;
			case LAUNCH:
				xMessage = new ChatLaunchMessage(messageType);
				break;
			case RECOMMEND:
				xMessage = new SystemRecommendMessage();
				break;
			case REMIND:
				xMessage = new SystemRemindMessage();
				break;
			case FANS:
				xMessage = new SystemFansMessage();
				break;
			case APPLY:
				xMessage = new SystemApplyMessage();
				break;
			case OFFLINE:
				xMessage = new SystemOfflineMessage();
				break;
			case INVITE:
				xMessage = new SystemInviteMessage();
				break;
			case UNBINDED:
				xMessage = new SystemUnbindMessage();
				break;
			case CONVENE:
				xMessage = new SystemConveneMessage();
				break;
			case BISEVENT:
				xMessage = new SystemBisEventMessage();
				break;
			case PAIRED:
				xMessage = new SystemPairedMessage();
				break;
			case FACE:
				xMessage = new SystemFaceMessage();
				break;
			case PAIRING:
				xMessage = new SystemPairingMessage();
				break;
			case EVENT_APPLY:
				xMessage = new SystemEventApplyMessage();
				break;
			case EVENT_PAIRING:
				xMessage = new SystemEventPairingMessage();
				break;
			case COMMENT:
				xMessage = new SystemCommentMessage();
				break;
			case PRAISE:
				xMessage = new SystemPraiseMessage();
				break;
			case CHANNEL_UPDATE:
				xMessage = new SystemChannelUpdateMessage();
				break;
			case CHANNEL_FOLLOW:
				xMessage = new SystemChannelFollowMessage();
				break;
			case USER_FOLLOW:
				xMessage = new SystemUserFollowMessage();
				break;
			case UPGRADE:
				xMessage = new SystemUpgradeMessage();
				break;
			case FORUM_READED_RECEIPT:
				xMessage = new ForumReceiptMessage();
				break;
			// Content types with no case here yield null rather than a base XMessage.
			default:
				break;
			}
		}
		return xMessage;
	}

	/**
	 * Maps each content type to the same subclass as instanceByType, so a new content type needs a
	 * case in both switches. Null input or an unlisted type returns null.
	 */
	public static XMessage parseFromGsonString(
			MessageContentType contentType,
			String json) {
		XMessage chatMessage = null;
		if (contentType != null && json != null) {
			switch (contentType) {
			case TEXT:
				chatMessage = Utils.parse(json, ChatTextMessage.class);
				break;
			case CARD:
				chatMessage = Utils.parse(json, ChatCardMessage.class);
				break;
			case MAP:
				chatMessage = Utils.parse(json, ChatMapMessage.class);
				break;
			case IMAGE:
				chatMessage = Utils.parse(json, ChatImageMessage.class);
				break;
			case VOICE:
				chatMessage = Utils.parse(json, ChatVoiceMessage.class);
				break;
			case CHAT_INVITE:
				chatMessage = Utils.parse(json, ChatInviteMessage.class);
				break;
			case PROMPT:
				chatMessage = Utils.parse(json, ChatPromptMessage.class);
				break;
			case RICHMEDIA:
				chatMessage = Utils.parse(json, ChatRichmediaMessage.class);
				break;
			case FEEDBACK:
				chatMessage = Utils.parse(json, ChatFeedbackMessage.class);
				break;
			case WISH_EXPIRE:
				chatMessage = Utils.parse(json, ChatWishExpireMessage.class);
				break;
			case PUSH:
				chatMessage = Utils.parse(json, ChatPushMessage.class);
				break;
			case LAUNCH:
				chatMessage = Utils.parse(json, ChatLaunchMessage.class);
				break;
			case RECOMMEND:
				chatMessage = Utils.parse(json, SystemRecommendMessage.class);
				break;
			case REMIND:
				chatMessage = Utils.parse(json, SystemRemindMessage.class);
				break;
			case FANS:
				chatMessage = Utils.parse(json, SystemFansMessage.class);
				break;
			case APPLY:
				chatMessage = Utils.parse(json, SystemApplyMessage.class);
				break;
			case OFFLINE:
				chatMessage = Utils.parse(json, SystemOfflineMessage.class);
				break;
			case INVITE:
				chatMessage = Utils.parse(json, SystemInviteMessage.class);
				break;
			case UNBINDED:
				chatMessage = Utils.parse(json, SystemUnbindMessage.class);
				break;
			case CONVENE:
				chatMessage = Utils.parse(json, SystemConveneMessage.class);
				break;
			case BISEVENT:
				chatMessage = Utils.parse(json, SystemBisEventMessage.class);
				break;
			case PAIRED:
				chatMessage = Utils.parse(json, SystemPairedMessage.class);
				break;
			case FACE:
				chatMessage = Utils.parse(json, SystemFaceMessage.class);
				break;
			case PAIRING:
				chatMessage = Utils.parse(json, SystemPairingMessage.class);
				break;
			case EVENT_APPLY:
				chatMessage = Utils.parse(json, SystemEventApplyMessage.class);
				break;
			case EVENT_PAIRING:
				chatMessage = Utils.parse(json, SystemEventPairingMessage.class);
				break;
			case COMMENT:
				chatMessage = Utils.parse(json, SystemCommentMessage.class);
				break;
			case PRAISE:
				chatMessage = Utils.parse(json, SystemPraiseMessage.class);
				break;
			case CHANNEL_UPDATE:
				chatMessage = Utils.parse(json, SystemChannelUpdateMessage.class);
				break;
			case CHANNEL_FOLLOW:
				chatMessage = Utils.parse(json, SystemChannelFollowMessage.class);
				break;
			case USER_FOLLOW:
				chatMessage = Utils.parse(json, SystemUserFollowMessage.class);
				break;
			case UPGRADE:
				chatMessage = Utils.parse(json, SystemUpgradeMessage.class);
				break;
			case FORUM_READED_RECEIPT:
				chatMessage = Utils.parse(json, ForumReceiptMessage.class);
				break;
			default:
				break;
			}
		}
		return chatMessage;
	}

	/**
	 * Ascending by send time; comparing explicitly instead of subtracting avoids overflow when
	 * narrowing the long difference to an int, e.g. 5 versus 9 gives -1 and 9 versus 5 gives 1.
	 */
	@Override
	public int compareTo(XMessage another) {
		if (getSendTime() < another.getSendTime()) {
			return -1;
		} else if (getSendTime() > another.getSendTime()) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Identity is the id alone, so two messages with different content but the same id count as
	 * equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof XMessage) {
			return id.equals(((XMessage) o).id);
		} else {
			return false;
		}
	}

	public String getContent() {
		return content;
	}

	/**
	 * Builds a new map on each call; a null user leaves its key out entirely rather than storing
	 * an empty value.
	 */
	public Map<String, String> getExtraProperty() {
		Map<String, String> property = new HashMap<String, String>();
		if (fromUser != null) {
			property.put("fromUser", Utils.json(fromUser));
		}
		if (toUser != null) {
			property.put("toUser", Utils.json(toUser));
		}
		return property;
	}

	public ChatUser getFromUser() {
		return fromUser;
	}

	public String getId() {
		return id;
	}

	public MessageContentType getMessageContentType() {
		return messageContentType;
	}

	public MessageStatus getMessageStatus() {
		return messageStatus;
	}

	public MessageType getMessageType() {
		return messageType;
	}

	/**
	 * The conversation partner: the recipient when myUid sent the message, otherwise the sender,
	 * which includes the case where myUid is null.
	 */
	public ChatUser getOtherUser(String myUid) {
		return isSend(myUid) ? toUser : fromUser;
	}

	public long getSendTime() {
		return sendTime;
	}

	public ChatUser getToUser() {
		return toUser;
	}

	/**
	 * Kept consistent with equals by hashing the same id field.
	 */
	@Override
	public int hashCode() {
		return id.hashCode();
	}

	/**
	 * False when myUid or fromUser is null, or when fromUser carries a different uid.
	 */
	public boolean isSend(String myUid) {
		return myUid != null && fromUser != null && myUid.equals(fromUser.getUid());
	}

	/**
	 * Reverses getExtraProperty: the string is parsed as a string-to-string map and its user
	 * entries are decoded back into fromUser and toUser.
	 */
	public void parseProperty(String property) {
		setExtraProperty((HashMap<String, String>) Utils.parse(property, new TypeToken<HashMap<String, String>>() {
		}.getType()));
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * A key missing from the map leaves the matching field as it was instead of clearing it, so
	 * applying a map with only "toUser" keeps the current sender.
	 */
	protected void setExtraProperty(HashMap<String, String> property) {
		String fromUserString = property.get("fromUser");
		if (fromUserString != null) {
			fromUser = Utils.parse(fromUserString, ChatUser.class);
		}
		String toUserString = property.get("toUser");
		if (toUserString != null) {
			toUser = Utils.parse(toUserString, ChatUser.class);
		}
	}

	public void setFromUser(ChatUser fromUser) {
		this.fromUser = fromUser;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMessageContentType(MessageContentType messageContentType) {
		this.messageContentType = messageContentType;
	}

	public void setMessageStatus(MessageStatus messageStatus) {
		this.messageStatus = messageStatus;
	}

	public void setMessageType(MessageType messageType) {
		this.messageType = messageType;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public void setToUser(ChatUser toUser) {
		this.toUser = toUser;
	}

}
