/*
 * Turns incoming instant messages into Android status-bar notifications. onMessage routes each
 * message by its message type and then its content type to one notify method, which builds the
 * title, text, ticker, large icon and target Intent and passes them to showNotification. One
 * shared lastNotifyTime limits sound and vibration across every kind, while per-kind server
 * timestamps space out event-apply and event-pairing notices. Each kind posts under a fixed id, so
 * a newer notice with the same id replaces the older one, and cancelAll removes all seven ids.
 */
package com.dalvinix.pair.im.manager;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;

import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.im.ChatMessage;
import com.dalvinix.core.model.im.ChatUser;
import com.dalvinix.core.model.im.MessageContentType;
import com.dalvinix.core.model.im.MessageType;
import com.dalvinix.core.model.im.SystemApplyMessage;
import com.dalvinix.core.model.im.SystemEventApplyMessage;
import com.dalvinix.core.model.im.SystemEventPairingMessage;
import com.dalvinix.core.model.im.SystemMessage;
import com.dalvinix.core.model.im.SystemPairedMessage;
import com.dalvinix.core.model.im.XMessage;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.ImageLoaderUtils;
import com.dalvinix.pair.db.MessageDBOperator;
import com.dalvinix.pair.model.HisMessageInfo;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.activity.ChatActivity;
import com.dalvinix.pair.ui.activity.EventInfoActivity;
import com.dalvinix.pair.ui.activity.GroupChatActivity;
import com.dalvinix.pair.ui.activity.MainActivity;
import com.dalvinix.pair.ui.activity.MatchSuccessActivity;

import java.util.Calendar;
import java.util.List;

/**
 * <p>
 * 类名称：MessageNotifier
 * <p>
 * 类描述：消息通知
 * <p>
 */
public class MessageNotifier {

	private Context context;
	private NotificationManager notificationManager;
	private MessageDBOperator messageDbOperator;
	private AudioManager audioManager;
	/**
	 * Wall-clock time of the last notification that was allowed to sound or vibrate; shared by
	 * every kind and reset to 0 by cancelAll.
	 */
	private long lastNotifyTime;
	/**
	 * Server time of the last apply notice shown; written by notifyApply.
	 */
	private long lastApplyTime;
	/**
	 * Server time of the last event-apply notice shown, used for the one-hour spacing in
	 * notifyEventApply.
	 */
	private long lastEventApplyTime;
	/**
	 * Server time of the last event-pairing notice shown, used for the twenty-minute spacing in
	 * notifyEventPairing.
	 */
	private long lastEventPairingTime;

	private static MessageNotifier instance;

	/**
	 * Looks up the notification and audio services once, so every later notice reuses them.
	 */
	private MessageNotifier(Context context) {
		this.context = context;
		this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.messageDbOperator = MessageDBOperator.getInstance();
		this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Creates the instance on the first call from SysApplication.getInstance() and returns that
	 * same instance on every later call.
	 */
	public static MessageNotifier getInstance() {
		if (instance == null) {
			instance = new MessageNotifier(SysApplication.getInstance());
		}
		return instance;
	}

	/**
	 * Posts nothing when targetIntent is null. The notice is always shown, but sound and vibration
	 * are added only when more than 2500 ms have passed since the last alerting notice. Example:
	 * notices at 0, 1000 and 3000 ms: the first alerts, the second is silent, and the third alerts
	 * because lastNotifyTime stayed at 0.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void showNotification(Intent targetIntent, Bitmap largeIcon, String ticket, String title, String text, int id, boolean playSound) {
		if (targetIntent != null) {
			Notification.Builder builder = new Notification.Builder(context);
			// The notification id is the request code, so each id keeps its own PendingIntent
			// slot. With FLAG_UPDATE_CURRENT, extras within a slot are overwritten with the newest
			// ones.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, id, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Green light, on for 300 ms and off for 1000 ms.
			builder.setLights(0xff00ff00, 300, 1000);
			builder.setAutoCancel(true);
			// Below API 21 the launcher icon is the small icon; from API 21 a separate drawable is
			// used.
			builder.setSmallIcon(Build.VERSION.SDK_INT < 21 ? R.mipmap.ic_launcher : R.drawable.ic_notification);
			// Falls back to the launcher icon when no avatar bitmap was loaded.
			builder.setLargeIcon(
					largeIcon == null ? BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher) : largeIcon);
			builder.setTicker(ticket);
			long now = System.currentTimeMillis();
			// lastNotifyTime is updated only inside this branch, so silent notices do not push the
			// window forward.
			if (now - lastNotifyTime > 2500l) {
				boolean vibrate = false;
				// Silent mode turns off both sound and vibration. Normal and vibrate modes both
				// vibrate, and in vibrate mode the sound still follows playSound.
				switch (audioManager.getRingerMode()) {
					case AudioManager.RINGER_MODE_SILENT:
						playSound = false;
						vibrate = false;
						break;
					case AudioManager.RINGER_MODE_NORMAL:
					case AudioManager.RINGER_MODE_VIBRATE:
						vibrate = true;
						break;
				}
				if (playSound) {
					builder.setDefaults(Notification.DEFAULT_SOUND);
				}
				if (vibrate) {
					builder.setVibrate(new long[] { 300, 100, 300, 100 });
				}
				lastNotifyTime = now;
			}
			builder.setContentIntent(pendingIntent);
			builder.setContentTitle(title);
			builder.setContentText(text);
			notificationManager.notify(id, builder.getNotification());
		}
	}

	/**
	 * Summarises unread one-to-one chats from the stored history instead of describing only the
	 * new message; the new message supplies just the ticker and avatar.
	 */
	private void notifyChat(ChatMessage chatMsgInfo) {
		String title = null;
		String text = null;
		List<HisMessageInfo> chatInfos = messageDbOperator.getHisChatMsgInfos();
		int unReadConversation = 0;
		int unReadCount = 0;
		Intent targetIntent = null;
		ChatMessage lastChatMessage = null;
		String ticket = null;
		// Counts conversations with unread messages and sums their unread totals. lastChatMessage
		// ends as the last message of the last unread conversation in list order. Example: unread
		// counts 2, 0 and 5 give unReadConversation 2 and unReadCount 7.
		for (int i = 0; i < chatInfos.size(); i++) {
			if (chatInfos.get(i).getUnReadCount() > 0) {
				unReadConversation += 1;
				// Assumes the stored last message is a ChatMessage; otherwise the cast throws
				// ClassCastException.
				lastChatMessage = (ChatMessage) chatInfos.get(i).getLastMessage();
				unReadCount += chatInfos.get(i).getUnReadCount();
			}
		}
		// With one unread conversation, unReadCount is at least 1, so one of the two branches
		// always sets title and text. Tapping the notice opens that sender's chat.
		if (unReadConversation == 1) { // 一个人发来的
			if (unReadCount == 1) {
				title = lastChatMessage.getFromUser().getName() + "：";
				text = lastChatMessage.getContent();
			} else if (unReadCount > 1) {
				title = "吃货说聊天：";
				text = lastChatMessage.getFromUser().getName() + "发来" + unReadCount + "条消息";
			}
			targetIntent = new Intent(context, ChatActivity.class);
			targetIntent.putExtra("from", Utils.json(lastChatMessage.getFromUser()));
		} else if (unReadConversation > 1) {
			title = "吃货说聊天：";
			text = unReadConversation + "个联系人发来" + unReadCount + "条消息";
			targetIntent = new Intent(context, MainActivity.class);
			targetIntent.setAction("android.intent.action.NOTIFY_MESSAGE_ACTION");
		} else {
			// No unread conversation means no notification, even though a message just arrived.
			return;
		}
		// The ticker describes the incoming message by its content type; image, voice and map
		// messages get fixed wording instead of their content.
		switch (chatMsgInfo.getMessageContentType()) {
			case IMAGE:
				ticket = chatMsgInfo.getFromUser().getName() + "发来了一张图片";
				break;
			case VOICE:
				ticket = chatMsgInfo.getFromUser().getName() + "发来了一条语音";
				break;
			case MAP:
				ticket = chatMsgInfo.getFromUser().getName() + "分享了一个地理位置";
				break;
			default:
				ticket = chatMsgInfo.getFromUser().getName() + ":" + chatMsgInfo.getContent();
				break;
		}
		ChatUser chatUser = chatMsgInfo.getFromUser();
		// Id 10000 is used for every one-to-one chat notice, so each one replaces the previous
		// one.
		showNotification(targetIntent, ImageLoaderUtils.getBitmap(ToolUtils.getAvatarUrl(chatUser.getUid(),
				chatUser.getAvatar())), ticket, title, text, 10000, true);
	}

	/**
	 * Shown only when the server clock's hour, read in the device's default time zone, is 7 or
	 * later; between 0:00 and 6:59 the notice is dropped. There is no spacing check here.
	 */
	private void notifyApply(SystemApplyMessage msg) {
		long serverTime = ServerTimeManager.getInstance().getServerTime();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(serverTime);
		int hours = c.get(Calendar.HOUR_OF_DAY);
		if (hours >= 7) {
			lastApplyTime = serverTime;
			String text = msg.getContent();
			Intent targetIntent = new Intent(context, GroupChatActivity.class);
			targetIntent.putExtra("from", Utils.json(msg.getGroup()));
			showNotification(targetIntent, null, text, "吃货说:", text, 70000, true);
		}
	}

	/**
	 * Shown when the event is an ad, when the message is a push, or from 7:00 on if more than
	 * 3,600,000 ms have passed since the last one. Example: the last notice at 08:00 and a new one
	 * at 08:40 gives 2,400,000 ms, so it is dropped unless it is an ad or a push. Ad and push
	 * notices also reset the timestamp.
	 */
	private void notifyEventApply(SystemEventApplyMessage msg) {
		long serverTime = ServerTimeManager.getInstance().getServerTime();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(serverTime);
		int hours = c.get(Calendar.HOUR_OF_DAY);
		if (msg.getEvent().getIsAd() == 1 || msg.isPush() || (hours >= 7 && serverTime - lastEventApplyTime > 3600 * 1000)) {
			lastEventApplyTime = serverTime;
			String text = msg.getContent();
			Intent targetIntent = new Intent(context, EventInfoActivity.class);
			targetIntent.putExtra("event", Utils.json(msg.getEvent()));
			showNotification(targetIntent, null, text, "吃货说:", text, 50000, true);
		}
	}

	/**
	 * Same gate as notifyEventApply with a 1,200,000 ms (20-minute) gap. It shares id 50000 with
	 * event-apply and general notices, so they replace one another.
	 */
	private void notifyEventPairing(SystemEventPairingMessage msg) {
		long serverTime = ServerTimeManager.getInstance().getServerTime();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(serverTime);
		int hours = c.get(Calendar.HOUR_OF_DAY);
		if (msg.getEvent().getIsAd() == 1 || msg.isPush() || (hours >= 7 && serverTime - lastEventPairingTime > 1200 * 1000)) {
			lastEventPairingTime = serverTime;
			String text = msg.getContent();
			Intent targetIntent = new Intent(context, EventInfoActivity.class);
			targetIntent.putExtra("event", Utils.json(msg.getEvent()));
			showNotification(targetIntent, null, text, "吃货说:", text, 50000, true);
		}
	}

	/**
	 * Opens MainActivity with the custom action. Sound is off for the APPLY content type, while
	 * vibration still follows the ringer mode.
	 */
	private void notifySystem(SystemMessage systemMsgInfo) {
		Intent targetIntent = new Intent(context, MainActivity.class);
		targetIntent.setAction("android.intent.action.NOTIFY_MESSAGE_ACTION");
		boolean playSound = systemMsgInfo.getMessageContentType() != MessageContentType.APPLY;
		showNotification(targetIntent, null, systemMsgInfo.getContent(), "吃货说提醒：",
				systemMsgInfo.getContent(), 30000, playSound);
	}

	/**
	 * Passes the pair as JSON to MatchSuccessActivity and uses the paired user's avatar as the
	 * large icon; id 40000.
	 */
	private void notifyPaired(SystemPairedMessage systemMsgInfo) {
		String text = systemMsgInfo.getContent();
		Intent targetIntent = new Intent(context, MatchSuccessActivity.class);
		targetIntent.putExtra("pair", Utils.json(systemMsgInfo.getPair()));
		User user = systemMsgInfo.getPair().getPairedUser();
		showNotification(targetIntent, ImageLoaderUtils.getBitmap(ToolUtils.getAvatarUrl(user.getUid(), user.getAvatar())), text, "吃货说:", text,
				40000, true);
	}

	/**
	 * Same unread summary as notifyChat but over group history. Titles use the group title, the
	 * ticker uses the sender's name, and every group notice uses id 60000.
	 */
	private void notifyGroupChat(ChatMessage chatMsgInfo) {
		String title = null;
		String text = null;
		List<HisMessageInfo> chatInfos = messageDbOperator.getHisGroupChatMsgInfos();
		int unReadConversation = 0;
		int unReadCount = 0;
		Intent targetIntent = null;
		String ticket = null;
		ChatMessage lastChatMessage = null;
		for (int i = 0; i < chatInfos.size(); i++) {
			if (chatInfos.get(i).getUnReadCount() > 0) {
				unReadConversation += 1;
				lastChatMessage = (ChatMessage) chatInfos.get(i).getLastMessage();
				unReadCount += chatInfos.get(i).getUnReadCount();
			}
		}
		if (unReadConversation == 1) { // 一个群发来的
			if (unReadCount == 1) {
				title = lastChatMessage.getGroup().getTitle() + "：";
				text = lastChatMessage.getContent();
			} else if (unReadCount > 1) {
				title = "吃货说群聊：";
				text = lastChatMessage.getGroup().getTitle() + "发来" + unReadCount + "条消息";
			}
			targetIntent = new Intent(context, GroupChatActivity.class);
			targetIntent.putExtra("from", Utils.json(lastChatMessage.getGroup()));
		} else if (unReadConversation > 1) {
			title = "吃货说群聊：";
			text = unReadConversation + "个群发来" + unReadCount + "条消息";
			targetIntent = new Intent(context, MainActivity.class);
			targetIntent.setAction("android.intent.action.NOTIFY_MESSAGE_ACTION");
		} else {
			return;
		}
		switch (chatMsgInfo.getMessageContentType()) {
			case IMAGE:
				ticket = chatMsgInfo.getFromUser().getName() + "发来了一张图片";
				break;
			case VOICE:
				ticket = chatMsgInfo.getFromUser().getName() + "发来了一条语音";
				break;
			case MAP:
				ticket = chatMsgInfo.getFromUser().getName() + "分享了一个地理位置";
				break;
			default:
				ticket = chatMsgInfo.getFromUser().getName() + ":" + chatMsgInfo.getContent();
				break;
		}
		ChatUser chatUser = chatMsgInfo.getFromUser();
		showNotification(targetIntent, ImageLoaderUtils.getBitmap(ToolUtils.getAvatarUrl(chatUser.getUid(), chatUser.getAvatar())), ticket, title, text, 60000,
				true);
	}

	/**
	 * Generic notice that opens MainActivity; it uses id 50000 together with the event notices.
	 */
	private void notifyGeneral(XMessage msg) {
		String text = msg.getContent();
		Intent targetIntent = new Intent(context, MainActivity.class);
		showNotification(targetIntent, null, text, "吃货说:", text, 50000, true);
	}

	/**
	 * Rich-media chat notice that skips the unread summary and opens the sender's chat; id 30000
	 * is shared with system and rich-media group notices.
	 */
	private void notifyRichMediaChat(ChatMessage chatMsgInfo) {
		Intent targetIntent = new Intent(context, ChatActivity.class);
		targetIntent.putExtra("from", Utils.json(chatMsgInfo.getFromUser()));
		targetIntent.setAction("android.intent.action.NOTIFY_MESSAGE_ACTION");
		showNotification(targetIntent, null, chatMsgInfo.getContent(), "吃货说提醒：",
				chatMsgInfo.getContent(), 30000, true);
	}

	/**
	 * Used for COMMENT messages; id 20000.
	 */
	private void notifyPlain(XMessage msg) {
		String text = msg.getContent();
		Intent targetIntent = new Intent(context, MainActivity.class);
		showNotification(targetIntent, null, text, "吃货说:", text, 20000, true);
	}

	/**
	 * Opens the group chat for the message's group, with the same id and title as rich-media
	 * chats.
	 */
	private void notifyRichMediaGroupChat(ChatMessage chatMsgInfo) {
		Intent targetIntent = new Intent(context, GroupChatActivity.class);
		targetIntent.putExtra("from", Utils.json(chatMsgInfo.getGroup()));
		targetIntent.setAction("android.intent.action.NOTIFY_MESSAGE_ACTION");
		showNotification(targetIntent, null, chatMsgInfo.getContent(), "吃货说提醒：",
				chatMsgInfo.getContent(), 30000, true);
	}

	/**
	 * A null message or a message type other than SYSTEM, CHAT and GROUP_CHAT is ignored. Each
	 * cast relies on the content type matching the subclass; a mismatch throws ClassCastException.
	 */
	public void onMessage(XMessage msg) {
		if (msg != null) {
			if (msg.getMessageType() == MessageType.SYSTEM) {
				if (msg.getMessageContentType() == MessageContentType.PAIRED) {
					notifyPaired((SystemPairedMessage) msg);
				} else if (msg.getMessageContentType() == MessageContentType.PAIRING) {
					notifyGeneral(msg);
				} else if (msg.getMessageContentType() == MessageContentType.COMMENT) {
					notifyPlain(msg);
				} else if (msg.getMessageContentType() == MessageContentType.EVENT_PAIRING) {
					notifyEventPairing((SystemEventPairingMessage) msg);
				} else if (msg.getMessageContentType() == MessageContentType.EVENT_APPLY) {
					notifyEventApply((SystemEventApplyMessage) msg);
				} else if (msg.getMessageContentType() == MessageContentType.APPLY) {
					notifyApply((SystemApplyMessage) msg);
				} else {
					notifySystem((SystemMessage) msg);
				}
			} else if (msg.getMessageType() == MessageType.CHAT) {
				if (msg.getMessageContentType() == MessageContentType.RICHMEDIA) {
					notifyRichMediaChat((ChatMessage) msg);
				} else {
					notifyChat((ChatMessage) msg);
				}
			} else if (msg.getMessageType() == MessageType.GROUP_CHAT) {
				if (msg.getMessageContentType() == MessageContentType.RICHMEDIA) {
					notifyRichMediaGroupChat((ChatMessage) msg);
				} else {
					notifyGroupChat((ChatMessage) msg);
				}
			}
		}

	}

	/**
	 * Resets lastNotifyTime so the next notice may alert at once. The event timestamps are not
	 * reset, so their spacing still applies.
	 */
	public void cancelAll() {
		lastNotifyTime = 0;
		notificationManager.cancel(10000);
		notificationManager.cancel(30000);
		notificationManager.cancel(40000);
		notificationManager.cancel(50000);
		notificationManager.cancel(20000);
		notificationManager.cancel(60000);
		notificationManager.cancel(70000);
	}

}
