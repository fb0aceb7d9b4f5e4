/*
 * Keeps one user's message store in step between a SQLite table, msg_table, and in-memory caches,
 * and tells other parts of the app when either changes. getInstance builds one operator per
 * logged-in uid, and its constructor loads every cache from the table once. After that,
 * saveMessage inserts a row, reads it back through readFromCursor, folds it into the matching
 * cache in onMessageSaved, and then calls the registered listeners. The read and delete methods
 * change the table first and touch the cache only when rows were affected. Changes are announced
 * through AppCache.notifyCacheChanged or EventBus MessageEvent actions.
 */
package com.dalvinix.pair.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalvinix.core.model.common.Event;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.im.ChatMessage;
import com.dalvinix.core.model.im.ChatPromptMessage;
import com.dalvinix.core.model.im.ChatUser;
import com.dalvinix.core.model.im.ChatVoiceMessage;
import com.dalvinix.core.model.im.MessageContentType;
import com.dalvinix.core.model.im.MessagePromptType;
import com.dalvinix.core.model.im.MessageSendStatus;
import com.dalvinix.core.model.im.MessageStatus;
import com.dalvinix.core.model.im.MessageType;
import com.dalvinix.core.model.im.SystemApplyMessage;
import com.dalvinix.core.model.im.SystemChannelUpdateMessage;
import com.dalvinix.core.model.im.SystemCommentMessage;
import com.dalvinix.core.model.im.SystemEventApplyMessage;
import com.dalvinix.core.model.im.SystemEventPairingMessage;
import com.dalvinix.core.model.im.SystemFaceMessage;
import com.dalvinix.core.model.im.SystemFansMessage;
import com.dalvinix.core.model.im.SystemPairedMessage;
import com.dalvinix.core.model.im.SystemPairingMessage;
import com.dalvinix.core.model.im.SystemPraiseMessage;
import com.dalvinix.core.model.im.XMessage;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.util.StringUtils;
import com.dalvinix.pair.im.manager.ServerTimeManager;
import com.dalvinix.pair.model.HisMessageInfo;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.tool.ToolUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Cache-backed access layer for msg_table. Most cache maps are keyed by strings built in
 * getGroupKey, by event id, or by event id plus source. Those keys must match what saveMessage
 * writes into msg_group_key, or lookups will miss rows that exist.
 */
public class MessageDBOperator {
	private static final String TAG = "MessageDBOperator";

	/**
	 * Singleton tied to the uid it was built for; getInstance replaces it when the current user's
	 * uid changes.
	 */
	private static MessageDBOperator mOperator;

	private Context mContext;
	/**
	 * Owner of the message database; passed to every SQLiteTemplate.getInstance call, so all
	 * queries go to this user's data.
	 */
	private String mUid;
	/**
	 * One HisMessageInfo per one-to-one conversation, keyed by getGroupKey (CHAT type plus the
	 * chat partner's id), holding the latest message and an unread count.
	 */
	private Map<String, HisMessageInfo> mChatMsgInfoMap = new HashMap<String, HisMessageInfo>();
	/**
	 * Same as the chat map, but for GROUP_CHAT conversations, keyed by the group key built from
	 * the group id.
	 */
	private Map<String, HisMessageInfo> mGroupChatMsgInfoMap = new HashMap<String, HisMessageInfo>();
	/**
	 * Group join applications per group id; init and save replace an older entry from the same
	 * applicant uid, so each user appears at most once per group through those paths.
	 */
	private Map<String, List<SystemApplyMessage>> mGroupApplyMsgMap = new HashMap<String, List<SystemApplyMessage>>();
	/**
	 * Paired messages per paired user's uid; lists are kept newest first, so index 0 is the latest
	 * pairing with that user.
	 */
	private Map<String, List<SystemPairedMessage>> mUserPairedMsgMap = new HashMap<String, List<SystemPairedMessage>>();
	/**
	 * Paired messages keyed "eventId-source", one per event and source; the newest wins at load
	 * time.
	 */
	private Map<String, SystemPairedMessage> mEventPairedMsgMap = new HashMap<String, SystemPairedMessage>();
	/**
	 * Latest EVENT_APPLY message per event id; saving a new one deletes the previous row for that
	 * event.
	 */
	private Map<String, SystemEventApplyMessage> mEventApplyMap = new HashMap<String, SystemEventApplyMessage>();
	/**
	 * Latest EVENT_PAIRING message per event id, replaced the same way as the apply map.
	 */
	private Map<String, SystemEventPairingMessage> mEventPairingMap = new HashMap<String, SystemEventPairingMessage>();
	/**
	 * Only the newest FACE message is kept; older rows are deleted at load and on each new save.
	 */
	private SystemFaceMessage mSystemFaceMessage;
	private SystemChannelUpdateMessage mSystemChannelUpdateMessage;
	private List<SystemFansMessage> mSystemFansMessages = new ArrayList<SystemFansMessage>();
	private List<SystemPraiseMessage> mSystemPraiseMessages = new ArrayList<SystemPraiseMessage>();
	private List<SystemCommentMessage> mSystemCommentMessages = new ArrayList<SystemCommentMessage>();
	/**
	 * Holds either a CHANNEL_FOLLOW or a USER_FOLLOW message, whichever was stored last through
	 * onMessageSaved.
	 */
	private XMessage mSystemFollowMessage;
	private SystemPairingMessage mSystemPairingMessage;
	/**
	 * Callbacks run after a successful save (messageAdded) or update (messageUpdated).
	 */
	private List<MessageListener> mMessageListeners = new ArrayList<MessageListener>();

	/**
	 * mUid and mContext must be set before the init calls, because every init reads the table
	 * through SQLiteTemplate.getInstance(mContext, mUid, ...). Several inits also delete surplus
	 * rows, so building the operator changes the database.
	 */
	private MessageDBOperator(Context context, String uid) {
		Logger.d(TAG, "MessageDBOperator");
		mUid = uid;
		mContext = context;
		// 一次性加载
		initPairedCache();
		initEventApplyCache();
		initGroupApplyCache();
		initPairingCache();
		initChatCache();
		initFaceCache();
		initCommentCache();
		initPraiseCache();
		initFansCache();
		initFollowCache();
		initChannelUpdateCache();
	}

	/**
	 * Returns null when no user is logged in, so callers must check for null. For a new uid it
	 * builds a fresh operator, which reloads every cache from that user's table; the same uid
	 * reuses the existing instance. Synchronized so two threads cannot build two operators at
	 * once.
	 */
	public static synchronized MessageDBOperator getInstance() {
		String uid = AppCache.instance().getCurUser().getUid();
		if (ToolUtils.isEmpty(uid)) {
			return null;
		} else {
			if (mOperator == null || !mOperator.mUid.equals(uid)) {
				mOperator = new MessageDBOperator(SysApplication.getInstance(),
						uid);
			}
		}
		return mOperator;
	}

	/**
	 * getChatMsgInfo returns the latest row of every group key, including SYSTEM rows; only CHAT
	 * and GROUP_CHAT ones are cached here, and other types are ignored.
	 */
	private void initChatCache() {
		List<HisMessageInfo> result = getChatMsgInfo();
		for (int i = 0; i < result.size(); i++) {
			HisMessageInfo info = result.get(i);
			XMessage lastMsg = info.getLastMessage();
			if (lastMsg.getMessageType() == MessageType.CHAT) {
				mChatMsgInfoMap.put(getGroupKey(lastMsg), info);
			} else if (lastMsg.getMessageType() == MessageType.GROUP_CHAT) {
				mGroupChatMsgInfoMap.put(getGroupKey(lastMsg), info);
			}
		}
	}

	/**
	 * getMsgByContentType orders by msg_time descending, so index 0 is the newest row. Removing it
	 * keeps it as the cached pairing message, and the loop then deletes the rest from the table.
	 * For example, rows sent at 300, 200 and 100 keep 300 and delete 200 and 100.
	 */
	private void initPairingCache() {
		List<XMessage> allMessage = getMsgByContentType(
				MessageContentType.PAIRING, 0, Integer.MAX_VALUE);
		if (allMessage.size() > 0) {
			mSystemPairingMessage = (SystemPairingMessage) allMessage.remove(0);
		}
		for (int i = 0; i < allMessage.size(); i++) {
			delMsgByMsgId(allMessage.get(i).getId(), false);
		}

		List<XMessage> pairings = getMsgByContentType(
				MessageContentType.EVENT_PAIRING, 0, Integer.MAX_VALUE);
		// Each event id keeps only the last message put for it; rows come newest first, so when an
		// id repeats, a later (older) row replaces the earlier one in the map.
		if (pairings != null) {
			mEventPairingMap.clear();
			for (int i = 0; i < pairings.size(); i++) {
				SystemEventPairingMessage pairedMessage = (SystemEventPairingMessage) pairings
						.get(i);
				Event event = pairedMessage.getEvent();
				if (event != null) {
					mEventPairingMap.put(event.getId() + "", pairedMessage);
				}
			}
		}
	}

	/**
	 * Rows arrive newest first. The first message seen for an "eventId-source" key owns that key;
	 * any later, older row with the same key is deleted from the table and is not added to the
	 * user list. Messages without an event always go into the per-user list, which therefore stays
	 * newest first.
	 */
	private void initPairedCache() {
		List<XMessage> paires = getMsgByContentType(MessageContentType.PAIRED,
				0, Integer.MAX_VALUE);
		if (paires != null) {
			mUserPairedMsgMap.clear();
			mEventPairedMsgMap.clear();
			for (int i = 0; i < paires.size(); i++) {
				SystemPairedMessage pairedMessage = (SystemPairedMessage) paires
						.get(i);
				boolean hasPairedByEvent = false;
				Event event = pairedMessage.getPair().getEvent();
				if (event != null) {
					String eventPairKey = event.getId() + "-"
							+ event.getSource();
					if (mEventPairedMsgMap.containsKey(eventPairKey)) {
						hasPairedByEvent = true;
						delMsgByMsgId(pairedMessage.getId(), false);
					} else {
						mEventPairedMsgMap.put(eventPairKey, pairedMessage);
					}
				}
				if (!hasPairedByEvent) {
					User pairedUser = pairedMessage.getPair().getPairedUser();
					if (mUserPairedMsgMap.containsKey(pairedUser.getUid())) {
						mUserPairedMsgMap.get(pairedUser.getUid()).add(
								pairedMessage);
					} else {
						List<SystemPairedMessage> list = new ArrayList<SystemPairedMessage>();
						list.add(pairedMessage);
						mUserPairedMsgMap.put(pairedUser.getUid(), list);
					}
				}
			}
		}
	}

	/**
	 * Builds the event-id to apply-message map; a message whose event is null is left out of the
	 * cache but stays in the table.
	 */
	private void initEventApplyCache() {
		List<XMessage> applies = getMsgByContentType(
				MessageContentType.EVENT_APPLY, 0, Integer.MAX_VALUE);
		if (applies != null) {
			mEventApplyMap.clear();
			for (int i = 0; i < applies.size(); i++) {
				SystemEventApplyMessage applyMessage = (SystemEventApplyMessage) applies
						.get(i);
				Event event = applyMessage.getEvent();
				if (event != null) {
					mEventApplyMap.put(event.getId() + "", applyMessage);
				}
			}
		}
	}

	/**
	 * Looks for an entry from the same applicant uid already listed for the group. If one exists,
	 * its row is deleted and it is swapped out for the current message, so each applicant appears
	 * once per group. The loop breaks right after removing from the list it is iterating, which
	 * avoids a ConcurrentModificationException.
	 */
	private void initGroupApplyCache() {
		List<XMessage> applies = getMsgByContentType(MessageContentType.APPLY,
				0, Integer.MAX_VALUE);
		if (applies != null) {
			mGroupApplyMsgMap.clear();
			for (int i = 0; i < applies.size(); i++) {
				SystemApplyMessage applyMessage = (SystemApplyMessage) applies
						.get(i);
				if (mGroupApplyMsgMap.containsKey(applyMessage.getGroup()
						.getGroupId())) {
					List<SystemApplyMessage> msgs = mGroupApplyMsgMap
							.get(applyMessage.getGroup().getGroupId());
					for (SystemApplyMessage msg : msgs) {
						if (msg.getSimpleUser().getUid()
								.equals(applyMessage.getSimpleUser().getUid())) {
							delMsgByMsgId(msg.getId(), false);
							msgs.remove(msg);
							break;
						}
					}
					msgs.add(applyMessage);
				} else {
					List<SystemApplyMessage> list = new ArrayList<SystemApplyMessage>();
					list.add(applyMessage);
					mGroupApplyMsgMap.put(applyMessage.getGroup().getGroupId(),
							list);
				}
			}
		}
	}

	/**
	 * Same keep-index-0, delete-the-rest pattern as the pairing cache: only one FACE row survives
	 * loading.
	 */
	private void initFaceCache() {
		List<XMessage> allMessage = getMsgByContentType(
				MessageContentType.FACE, 0, Integer.MAX_VALUE);
		if (allMessage.size() > 0) {
			mSystemFaceMessage = (SystemFaceMessage) allMessage.remove(0);
		}
		for (int i = 0; i < allMessage.size(); i++) {
			delMsgByMsgId(allMessage.get(i).getId(), false);
		}
	}

	/**
	 * Keeps the newest CHANNEL_UPDATE row and deletes every older one from the table.
	 */
	private void initChannelUpdateCache() {
		List<XMessage> allMessage = getMsgByContentType(
				MessageContentType.CHANNEL_UPDATE, 0, Integer.MAX_VALUE);
		if (allMessage.size() > 0) {
			mSystemChannelUpdateMessage = (SystemChannelUpdateMessage) allMessage
					.remove(0);
		}
		for (int i = 0; i < allMessage.size(); i++) {
			delMsgByMsgId(allMessage.get(i).getId(), false);
		}
	}

	/**
	 * Loads every FANS row newest first, with no limit; onMessageSaved later prepends new ones.
	 */
	private void initFansCache() {
		List<XMessage> allMessage = getMsgByContentType(MessageContentType.FANS,
				0, Integer.MAX_VALUE);
		for (XMessage xMessage : allMessage) {
			mSystemFansMessages.add((SystemFansMessage) xMessage);
		}
	}

	private void initCommentCache() {
		List<XMessage> allMessage = getMsgByContentType(
				MessageContentType.COMMENT, 0, Integer.MAX_VALUE);
		for (XMessage xMessage : allMessage) {
			mSystemCommentMessages.add((SystemCommentMessage) xMessage);
		}
	}

	private void initPraiseCache() {
		List<XMessage> allMessage = getMsgByContentType(
				MessageContentType.PRAISE, 0, Integer.MAX_VALUE);
		for (XMessage xMessage : allMessage) {
			mSystemPraiseMessages.add((SystemPraiseMessage) xMessage);
		}
	}

	/**
	 * The CHANNEL_FOLLOW rows are appended before the USER_FOLLOW rows, so index 0 is the newest
	 * CHANNEL_FOLLOW row if any exists, and the newest USER_FOLLOW row otherwise. Every other
	 * follow row of both types is deleted.
	 */
	private void initFollowCache() {
		List<XMessage> allMessage = new ArrayList<XMessage>();
		allMessage.addAll(getMsgByContentType(
				MessageContentType.CHANNEL_FOLLOW, 0, Integer.MAX_VALUE));
		allMessage.addAll(getMsgByContentType(MessageContentType.USER_FOLLOW,
				0, Integer.MAX_VALUE));
		if (allMessage.size() > 0) {
			mSystemFollowMessage = allMessage.remove(0);
		}
		for (int i = 0; i < allMessage.size(); i++) {
			delMsgByMsgId(allMessage.get(i).getId(), false);
		}
	}

	/**
	 * 获取保存在缓存中最新的一条推进状态消息
	 * 
	 * @return
	 */
	public SystemEventPairingMessage getNewPairStateMessage() {
		// Copies the values into a list and returns the greatest element under
		// SystemEventPairingMessage's natural ordering. Returns null when the map is empty.
		if (mEventPairingMap.isEmpty()) {
			return null;
		}
		ArrayList<SystemEventPairingMessage> pairings = new ArrayList<SystemEventPairingMessage>();
		for (String key : mEventPairingMap.keySet()) {
			pairings.add(mEventPairingMap.get(key));
		}
		if (pairings.isEmpty()) {
			return null;
		}
		Collections.sort(pairings);
		return pairings.get(pairings.size() - 1);
	}

	/**
	 * 获取保存在缓存中最新的一条申请状态消息
	 * 
	 * @return
	 */
	public SystemEventApplyMessage getNewApplyStateMessage() {
		// Mirrors getNewPairStateMessage for apply messages: the greatest element by natural
		// order, or null when none are cached.
		if (mEventApplyMap.isEmpty()) {
			return null;
		}
		ArrayList<SystemEventApplyMessage> applies = new ArrayList<SystemEventApplyMessage>();
		for (String key : mEventApplyMap.keySet()) {
			applies.add(mEventApplyMap.get(key));
		}
		if (applies.isEmpty()) {
			return null;
		}
		Collections.sort(applies);
		return applies.get(applies.size() - 1);
	}

	/**
	 * 保存有发过某一Event消息的所有Event.不管是pairing类型还 是Event_Apply类型. 每条Event中的getShowState取值应该为: 2:
	 * 表示有Event_Apply消息还没有被读取 1: 表示有Event_Pairing消息还没有被读取 0: 表示所有的消息都被读取过了
	 * 
	 * @return
	 */
	public ArrayList<Event> getNewPairStateEvent() {
		// Builds one Event per event that has a pairing or apply message. It skips events whose
		// image_middle is empty, and it writes show state, last message time and hint text
		// straight onto the cached Event objects.
		ArrayList<Event> eventList = new ArrayList<Event>();
		for (String key : mEventPairingMap.keySet()) {
			SystemEventPairingMessage pairedMessage = mEventPairingMap.get(key);
			Event hasPairedEvent = pairedMessage.getEvent();
			if (ToolUtils.isEmpty(hasPairedEvent.getImage_middle())) {
				continue;
			}
			hasPairedEvent.setShowState(getPairState(hasPairedEvent.getId()));
			hasPairedEvent.setLastMessageTime(pairedMessage.getSendTime());
			hasPairedEvent.setHintContent(pairedMessage.getContent());
			eventList.add(hasPairedEvent);
		}
		// An apply message for an event already listed through its pairing message does not add a
		// second entry. It only updates that entry's time, state and hint when the apply was sent
		// later.
		for (String key : mEventApplyMap.keySet()) {
			SystemEventApplyMessage applyMessage = mEventApplyMap.get(key);
			if (mEventPairingMap.containsKey(key)) {
				Event applyEvent = mEventPairingMap.get(key).getEvent();
				// contains uses Event.equals; if the pairing event was skipped for an empty image,
				// the code falls through and adds the apply message's own Event instead.
				if (eventList.contains(applyEvent)) {
					if (applyEvent.getLastMessageTime() < applyMessage
							.getSendTime()) {
						applyEvent.setLastMessageTime(applyMessage.getSendTime());
						// This lookup passes the event id to getPairState.
						applyEvent.setShowState(getPairState(key));
						applyEvent.setHintContent(applyMessage.getContent());						
					}
					continue;
				}
			}
			Event applyEvent = applyMessage.getEvent();
			if (ToolUtils.isEmpty(applyEvent.getImage_middle())) {
				continue;
			}
			applyEvent.setShowState(getPairState(applyEvent.getId()));
			applyEvent.setLastMessageTime(applyMessage.getSendTime());
			applyEvent.setHintContent(applyMessage.getContent());
			eventList.add(applyEvent);
		}
		// Callers get null rather than an empty list when nothing qualifies; otherwise the list is
		// sorted by Event's natural order.
		if (eventList.isEmpty()) {
			return null;
		} else {
			Collections.sort(eventList);
		}
		return eventList;
	}

	/**
	 * 返回某Event最后一条消息的发送时间
	 * 
	 * @param eventId
	 * @return
	 */
	public long getPairStateLastMessageTime(String eventId) {
		// Missing messages count as time 0, so the result is the later of the two send times, or 0
		// if neither exists. Example: pairing sent at 1500 and apply at 1700 gives 1700.
		long pairingTime = mEventPairingMap.containsKey(eventId) ? mEventPairingMap
				.get(eventId).getSendTime() : 0;
		long applyTime = mEventApplyMap.containsKey(eventId) ? mEventApplyMap
				.get(eventId).getSendTime() : 0;
		return Math.max(pairingTime, applyTime);
	}

	/**
	 * 某一event是否有未读消息
	 * 
	 * @param eventId
	 * @return
	 */
	public int getPairState(String eventId) {
		// An unread pairing message takes priority and returns 1. Otherwise an unread apply
		// message returns 2, and every other case, including an unknown event id, returns 0.
		if (mEventPairingMap.containsKey(eventId)
				&& mEventPairingMap.get(eventId).getMessageStatus() == MessageStatus.UNREAD) {
			return 1;
		}
		if (mEventApplyMap.containsKey(eventId)) {
			if (mEventApplyMap.get(eventId).getMessageStatus() == MessageStatus.UNREAD) {
				return 2;
			}
			return 0;
		}
		return 0;
	}

	/**
	 * Each cache entry is removed only when its row was actually deleted, so a failed delete
	 * leaves the cache and the table in agreement.
	 */
	public void delPairStateByEventId(String eventId) {
		if (StringUtils.isBlank(eventId)) {
			return;
		}
		if (mEventPairingMap.containsKey(eventId)) {
			if (delMsgByMsgId(mEventPairingMap.get(eventId).getId(), false)) {
				mEventPairingMap.remove(eventId);
			}
		}
		if (mEventApplyMap.containsKey(eventId)) {
			if (delMsgByMsgId(mEventApplyMap.get(eventId).getId(), false)) {
				mEventApplyMap.remove(eventId);
			}
		}
	}

	/**
	 * 删除一周之前所有的推进状态Message
	 */
	public void clearOldPairStateMessage() {
		// Walks the keys with an explicit Iterator so entries can be removed during the walk
		// without a ConcurrentModificationException.
		if (!mEventPairingMap.isEmpty()) {
			Iterator<String> iterator = mEventPairingMap.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				SystemEventPairingMessage message = mEventPairingMap.get(key);
				if (message == null) {
					iterator.remove();
					continue;
				}
				// sendTime is multiplied by 1000 before it is compared with the server clock in
				// milliseconds. The limit 60*60*24*7*1000 is 604,800,000 ms and fits in an int.
				// Example: now 1,000,000,000,000 ms and sendTime 999,000,000 gives 1,000,000,000
				// ms, more than the limit, so the message is deleted.
				if (ServerTimeManager.getInstance().currentTimeMillis()
						- message.getSendTime() * 1000 > 60 * 60 * 24 * 7 * 1000) {
					delMsgByMsgId(message.getId(), false);
					iterator.remove();
				}
			}
		}
		// Same seven-day expiry applied to apply messages, with the same iterator-based removal.
		if (!mEventApplyMap.isEmpty()) {
			Iterator<String> iterator = mEventApplyMap.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				SystemEventApplyMessage message = mEventApplyMap.get(key);
				if (message == null) {
					iterator.remove();
					continue;
				}
				if (ServerTimeManager.getInstance().currentTimeMillis() - message.getSendTime() * 1000 > 60 * 60 * 24 * 7 * 1000) {
					delMsgByMsgId(message.getId(), false);
					iterator.remove();
				}
			}
		}
	}

	/**
	 * Produces type.getValue() + "_" + key. This must equal what getGroupKey(XMessage) writes into
	 * msg_group_key for lookups by chat partner or group id to find the rows.
	 */
	public static String getGroupKey(String key, MessageType type) {
		StringBuffer keyBuffer = new StringBuffer(type.getValue());
		keyBuffer.append("_").append(key);
		return keyBuffer.toString();
	}

	/**
	 * SYSTEM messages are grouped by content type, CHAT and GROUP_CHAT by the partner relative to
	 * the current user, and any other type by an empty key, giving the type value followed by "_".
	 */
	public static String getGroupKey(XMessage message) {
		String key = "";
		switch (message.getMessageType()) {
		case SYSTEM:
			key = message.getMessageContentType().getValue();
			break;
		case CHAT:
		case GROUP_CHAT:
			key = ((ChatMessage) message).getChatWith(AppCache.instance()
					.getCurUser().getUid());
			break;
		default:
			break;
		}
		StringBuffer keyBuffer = new StringBuffer(message.getMessageType()
				.getValue());
		keyBuffer.append("_").append(key);

		return keyBuffer.toString();
	}

	/**
	 * Builds an unread system pairing message and stores it through saveMessage, which also
	 * replaces the cached pairing message.
	 */
	public void createPairingMessage(User fromUser, User toUser, long sendTime, String content) {
		SystemPairingMessage message = new SystemPairingMessage();
		message.setSendTime(sendTime);
		message.setContent(content);
		message.setFromUser(new ChatUser(fromUser));
		message.setToUser(new ChatUser(toUser));
		message.setMessageStatus(MessageStatus.UNREAD);
		saveMessage(message);
	}

	/**
	 * Wraps both Users in ChatUser and delegates to the ChatUser overload.
	 */
	public void createPromptMessage(User fromUser, User toUser, long sendTime,
			MessagePromptType promptType, String content) {
		createPromptMessage(new ChatUser(fromUser), new ChatUser(toUser),
				sendTime, promptType, content);
	}

	/**
	 * Prompt messages are always created as CHAT type with UNREAD status and SENDING send status.
	 * They then go through saveMessage, so they update the conversation cache like ordinary chat
	 * messages.
	 */
	public void createPromptMessage(ChatUser fromUser, ChatUser toUser,
			long sendTime, MessagePromptType promptType, String content) {
		ChatPromptMessage message = new ChatPromptMessage(MessageType.CHAT);
		message.setSendTime(sendTime);
		message.setContent(content);
		message.setFromUser(fromUser);
		message.setToUser(toUser);
		message.setPromptType(promptType);
		message.setMessageStatus(MessageStatus.UNREAD);
		message.setSendStatus(MessageSendStatus.SENDING);
		saveMessage(message);
	}

	/**
	 * 保存消息,保存成功后通知监听者
	 * 
	 * @param message
	 */
	public synchronized XMessage saveMessage(XMessage message) {
		// Synchronized so the insert and the read-back of the newest row cannot interleave with
		// another save. Returns null when the insert does not report a non-negative id, and in
		// that case no cache or listener is touched.
		Logger.d(TAG, "saveMessage");
		XMessage resultMessage = null;
		SQLiteTemplate helper = SQLiteTemplate.getInstance(mContext, mUid,
				true);

		ContentValues cv = new ContentValues();
		// Content is written only when it has a value. fromUser is optional, but toUser must not
		// be null because its uid is read unconditionally.
		if (StringUtils.hasValue(message.getContent())) {
			cv.put("msg_content", StringUtils.trimOrEmpty(message.getContent()));
		}
		if (message.getFromUser() != null) {
			cv.put("msg_from", message.getFromUser().getUid());
		}
		cv.put("msg_to", message.getToUser().getUid());
		cv.put("msg_time", message.getSendTime());
		cv.put("msg_status", message.getMessageStatus().getValue());
		cv.put("msg_content_type", message.getMessageContentType().getValue());
		cv.put("msg_type", message.getMessageType().getValue());
		cv.put("msg_display", 1);
		// Subtype-specific fields travel as JSON in msg_other, and readFromCursor restores them
		// through parseProperty.
		cv.put("msg_other", Utils.json(message.getExtraProperty()));
		cv.put("msg_group_key", getGroupKey(message));

		// After the insert, the row is read back rather than the caller's object being used, so
		// the returned message carries the database id. SQLite returns bare columns from the row
		// holding max(msg_id), which is the highest id in the table.
		if (helper.insert("msg_table", cv) >= 0) {
			resultMessage = helper
					.queryForObject(
							new SQLiteTemplate.RowMapper<XMessage>() {

								@Override
								public XMessage mapRow(Cursor cursor,
										int rowNum) {
									return readFromCursor(cursor);
								}
							},
							"select *, max(msg_id) from msg_table", new String[0]);
			// Caches are updated before listeners run, so a listener reading the caches already
			// sees the new message.
			onMessageSaved(resultMessage);
			notifyMessageAdded(resultMessage);
		}
		helper.release();
		return resultMessage;
	}

	/**
	 * Only msg_time and msg_other are rewritten; content, status and users in the table stay as
	 * they were. Listeners hear about it only when a row matched the id.
	 */
	public void updateMessage(XMessage message) {
		Logger.d(TAG, "updateMessage");
		SQLiteTemplate helper = SQLiteTemplate.getInstance(mContext, mUid,
				false);
		ContentValues cv = new ContentValues();
		cv.put("msg_time", message.getSendTime());
		cv.put("msg_other", Utils.json(message.getExtraProperty()));
		int rows = helper.update("msg_table", cv, "msg_id=?",
				new String[] { message.getId() });
		if (rows > 0) {
			notifyMessageUpdated(message);
		}
	}

	/**
	 * property stays -1 for cases that should not call notifyCacheChanged, such as PAIRED, APPLY,
	 * FACE and unknown types; the cases that set it to 0 trigger one notification at the end.
	 */
	private void onMessageSaved(XMessage message) {
		int property = -1;
		switch (message.getMessageType()) {
		case CHAT: {
			// PUSH-type chat messages are stored but return early, so they never enter the
			// conversation cache and trigger no cache notification.
			Boolean isPush = message.getMessageContentType() == MessageContentType.PUSH;
			if (isPush) {
				return;
			}
			String key = getGroupKey(message);
			// addLastMessage on an existing conversation or on a new HisMessageInfo puts the
			// message into that conversation's entry under its group key.
			if (mChatMsgInfoMap.containsKey(key)) {
				mChatMsgInfoMap.get(key).addLastMessage(message, true);
			} else {
				HisMessageInfo info = new HisMessageInfo();
				info.addLastMessage(message, true);
				mChatMsgInfoMap.put(key, info);
			}
			property = 0;
		}
			break;
		case GROUP_CHAT:
			String key = getGroupKey(message);
			if (mGroupChatMsgInfoMap.containsKey(key)) {
				mGroupChatMsgInfoMap.get(key).addLastMessage(message, true);
			} else {
				HisMessageInfo info = new HisMessageInfo();
				info.addLastMessage(message, true);
				mGroupChatMsgInfoMap.put(key, info);
			}
			// Group prompt messages also drive group membership events. QUIT and JOIN are posted
			// only when the current user is the sender, while DELETE is posted for any sender.
			if (message instanceof ChatPromptMessage) {
				ChatPromptMessage promptMessage = (ChatPromptMessage) message;
				if (promptMessage.getPromptType() == MessagePromptType.QUIT_FORUM) {
					if (AppCache.instance().getCurUser().getUid()
							.equals(promptMessage.getFromUser().getUid())) {
						MessageEvent event = new MessageEvent(
								"android.intent.action.QUIT_GROUP_BY_MESSAGE_ACTION");
						event.setInfo(promptMessage.getGroup().getGroupId());
						EventBus.getDefault().post(event);
					}
				} else if (promptMessage.getPromptType() == MessagePromptType.DELETE_FORUM) {
					MessageEvent event = new MessageEvent(
							"android.intent.action.DELETE_GROUP_BY_MESSAGE_ACTION");
					event.setInfo(promptMessage.getGroup().getGroupId());
					EventBus.getDefault().post(event);
				} else if (promptMessage.getPromptType() == MessagePromptType.JOIN_FORUM) {
					if (AppCache.instance().getCurUser().getUid()
							.equals(promptMessage.getFromUser().getUid())) {
						MessageEvent event = new MessageEvent(
								"android.intent.action.JOIN_GROUP_BY_MESSAGE_ACTION");
						event.setInfo(promptMessage.getGroup().getGroupId());
						EventBus.getDefault().post(event);
					}
				}
			}
			property = 0;
			break;
		case SYSTEM:
			switch (message.getMessageContentType()) {
			case PAIRED:
				SystemPairedMessage pairedMessage = (SystemPairedMessage) message;
				User pairedUser = pairedMessage.getPair().getPairedUser();
				// New paired messages go to index 0, which keeps each user's list newest first for
				// getLastPairedMessage.
				if (mUserPairedMsgMap.containsKey(pairedUser.getUid())) {
					mUserPairedMsgMap.get(pairedUser.getUid()).add(0,
							pairedMessage);
				} else {
					List<SystemPairedMessage> list = new ArrayList<SystemPairedMessage>();
					list.add(pairedMessage);
					mUserPairedMsgMap.put(pairedUser.getUid(), list);
				}
				Event event = pairedMessage.getPair().getEvent();
				if (event != null) {
					// A new pairing for the same event and source simply overwrites the map entry;
					// the older row is not deleted here.
					mEventPairedMsgMap.put(event.getId() + "-"
							+ event.getSource(), pairedMessage);

					EventBus.getDefault().post(
							new MessageEvent("android.intent.action.UPDATE_EVENT_PAIRED_ACTION"));
				}
				break;
			case EVENT_PAIRING:
				SystemEventPairingMessage pairingEvent = (SystemEventPairingMessage) message;
				// The earlier row for this event is deleted from the table before the map entry is
				// replaced, so at most one pairing row per event survives through this path.
				if (mEventPairingMap.containsKey(pairingEvent.getEvent().getId())) {
					delMsgByMsgId(
							mEventPairingMap.get(pairingEvent.getEvent().getId())
									.getId(), false);
				}
				AppCache.instance().setMessageItemClickHint(true);
				mEventPairingMap.put(pairingEvent.getEvent().getId(),pairingEvent);
				property = 0;
				break;
			case EVENT_APPLY:
				SystemEventApplyMessage applyEvent = (SystemEventApplyMessage) message;
				// Same replace-and-delete step for apply messages, keyed by event id.
				if (mEventApplyMap.containsKey(applyEvent.getEvent().getId())) {
					delMsgByMsgId(
							mEventApplyMap.get(applyEvent.getEvent().getId())
									.getId(), false);
				}
				AppCache.instance().setMessageItemClickHint(true);
				mEventApplyMap.put(applyEvent.getEvent().getId(), applyEvent);
				property = 0;
				break;
			case APPLY:
				SystemApplyMessage applyMessage = (SystemApplyMessage) message;

				// Same per-applicant replacement as initGroupApplyCache; the break right after the
				// list removal keeps the for-each from failing.
				if (mGroupApplyMsgMap.containsKey(applyMessage.getGroup()
						.getGroupId())) {
					List<SystemApplyMessage> msgs = mGroupApplyMsgMap
							.get(applyMessage.getGroup().getGroupId());
					for (SystemApplyMessage msg : msgs) {
						if (msg.getSimpleUser().getUid()
								.equals(applyMessage.getSimpleUser().getUid())) {
							delMsgByMsgId(msg.getId(), false);
							msgs.remove(msg);
							break;
						}
					}
					msgs.add(applyMessage);
				} else {
					List<SystemApplyMessage> list = new ArrayList<SystemApplyMessage>();
					list.add(applyMessage);
					mGroupApplyMsgMap.put(applyMessage.getGroup().getGroupId(),
							list);
				}
				EventBus.getDefault().post(
						new MessageEvent("android.intent.action.APPLY_MESSAGE_NEW_ACTION"));
				break;
			case FACE:
				// Single-slot caches (face, pairing, channel update, follow) delete the previous
				// row before storing the new message, so the table keeps one row of each.
				if (mSystemFaceMessage != null) {
					delMsgByMsgId(mSystemFaceMessage.getId(), false);
				}
				mSystemFaceMessage = (SystemFaceMessage) message;
				break;
			case PAIRING:
				if (mSystemPairingMessage != null) {
					delMsgByMsgId(mSystemPairingMessage.getId(), false);
				}
				mSystemPairingMessage = (SystemPairingMessage) message;
				property = 0;
				break;
			case COMMENT:
				SystemCommentMessage commentMessage = (SystemCommentMessage) message;
				mSystemCommentMessages.add(commentMessage);
				property = 0;
				break;
			case PRAISE:
				SystemPraiseMessage praiseMessage = (SystemPraiseMessage) message;
				mSystemPraiseMessages.add(praiseMessage);
				property = 0;
				break;
			case FANS:
				SystemFansMessage fansMessage = (SystemFansMessage) message;
				// When the list holds exactly 50, the entry at index 49 is deleted from both the
				// list and the table before the new message is prepended, keeping the size at 50.
				// For example, 50 cached fans plus one new gives 49 old plus 1 new.
				if (mSystemFansMessages.size() == 50) {
					delMsgByMsgId(mSystemFansMessages.remove(49).getId(), false);
				}
				mSystemFansMessages.add(0, fansMessage);
				property = 0;
				break;
			case CHANNEL_UPDATE:
				if (mSystemChannelUpdateMessage != null) {
					delMsgByMsgId(mSystemChannelUpdateMessage.getId(), false);
				}
				mSystemChannelUpdateMessage = (SystemChannelUpdateMessage) message;
				property = 0;
				break;
			case CHANNEL_FOLLOW:
			case USER_FOLLOW:
				if (mSystemFollowMessage != null) {
					delMsgByMsgId(mSystemFollowMessage.getId(), false);
				}
				mSystemFollowMessage = message;
				property = 0;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// Any message that set property to 0 reaches notifyCacheChanged(0) here.
		if (property >= 0) {
			AppCache.instance().notifyCacheChanged(property);
		}
	}

	/**
	 * 读取所有的聊天消息信息
	 * 
	 * @return
	 */
	public List<HisMessageInfo> getChatMsgInfo() {
		// Two queries. The first counts unread non-SYSTEM rows per group key into a map; the
		// second takes one row per group key and attaches that key's count.
		SQLiteTemplate helper = SQLiteTemplate
				.getInstance(mContext, mUid, true);
		final Map<String, Integer> unReadCountMap = new HashMap<String, Integer>();
		String countSql = "select count(*), msg_group_key from msg_table where msg_type!=? and msg_status=? group by msg_group_key";
		String[] countArgs = new String[] { MessageType.SYSTEM.getValue(),
				MessageStatus.UNREAD.getValue() };

		// queryForObject is used only for its row callback, which fills unReadCountMap; its return
		// value is ignored.
		helper.queryForObject(new SQLiteTemplate.RowMapper<Object>() {
			public Object mapRow(Cursor cursor, int rowNum) {
				String key = cursor.getString(cursor
						.getColumnIndex("msg_group_key"));
				int count = cursor.getInt(cursor.getColumnIndex("count(*)"));
				unReadCountMap.put(key, count);
				return null;
			}
		}, countSql, countArgs);

		String[] args = new String[] {};
		ArrayList<HisMessageInfo> list = helper.queryForList(
				new SQLiteTemplate.RowMapper<HisMessageInfo>() {
					public HisMessageInfo mapRow(Cursor cursor, int rowNum) {
						XMessage message = readFromCursor(cursor);
						HisMessageInfo hisMessageInfo = new HisMessageInfo();
						hisMessageInfo.setLastMessage(message, true);
						String key = getGroupKey(message);
						if (unReadCountMap.containsKey(key)) {
							hisMessageInfo.setUnReadCount(unReadCountMap
									.get(key));
						}
						return hisMessageInfo;
					}
				},
				"select *, max(msg_time) from msg_table group by msg_group_key", args);
		helper.release();
		return list;
	}

	/**
	 * 获取未读的聊天消息信息
	 */

	public List<HisMessageInfo> getUnReadChatMessageInfo(MessageType messageType) {
		// Groups only unread rows of the given type, so each entry's last message is the newest
		// unread message, not the newest message overall.
		StringBuilder selectionBuilder = new StringBuilder();
		selectionBuilder.append("select *, max(msg_time) from msg_table where ")
				.append("msg_status=? and msg_type=?").append(" group by ")
				.append("msg_group_key");
		List<HisMessageInfo> infos = SQLiteTemplate
				.getInstance(mContext, mUid, false).queryForList(
						new SQLiteTemplate.RowMapper<HisMessageInfo>() {
							public HisMessageInfo mapRow(Cursor cursor,
									int rowNum) {
								HisMessageInfo hisMessageInfo = new HisMessageInfo();
								hisMessageInfo.setLastMessage(
										readFromCursor(cursor), true);
								return hisMessageInfo;
							}
						}, selectionBuilder.toString(), new String[] {
								MessageStatus.UNREAD.getValue(),
								messageType.getValue() });

		// One extra count query per conversation. The cast to ChatMessage means messageType must
		// be CHAT or GROUP_CHAT.
		for (HisMessageInfo hisMessageInfo : infos) {
			hisMessageInfo
					.setUnReadCount(getUnReadChatMsgCount(
							((ChatMessage) hisMessageInfo.getLastMessage())
									.getChatWith(AppCache.instance()
											.getCurUser().getUid()),
							hisMessageInfo.getLastMessage().getMessageType()));
		}
		return infos;
	}

	public HisMessageInfo getHisMsgInfo(String chatWith) {
		// Builds the same key saveMessage stored, so the lookup finds the conversation by the
		// partner's uid; returns null when there is none.
		String key = MessageDBOperator.getGroupKey(chatWith, MessageType.CHAT);
		return mChatMsgInfoMap.get(key);
	}

	public ArrayList<HisMessageInfo> getHisChatMsgInfos() {
		// The list is new, but its HisMessageInfo objects are the cached ones, so changes to them
		// show up in the cache.
		return new ArrayList<HisMessageInfo>(mChatMsgInfoMap.values());
	}

	/**
	 * 获取该uid对应的用户所有配对的消息
	 * 
	 * @param uid
	 * @return
	 */
	public List<SystemPairedMessage> getPairedMessages(String uid) {
		// Returns the live cached list when present, so edits to it change the cache; the empty
		// list returned otherwise is not stored.
		return mUserPairedMsgMap.containsKey(uid) ? mUserPairedMsgMap.get(uid)
				: new ArrayList<SystemPairedMessage>();
	}

	public SystemPairedMessage getEventPairedMessage(String eventId, String source) {
		// Key format must match the "eventId-source" string used by the paired caches.
		return mEventPairedMsgMap.get(eventId + "-" + source);
	}

	/**
	 * 获取推进消息
	 * 
	 * @return
	 */
	public SystemPairingMessage getPairingMessage() {
		return mSystemPairingMessage;
	}

	/**
	 * 获取关注消息
	 * 
	 * @return
	 */
	public XMessage getFollowMessage() {
		return mSystemFollowMessage;
	}

	/**
	 * 获取该群组的所有申请消息
	 * 
	 * @param groupId
	 * @return
	 */
	public List<SystemApplyMessage> getGroupApplyMessages(String groupId) {
		// Same live-list behaviour as getPairedMessages: a fresh empty list is returned when the
		// group has no applies.
		return mGroupApplyMsgMap.containsKey(groupId) ? mGroupApplyMsgMap
				.get(groupId) : new ArrayList<SystemApplyMessage>();
	}

	/**
	 * 清空该群组的所有申请消息
	 * 
	 * @param groupId
	 */
	public void clearGroupApplyMessages(String groupId) {
		// Deletes every row of the group, drops the cache entry and posts an update action only
		// when the group had cached applies.
		if (mGroupApplyMsgMap.containsKey(groupId)) {
			for (SystemApplyMessage applyMessage : mGroupApplyMsgMap.get(groupId)) {
				delMsgByMsgId(applyMessage.getId(), false);
			}
			mGroupApplyMsgMap.remove(groupId);
			EventBus.getDefault().post(
					new MessageEvent("android.intent.action.APPLY_MESSAGE_UPDATE_ACTION"));
		}
	}

	/**
	 * These getters hand out the cached lists themselves, not copies.
	 */
	public List<SystemCommentMessage> getCommentMessages() {
		return mSystemCommentMessages;
	}

	public List<SystemPraiseMessage> getPraiseMessages() {
		return mSystemPraiseMessages;
	}

	public List<SystemFansMessage> getFansMessages() {
		return mSystemFansMessages;
	}

	public SystemFaceMessage getFaceMessage() {
		return mSystemFaceMessage;
	}

	/**
	 * Returns null when no apply message is cached for the event.
	 */
	public SystemEventApplyMessage getEventApplyMessage(String eventId) {
		return mEventApplyMap.containsKey(eventId) ? mEventApplyMap.get(eventId) : null;
	}

	public SystemEventPairingMessage getEventPairingMessage(String eventId) {
		return mEventPairingMap.containsKey(eventId) ? mEventPairingMap.get(eventId) : null;
	}

	public SystemChannelUpdateMessage getChannelUpdateMessage() {
		return mSystemChannelUpdateMessage;
	}

	/**
	 * 获取该uid对应的用户所有配对的最近的消息
	 * 
	 * @param uid
	 * @return
	 */
	public SystemPairedMessage getLastPairedMessage(String uid) {
		// Index 0 is the newest paired message because the lists are kept newest first.
		// delUserPairedMsg removes a user's key once the list empties, so a present key should
		// have at least one element.
		return mUserPairedMsgMap.containsKey(uid) ? mUserPairedMsgMap.get(uid)
				.get(0) : null;
	}

	/**
	 * 删除该uid对应用户的某条配对消息
	 * 
	 * @param uid
	 * @param pairId
	 * @return
	 */
	public boolean delUserPairedMsg(String uid, int pairId, boolean needNotify) {
		// Finds the message whose pair id matches. The cache is changed only after the row delete
		// succeeds, and the method returns at once, so removing from the list through
		// remove(Object) does not upset the iterator.
		if (StringUtils.isBlank(uid)) {
			return false;
		}
		if (mUserPairedMsgMap.containsKey(uid)) {
			Iterator<SystemPairedMessage> iterator = mUserPairedMsgMap.get(uid).iterator();
			while (iterator.hasNext()) {
				SystemPairedMessage pairedMessage = iterator.next();
				if (pairedMessage.getPair().getId() == pairId
						&& delMsgByMsgId(pairedMessage.getId(), false)) {
					mUserPairedMsgMap.get(uid).remove(pairedMessage);
					// An empty list is dropped so getLastPairedMessage never sees an empty list
					// for that uid.
					if (mUserPairedMsgMap.get(uid).size() == 0) {
						mUserPairedMsgMap.remove(uid);
					}
					Event event = pairedMessage.getPair().getEvent();
					// Also clears the event-keyed entry so getEventPairedMessage stops returning
					// the deleted message.
					if (event != null) {
						mEventPairedMsgMap.remove(event.getId() + "-"
								+ event.getSource());
					}
					return true;
				}
			}
		}
		return false;
	}

	/* 获取群聊消息 */
	public ArrayList<HisMessageInfo> getHisGroupChatMsgInfos() {
		return new ArrayList<HisMessageInfo>(mGroupChatMsgInfoMap.values());
	}

	/**
	 * 获取某个群组的聊天信息
	 * 
	 * @param groupId
	 * @return
	 */
	public HisMessageInfo getHisGroupMsgInfo(String groupId) {
		// Group conversations use the GROUP_CHAT type in the key, so a group id never collides
		// with a user's CHAT key.
		String key = MessageDBOperator.getGroupKey(groupId,
				MessageType.GROUP_CHAT);
		return mGroupChatMsgInfoMap.get(key);
	}

	/**
	 * 清空所有的评论类的通知消息
	 */
	public void clearCommentMessage() {
		// Memory is cleared first; delMsgByContentType then deletes the rows and notifies only
		// when some existed.
		mSystemCommentMessages.clear();
		delMsgByContentType(MessageContentType.COMMENT);
	}

	/**
	 * 清空所有的关注类的通知消息
	 */
	public void clearFollowMessage() {
		// Both follow content types are deleted, because the single follow slot may hold either.
		delMsgByContentType(MessageContentType.USER_FOLLOW);
		delMsgByContentType(MessageContentType.CHANNEL_FOLLOW);
		mSystemFollowMessage = null;
	}

	/**
	 * 清空所有的赞类的通知消息
	 */
	public void clearPraiseMessage() {
		mSystemPraiseMessages.clear();
		delMsgByContentType(MessageContentType.PRAISE);
	}

	/**
	 * 清空面孔系统消息
	 */
	public void clearFaceMessage() {
		// The row is deleted when a face message is cached, and the slot is cleared either way.
		if (mSystemFaceMessage != null) {
			delMsgByMsgId(mSystemFaceMessage.getId(), false);
		}
		mSystemFaceMessage = null;
	}

	/**
	 * 获取所有的未读消息数
	 * 
	 * @return
	 */
	public int getUnReadMsgNum() {
		// Sums the cached unread counts without touching the database, so it is only as fresh as
		// the chat cache.
		int num = 0;
		for (Iterator<HisMessageInfo> iterator = mChatMsgInfoMap.values().iterator(); iterator
				.hasNext();) {
			num += iterator.next().getUnReadCount();
		}
		return num;
	}

	/**
	 * 获取某个人未读消息数
	 * 
	 * @param chatWith
	 * @return
	 */
	public Integer getUnReadChatMsgCount(String chatWith, MessageType type) {
		int count = 0;
		// A blank partner returns 0 without querying.
		if (StringUtils.isBlank(chatWith)) {
			return count;
		}
		String key = getGroupKey(chatWith, type);
		String sql = "select msg_id from msg_table where msg_status=? and msg_type=? and msg_group_key=?";
		String[] args = new String[] { MessageStatus.UNREAD.getValue(),
				type.getValue(), key };

		SQLiteTemplate helper = SQLiteTemplate.getInstance(mContext, mUid,
				false);
		// Counts the selected rows through helper.getCount, which is always a fresh database read,
		// unlike getUnReadMsgNum.
		count = helper.getCount(sql, args);
		return count;
	}

	/**
	 * 获取所有的未读群聊消息数
	 * 
	 * @return
	 */
	public int getUnReadGroupMsgNum() {
		int num = 0;
		for (Iterator<HisMessageInfo> iterator = mGroupChatMsgInfoMap.values()
				.iterator(); iterator.hasNext();) {
			num += iterator.next().getUnReadCount();
		}
		return num;
	}

	/**
	 * 阅读所有的消息
	 * 
	 * @param type
	 */
	public void readAllMsg(MessageType type) {
		// Marks every row of the type read. The caches are reset only for CHAT and GROUP_CHAT, and
		// one notification follows when any row changed.
		SQLiteTemplate helper = SQLiteTemplate.getInstance(mContext, mUid,
				false);
		ContentValues cv = new ContentValues();
		cv.put("msg_status", MessageStatus.READ.getValue());
		int result = helper.update("msg_table", cv, "msg_type=?",
				new String[] { type.getValue() });
		if (result > 0) {
			if (type == MessageType.CHAT) {
				for (HisMessageInfo info : mChatMsgInfoMap.values()) {
					info.setUnReadCount(0);
					info.getLastMessage().setMessageStatus(MessageStatus.READ);
				}
			} else if (type == MessageType.GROUP_CHAT) {
				for (HisMessageInfo info : mGroupChatMsgInfoMap.values()) {
					info.setUnReadCount(0);
					info.getLastMessage().setMessageStatus(MessageStatus.READ);
				}
			}
			AppCache.instance().notifyCacheChanged(0);
		}
	}

	/**
	 * Marks both the row and the cached object read, then notifies. Nothing happens when no
	 * channel update is cached.
	 */
	public void readChannelUpdateMessage() {
		if (mSystemChannelUpdateMessage != null) {
			readMsgById(mSystemChannelUpdateMessage.getId());
			mSystemChannelUpdateMessage.setMessageStatus(MessageStatus.READ);
			AppCache.instance().notifyCacheChanged(0);
		}
	}

	public void readPairingMessage() {
		if (mSystemPairingMessage != null) {
			readMsgById(mSystemPairingMessage.getId());
			mSystemPairingMessage.setMessageStatus(MessageStatus.READ);
			AppCache.instance().notifyCacheChanged(0);
		}
	}

	/**
	 * Marks the pairing and apply messages for the event read in memory and in the table. The
	 * update action is posted even when the event has neither.
	 */
	public void readPairStateMessage(String eventId) {
		if (mEventPairingMap.containsKey(eventId)) {
			mEventPairingMap.get(eventId).setMessageStatus(MessageStatus.READ);
			readMsgById(mEventPairingMap.get(eventId).getId());
		}
		if (mEventApplyMap.containsKey(eventId)) {
			mEventApplyMap.get(eventId).setMessageStatus(MessageStatus.READ);
			readMsgById(mEventApplyMap.get(eventId).getId());
		}
		EventBus.getDefault().post(
				new MessageEvent("android.intent.action.EVENT_STATE_MSG_UPDATE_ACTION"));
	}

	public void readFansMessage() {
		// Goes through readMsgByContentType, which also marks the cached fans list read.
		readMsgByContentType(MessageContentType.FANS);
	}

	/**
	 * 把某一种类型的未读消息标记为已读
	 * 
	 * @param type
	 */
	public void readMsgByContentType(MessageContentType type) {
		SQLiteTemplate helper = SQLiteTemplate.getInstance(mContext, mUid,
				false);
		ContentValues cv = new ContentValues();
		cv.put("msg_status", MessageStatus.READ.getValue());
		// Only unread rows are updated, so result counts messages that actually changed state.
		int result = helper.update("msg_table", cv,
				"msg_content_type=? and msg_status=?",
				new String[] { type.getValue(), MessageStatus.UNREAD.getValue() });
		if (result > 0) {
			// Whenever rows changed, every cached fans message is marked read too; readFansMessage
			// relies on this to keep memory and table in step.
			for (SystemFansMessage fansMessage : mSystemFansMessages) {
				fansMessage.setMessageStatus(MessageStatus.READ);
			}
			AppCache.instance().notifyCacheChanged(0);
		}
	}

	/**
	 * 阅读某个人的消息
	 * 
	 * @param chatWith
	 * @param messageType
	 */
	public void readChatMsgByChatWith(String chatWith, MessageType messageType) {
		SQLiteTemplate helper = SQLiteTemplate.getInstance(mContext, mUid,
				false);
		ContentValues cv = new ContentValues();
		cv.put("msg_status", MessageStatus.READ.getValue());
		// The same key format is checked against the chat map first and then the group map; only a
		// matching entry's unread count is reset.
		String key = MessageDBOperator.getGroupKey(chatWith, messageType);
		int result = helper
				.update("msg_table",
						cv,
						"msg_group_key=? and msg_type=? and msg_status=?",
						new String[] { key, messageType.getValue(),
								MessageStatus.UNREAD.getValue() });
		if (result > 0) {
			if (mChatMsgInfoMap.containsKey(key)) {
				mChatMsgInfoMap.get(key).setUnReadCount(0);
				AppCache.instance().notifyCacheChanged(0);
			} else if (mGroupChatMsgInfoMap.containsKey(key)) {
				mGroupChatMsgInfoMap.get(key).setUnReadCount(0);
				AppCache.instance().notifyCacheChanged(0);
			}
		}
	}

	/**
	 * 删除某一种类型的消息
	 * 
	 * @param type
	 */
	public boolean delMsgByContentType(MessageContentType type) {
		// A null type deletes nothing and returns false.
		if (type != null) {
			SQLiteTemplate helper = SQLiteTemplate.getInstance(mContext, mUid,
					false);
			int rows = helper.deleteByCondition(
					"msg_table",
					"msg_content_type=?",
					new String[] { type.getValue() });
			if (rows > 0) {
				AppCache.instance().notifyCacheChanged(0);
			}
			return rows > 0;
		}
		return false;
	}

	/**
	 * 删除某一条消息
	 * 
	 * @param msgId
	 * @return
	 */
	public boolean delMsgByMsgId(final String msgId, boolean needNotify) {
		// A blank id returns false without a query. Every internal caller passes needNotify false
		// and leaves notification to its own caller.
		if (StringUtils.isBlank(msgId)) {
			return false;
		}
		SQLiteTemplate helper = SQLiteTemplate.getInstance(mContext, mUid,
				false);
		int rows = helper.deleteByCondition("msg_table", "msg_id=?",
				new String[] { msgId });
		if (rows > 0 && needNotify) {
			AppCache.instance().notifyCacheChanged(0);
		}
		return rows > 0;
	}

	/**
	 * 删除某一个人与自己的聊天内容
	 * 
	 * @param chatWith
	 * @return
	 */
	public boolean delChatMsgByUser(String chatWith) {
		// Deletes every row of the one-to-one conversation and drops its cache entry only when
		// rows were deleted.
		String key = getGroupKey(chatWith, MessageType.CHAT);
		SQLiteTemplate helper = SQLiteTemplate.getInstance(mContext, mUid,
				false);
		int rows = helper.deleteByCondition("msg_table",
				"msg_group_key=?", new String[] { key });
		if (rows > 0) {
			mChatMsgInfoMap.remove(key);
			AppCache.instance().notifyCacheChanged(0);
		}
		return rows > 0;
	}

	public boolean delChatMsgByGroup(String groupId) {
		// Same as delChatMsgByUser but for a group's conversation key.
		String key = getGroupKey(groupId, MessageType.GROUP_CHAT);
		SQLiteTemplate helper = SQLiteTemplate.getInstance(mContext, mUid,
				false);
		int rows = helper.deleteByCondition("msg_table",
				"msg_group_key=?", new String[] { key });
		if (rows > 0) {
			mGroupChatMsgInfoMap.remove(key);
			AppCache.instance().notifyCacheChanged(0);
		}
		return rows > 0;
	}

	/**
	 * 根据聊天对象和消息类型返回数据库中的消息
	 * 
	 * @param chatWith
	 * @param messageType
	 * @param beginIndex
	 * @param limit
	 * @return
	 */
	public List<XMessage> getChatMsgByChatWith(final String chatWith,
			MessageType messageType, int beginIndex, int limit) {
		// A blank partner returns null, not an empty list.
		if (StringUtils.isBlank(chatWith)) {
			return null;
		}
		String key = getGroupKey(chatWith, messageType);
		SQLiteTemplate helper = SQLiteTemplate.getInstance(mContext, mUid,
				false);
		// Rows come newest first. The two limit arguments are offset and count: beginIndex 20 with
		// limit 20 returns the 21st to 40th newest messages.
		List<XMessage> list = helper.queryForList(
				new SQLiteTemplate.RowMapper<XMessage>() {

					@Override
					public XMessage mapRow(Cursor cursor, int rowNum) {
						return readFromCursor(cursor);
					}
				},
				"select * from msg_table where msg_group_key=? and msg_type=? order by msg_time desc limit ? , ? ",
				new String[] { key, messageType.getValue(), beginIndex + "",
						limit + "" });
		return list;
	}

	/**
	 * 获取自己发出去的消息List
	 * 
	 * @param chatWith
	 * @param messageType
	 * @param uid
	 * @return
	 */
	public List<XMessage> getSendMsgByChatWith(final String chatWith,
			MessageType messageType, String uid, int beginIndex, int limit) {
		// Same paging as getChatMsgByChatWith, but limited to rows whose msg_from is the given
		// uid.
		if (StringUtils.isBlank(chatWith)) {
			return null;
		}
		String key = getGroupKey(chatWith, messageType);
		SQLiteTemplate helper = SQLiteTemplate.getInstance(mContext, mUid,
				false);
		List<XMessage> list = helper.queryForList(
				new SQLiteTemplate.RowMapper<XMessage>() {

					@Override
					public XMessage mapRow(Cursor cursor, int rowNum) {
						return readFromCursor(cursor);
					}
				},
				"select * from msg_table where msg_group_key=? and msg_type=? and msg_from=? order by msg_time desc limit ? , ? ",
				new String[] { key, messageType.getValue(), uid,
						beginIndex + "", limit + "" });
		return list;
	}

	/**
	 * 根据聊天对象、消息类型和消息内容类型返回数据库中的消息
	 * 
	 * @param chatWith
	 * @param messageType
	 * @param messageContentType
	 * @return
	 */
	public ArrayList<XMessage> getMsgByContentType(final String chatWith,
			MessageType messageType, MessageContentType messageContentType) {
		if (StringUtils.isBlank(chatWith)) {
			return null;
		}
		String key = getGroupKey(chatWith, messageType);
		SQLiteTemplate helper = SQLiteTemplate.getInstance(mContext, mUid,
				false);
		// This overload is not paged and sorts oldest first, unlike the content-type-only
		// overload.
		ArrayList<XMessage> list = helper.queryForList(
				new SQLiteTemplate.RowMapper<XMessage>() {

					@Override
					public XMessage mapRow(Cursor cursor, int rowNum) {
						return readFromCursor(cursor);
					}
				},
				"select * from msg_table where msg_group_key =? and msg_type=? and msg_content_type=? order by msg_time",
				new String[] { key, messageType.getValue(),
						messageContentType.getValue() });
		return list;
	}

	/**
	 * 根据消息内容类型返回数据库中的消息
	 * 
	 * @param messageContentType
	 * @param beginIndex
	 * @param limit
	 * @return
	 */
	public List<XMessage> getMsgByContentType(
			MessageContentType messageContentType, int beginIndex, int limit) {
		// A null type returns null. The init methods pass 0 and Integer.MAX_VALUE to read every
		// row newest first.
		if (messageContentType == null) {
			return null;
		}
		SQLiteTemplate helper = SQLiteTemplate.getInstance(mContext, mUid,
				false);
		List<XMessage> list = helper.queryForList(
				new SQLiteTemplate.RowMapper<XMessage>() {

					@Override
					public XMessage mapRow(Cursor cursor, int rowNum) {
						return readFromCursor(cursor);
					}
				},
				"select * from msg_table where msg_content_type=? order by msg_time desc limit ? , ? ",
				new String[] { messageContentType.getValue(), beginIndex + "",
						limit + "" });
		return list;
	}

	/**
	 * 标记一条消息为已读
	 * 
	 * @param msgId
	 * @return
	 */
	public boolean readMsgById(String msgId) {
		// Changes only the table; callers that cache the message must mark it read themselves, as
		// readPairingMessage does.
		SQLiteTemplate helper = SQLiteTemplate.getInstance(mContext, mUid,
				false);
		ContentValues cv = new ContentValues();
		cv.put("msg_status", MessageStatus.READ.getValue());
		int rows = helper.update("msg_table", cv, "msg_id=?",
				new String[] { msgId });
		if (rows > 0) {
			return true;
		}
		return false;
	}

	private XMessage readFromCursor(Cursor cursor) {
		// Picks the concrete message class from the stored type pair. An unknown pair yields null,
		// which is returned as is.
		MessageType messageType = MessageType.parse(cursor.getString(cursor
				.getColumnIndex("msg_type")));
		MessageContentType messageContentType = MessageContentType
				.parse(cursor
						.getString(cursor
								.getColumnIndex("msg_content_type")));
		XMessage message = XMessage.instanceByType(messageType,
				messageContentType);
		if (message != null) {
			message.setId(cursor.getString(cursor
					.getColumnIndex("msg_id")));
			message.setContent(cursor.getString(cursor
					.getColumnIndex("msg_content")));
			// Queries built with max(msg_time) may expose the time under that column name, so it
			// is used when plain msg_time is missing. Without either column the send time is left
			// unset.
			int columnIndex = cursor
					.getColumnIndex("msg_time");
			if (columnIndex < 0) {
				columnIndex = cursor.getColumnIndex("max(msg_time)");
			}
			if (columnIndex >= 0) {
				message.setSendTime(cursor.getLong(columnIndex));
			}
			message.setMessageStatus(MessageStatus.parse(cursor
					.getString(cursor
							.getColumnIndex("msg_status"))));

			// Restores the subtype fields that saveMessage wrote as JSON into msg_other.
			message.parseProperty(cursor.getString(cursor
					.getColumnIndex("msg_other")));
			updateChatUser(message);
		}
		return message;
	}

	/**
	 * Callbacks run on the thread that saved or updated the message.
	 */
	public interface MessageListener {
		public void messageAdded(XMessage message);

		public void messageUpdated(XMessage message);
	}

	public void addMessageListener(MessageListener listener) {
		mMessageListeners.add(listener);
	}

	public void removeMessageListener(MessageListener listener) {
		mMessageListeners.remove(listener);
	}

	private void notifyMessageAdded(XMessage message) {
		// Uses an index loop that re-reads the size on each pass, so a listener added during a
		// callback is also called in that pass.
		for (int i = 0; i < mMessageListeners.size(); i++) {
			MessageListener listener = mMessageListeners.get(i);
			listener.messageAdded(message);
		}
	}

	private void notifyMessageUpdated(XMessage message) {
		for (int i = 0; i < mMessageListeners.size(); i++) {
			MessageListener listener = mMessageListeners.get(i);
			listener.messageUpdated(message);
		}
	}

	/**
	 * 用本地保存的较新的用户信息替换消息中的发送者和接收者
	 */
	private void updateChatUser(XMessage message) {
		// Replaces sender or receiver with the locally stored user when that record's mtime is
		// later than the message's send time. Any exception, such as a non-numeric mtime, is
		// logged and the message keeps whatever users it already has, so the sender may be updated
		// without the receiver.
		if (message != null) {
			try {
				if (message.getFromUser() != null) {
					User updatedFromUser = ObjectDBOperator
							.getInstance()
							.getUser(
									message.getFromUser()
											.getUid());
					if (updatedFromUser != null) {
						if (Long.parseLong(updatedFromUser.getMtime()) > message.getSendTime()) {
							message.setFromUser(new ChatUser(updatedFromUser));
						}
					}
				}
				if (message.getToUser() != null) {
					User updatedToUser = ObjectDBOperator
							.getInstance()
							.getUser(
									message.getToUser()
											.getUid());
					if (updatedToUser != null) {
						if (Long.parseLong(updatedToUser.getMtime()) > message.getSendTime()) {
							message.setToUser(new ChatUser(updatedToUser));
						}
					}
				}
			} catch (Exception e) {
				Logger.e(TAG, "updateChatUser : Exception = " + e.getMessage());
			}
		}
		return;
	}

	/**
	 * 设置当前语音已读
	 * 
	 * @param msgId
	 */
	public boolean updateVoicePlayed(String msgId) {
		// The id "-1" is turned away with false without touching the table.
		if (!msgId.equals("-1")) {
			SQLiteTemplate helper = SQLiteTemplate.getInstance(mContext, mUid,
					true);
			// Loads the stored message, flips its played flag, and writes only msg_other back,
			// since that is where the flag is stored.
			XMessage message = helper
					.queryForObject(
							new SQLiteTemplate.RowMapper<XMessage>() {
								@Override
								public XMessage mapRow(Cursor cursor,
										int rowNum) {
									return readFromCursor(cursor);
								}
							},
							"select * from msg_table where msg_id=?",
							new String[] { msgId + "" });
			((ChatVoiceMessage) message).setPlayed(true);
			ContentValues cv = new ContentValues();
			cv.put("msg_other", Utils.json(message.getExtraProperty()));
			int rows = helper.update("msg_table", cv, "msg_id=?",
					new String[] { msgId + "" });
			helper.release();
			if (rows > 0) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	public boolean hasPairAndApplyMessage(){
		// Any exception from the lookups is swallowed and reported as false.
		try {
			return getNewPairStateMessage() != null || getNewApplyStateMessage() != null;
		} catch (Exception e) {
		}
		return false;
	}
}
