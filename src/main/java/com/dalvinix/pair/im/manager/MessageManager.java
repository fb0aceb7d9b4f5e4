/*
 * Routes incoming IM messages from the Rong long connection into the local message store, and
 * sends outgoing chat messages through the same client. Incoming messages pass through these steps
 * in order: receiveMessage, then isSupport, then isSave, then doUpdate, then dowithMessage. isSave
 * refreshes pair data and writes prompt messages for paired messages. doUpdate may hand the
 * message to an update task instead. dowithMessage marks the message read or unread by whether its
 * screen is visible, saves it (file messages are first prepared in the background), then notifies
 * and posts bus events. Outgoing messages are saved or updated with SENDING status, uploaded first
 * when they carry a file, then sent; callbacks write the final send status back to the database.
 */
package com.dalvinix.pair.im.manager;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.text.TextUtils;

import com.android.http.RequestManager;
import com.thin.downloadmanager.DownloadRequest;
import com.dalvinix.core.model.common.Pair;
import com.dalvinix.core.model.im.ChatFileMessage;
import com.dalvinix.core.model.im.ChatImageMessage;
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
import com.dalvinix.core.model.im.SystemPairedMessage;
import com.dalvinix.core.model.im.XMessage;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.AppPaths;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.db.MessageDBOperator;
import com.dalvinix.pair.im.MessageWrapper;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.request.RequestQueueHolder;
import com.dalvinix.pair.request.api.LogRequest;
import com.dalvinix.pair.request.async.EventUpdateTask;
import com.dalvinix.pair.request.async.FileUploadManager;
import com.dalvinix.pair.request.async.GroupUpdateTask;
import com.dalvinix.pair.request.async.PairUpdateTask;
import com.dalvinix.pair.request.async.ProcessUploadListener;
import com.dalvinix.pair.request.async.UserUpdateTask;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.activity.BaseActivity;
import com.dalvinix.pair.ui.activity.ChatActivity;
import com.dalvinix.pair.ui.activity.GroupChatActivity;
import com.dalvinix.pair.ui.fragment.DoMatchFragment;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.util.List;

public class MessageManager {

    private Context mContext;
    /**
     * Created on the first getInstance call with the application instance as its context; later
     * calls return the same object.
     */
    private static MessageManager mMessageManager = null;
    private static final String TAG = "MessageManager";

    private MessageManager(Context context) {
        this.mContext = context;
    }

    public static MessageManager getInstance() {
        if (mMessageManager == null) {
            mMessageManager = new MessageManager(SysApplication.getInstance());
        }
        return mMessageManager;
    }

    /**
     * Acts only on system messages with the two event content types, posting one bus action per
     * type; every other message passes through with no effect. dowithMessage calls it last, after
     * the save or background file handling has started.
     */
    private void updateCacheByMessage(XMessage message) {
        if (message.getMessageType() == MessageType.SYSTEM) {
            if (message.getMessageContentType() == MessageContentType.EVENT_APPLY) {
                EventBus.getDefault().post(new MessageEvent("android.intent.action.EVENT_APPLY_ACTION"));
            } else if (message.getMessageContentType() == MessageContentType.EVENT_PAIRING) {
                EventBus.getDefault().post(new MessageEvent("android.intent.action.EVENT_PAIRING_ACTION"));
            }
        }
    }

    /**
     * Returns true only when the top activity is a visible BaseActivity showing this message's
     * conversation. A private chat must come from the open ChatActivity's user. A group chat or
     * group apply must match the open GroupChatActivity's group id. A paired message is matched by
     * DoMatchFragment.isTop, given whether the pair has a wish. Each match also calls doVibrator,
     * so this check has side effects. The result decides read status and whether a notification is
     * raised.
     */
    private boolean isActivityVisble(XMessage o) {
        boolean activityCreated = false;
        Activity activity = SysApplication.getInstance().getTopActivity();
        if (activity != null && activity instanceof BaseActivity) {
            if (((BaseActivity) activity).isVisible()) {
                if (o.getMessageType() == MessageType.CHAT) {
                    if (activity instanceof ChatActivity) {
                        String chatWithId = ((ChatActivity) activity).getChatUserId();
                        if (chatWithId.equals(o.getFromUser().getUid())) {
                            doVibrator();
                            activityCreated = true;
                        }
                    }
                } else if (o.getMessageType() == MessageType.GROUP_CHAT) {
                    // GROUP_CHAT messages must be ChatMessage instances, or this cast throws
                    // ClassCastException.
                    ChatMessage message = (ChatMessage) o;
                    if (activity instanceof GroupChatActivity) {
                        String groupId = ((GroupChatActivity) activity).getChatGroupId();
                        if (groupId.equals(message.getGroup().getGroupId())) {
                            doVibrator();
                            activityCreated = true;
                        }
                    }
                } else if (o.getMessageContentType() == MessageContentType.PAIRED) {
                    // Unlike the other branches, this test does not look at the top activity's
                    // type, only at the visible BaseActivity check above and the fragment's own
                    // answer.
                    if (DoMatchFragment.isTop(((SystemPairedMessage) o).getPair().getWish() != null)) {
                        doVibrator();
                        activityCreated = true;
                    }
                } else if (o.getMessageContentType() == MessageContentType.APPLY) {
                    // Only reached for non-chat messages; isSupport lets APPLY through only as a
                    // SYSTEM message, which isSave has already checked has a group.
                    SystemApplyMessage message = (SystemApplyMessage) o;
                    if (activity instanceof GroupChatActivity) {
                        String groupId = ((GroupChatActivity) activity).getChatGroupId();
                        if (groupId.equals(message.getGroup().getGroupId())) {
                            doVibrator();
                            activityCreated = true;
                        }
                    }
                }
            }
        }
        return activityCreated;
    }

    /**
     * Posts a NEW_MESSAGE bus event and vibrates unless the ringer is silent. Vibrate and normal
     * modes both enable it, and a mode outside the three cases leaves vibrate false.
     */
    private void doVibrator() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        boolean vibrate = false;
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_VIBRATE:
                vibrate = true;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                vibrate = true;
                break;
            case AudioManager.RINGER_MODE_SILENT:
                vibrate = false;
                break;
        }
        if (vibrate) {
            EventBus.getDefault().post(new MessageEvent("android.intent.action.NEW_MESSAGE"));
            Vibrator vibrator = (Vibrator) mContext
                    .getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrator pattern values alternate off and on durations in milliseconds, starting
            // with a delay. Here that is wait 300, buzz 100, wait 300, buzz 100. Repeat index -1
            // plays the pattern once.
            vibrator.vibrate(new long[]{300, 100, 300, 100},
                    -1);
        }
    }

    /**
     * Gate for system notifications on messages the user is not viewing: all private and group
     * chat messages, plus the listed system content types. Supported types missing here, such as
     * FANS, FACE or CHANNEL_UPDATE, are still saved but raise no notification.
     */
    private boolean isNotify(XMessage o) {
        if (o.getMessageType() == MessageType.CHAT
                || o.getMessageType() == MessageType.GROUP_CHAT
                || o.getMessageContentType() == MessageContentType.PAIRED
                || o.getMessageContentType() == MessageContentType.APPLY
                || o.getMessageContentType() == MessageContentType.PRAISE
                || o.getMessageContentType() == MessageContentType.PAIRING
                || o.getMessageContentType() == MessageContentType.COMMENT
                || o.getMessageContentType() == MessageContentType.EVENT_APPLY
                || o.getMessageContentType() == MessageContentType.EVENT_PAIRING
                || o.getMessageContentType() == MessageContentType.CHANNEL_FOLLOW
                || o.getMessageContentType() == MessageContentType.USER_FOLLOW) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断消息是否需要保存；配对消息会刷新配对数据并写入提示消息
     */
    private boolean isSave(XMessage message) {
        // A paired message is kept only when its pair has exactly one of a wish or an event. A
        // null pair, both or neither drops it before any side effect.
        if (message.getMessageContentType() == MessageContentType.PAIRED) {
            Pair pair = ((SystemPairedMessage) message).getPair();
            if (pair == null
                    || (pair.getWish() == null && pair.getEvent() == null)
                    || (pair.getWish() != null && pair.getEvent() != null)) {
                return false;
            }
            // initPair must run with the current user's id before getPairedUser is read; if no
            // paired user results, the message is dropped.
            pair.initPair(AppCache.instance().getCurUser().getUid());
            if (pair.getPairedUser() == null) {
                return false;
            }
            boolean isWishPaired = pair.getWish() != null;
            // A wish pair refreshes pair data as a whole, while an event pair refreshes that one
            // event by its id and source, with the paired-event action.
            if (isWishPaired) {
                PairUpdateTask.newInstance().update();
            } else {
                EventUpdateTask.newInstance("android.intent.action.UPDATE_EVENT_PAIRED_ACTION")
                        .update(pair.getEvent().getId(), pair.getEvent().getSource());
            }
            // isDel 1 means the other side quit. Stored paired messages for that user and pair id
            // are deleted, a QUIT_PAIR prompt is written (the event variant quotes the event
            // title), and the message itself is not saved. isDel 0 writes a JOIN_PAIR prompt
            // naming the paired user and keeps the message. Any other value drops it with no
            // prompt.
            if (pair.getIsDel() == 1) {
                String quitText = isWishPaired ? "Ta取消了周末与你的约定，聊天依然可以继续" : "Ta取消了与你一起参加\"" + pair.getEvent().getTitle() + "\"的约定，聊天依然可以继续";
                MessageDBOperator.getInstance().delUserPairedMsg(pair.getPairedUser().getUid(), pair.getId(), false);
                MessageDBOperator.getInstance().createPromptMessage(
                        pair.getPairedUser(),
                        AppCache.instance().getCurUser(),
                        message.getSendTime(),
                        MessagePromptType.QUIT_PAIR, quitText);
                return false;
            } else if (pair.getIsDel() == 0) {
                MessageDBOperator.getInstance().createPromptMessage(
                        pair.getPairedUser(),
                        AppCache.instance().getCurUser(),
                        message.getSendTime(),
                        MessagePromptType.JOIN_PAIR, "你与" + pair.getPairedUser().getName() + "都选择了对方");
                return true;
            }
            return false;
        } else if (message.getMessageType() == MessageType.CHAT) {
            // Private chats from a user AppCache reports as blocked are not stored.
            return !AppCache.instance().isBlock(message.getFromUser().getUid());
        } else if (message.getMessageContentType() == MessageContentType.APPLY) {
            SystemApplyMessage msg = (SystemApplyMessage) message;
            // A group apply message is stored only when it carries both a group and a simple user;
            // the visibility check and later screens read its group.
            return (msg.getGroup() == null || msg.getSimpleUser() == null) ? false : true;
        }
        return true;
    }

    /**
     * 判断系统支持消息类型
     */
    private boolean isSupport(XMessage message) {
        // Whitelist checked by message type first, then content type. A message type other than
        // CHAT, GROUP_CHAT or SYSTEM is always rejected. The same content type can pass under one
        // message type and fail under another, e.g. TEXT passes for CHAT but not for SYSTEM.
        MessageType messageType = message.getMessageType();
        MessageContentType messageContentType = message.getMessageContentType();
        if (messageType == MessageType.CHAT || messageType == MessageType.GROUP_CHAT) {
            if (messageContentType == MessageContentType.TEXT
                    || messageContentType == MessageContentType.IMAGE
                    || messageContentType == MessageContentType.MAP
                    || messageContentType == MessageContentType.VOICE
                    || messageContentType == MessageContentType.PROMPT
                    || messageContentType == MessageContentType.RICHMEDIA
                    || messageContentType == MessageContentType.FEEDBACK
                    || messageContentType == MessageContentType.LAUNCH
                ) {
                return true;
            } else {
                return false;
            }
        } else if (messageType == MessageType.SYSTEM) {
            if (messageContentType == MessageContentType.PAIRED
                    || messageContentType == MessageContentType.FANS
                    || messageContentType == MessageContentType.FACE
                    || messageContentType == MessageContentType.APPLY
                    || messageContentType == MessageContentType.PRAISE
                    || messageContentType == MessageContentType.PAIRING
                    || messageContentType == MessageContentType.COMMENT
                    || messageContentType == MessageContentType.EVENT_APPLY
                    || messageContentType == MessageContentType.EVENT_PAIRING
                    || messageContentType == MessageContentType.CHANNEL_UPDATE
                    || messageContentType == MessageContentType.CHANNEL_FOLLOW
                    || messageContentType == MessageContentType.USER_FOLLOW) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 保存消息到数据库
     */
    public void dowithMessage(XMessage o) {
        // Visibility is decided before saving, and doing so may vibrate the device.
        boolean activityVisible = isActivityVisble(o);
        if (activityVisible) {
            o.setMessageStatus(MessageStatus.READ);
        } else {
            o.setMessageStatus(MessageStatus.UNREAD);
        }
        // Every incoming message is addressed to the current user before storage, whatever toUser
        // it carried.
        o.setToUser(new ChatUser(AppCache.instance().getCurUser()));
        if (o instanceof ChatMessage) {
            ((ChatMessage) o).setSendStatus(MessageSendStatus.SEND_SUCCESSFUL);
        }

        // File messages are saved later on a background path, so their notification is delayed,
        // and isNotify is not consulted there. Other messages are saved now and notified only when
        // saveMessage returns non-null, the screen is not showing them, and isNotify accepts the
        // type.
        if (o.getMessageContentType().isFileMessage()) {
            ChatFileMessage message = (ChatFileMessage) o;
            reciveFileMessage(message, activityVisible);
        } else {
            XMessage message = MessageDBOperator.getInstance().saveMessage(o);
            if (message != null && !activityVisible && isNotify(o)) {
                MessageNotifier.getInstance().onMessage(message);
            }
        }
        // Event bus actions are posted whether or not the save produced a row.
        updateCacheByMessage(o);
    }

    /**
     * 本地缺少发送者或活动数据时先发起更新任务，此时返回 true
     */
    private boolean doUpdate(XMessage message) {
        // Returns true when an update task has been given the message; receiveMessage then skips
        // dowithMessage. A private chat from a sender missing from AppCache starts UserUpdateTask.
        // A paired message with an event starts an EventUpdateTask built with the message itself.
        // The group prompt branches below take no action.
        boolean isNotifyChange = false;
        String userId = null;
        String pairId = null;
        if (message.getMessageType() == MessageType.CHAT) {
            userId = message.getFromUser().getUid();
            // Keeps userId only when the sender is not cached; a cached sender resets it to null,
            // so no user update runs.
            userId = AppCache.instance().getUserById(userId) != null ? null : userId;
        } else if (message.getMessageContentType() == MessageContentType.PAIRED) {
            Pair pair = ((SystemPairedMessage) message).getPair();
            // Paired messages reach here after isSave, which already started a plain
            // EventUpdateTask for event pairs; this one is built with the message.
            isNotifyChange = pair != null && pair.getEvent() != null;
            if (isNotifyChange) {
                EventUpdateTask.newInstance(message).update(pair.getEvent().getId(), pair.getEvent().getSource());
            }
        } else if (message.getMessageType() == MessageType.GROUP_CHAT
                && message.getMessageContentType() == MessageContentType.PROMPT) {
            ChatPromptMessage msg = (ChatPromptMessage) message;
            if (msg.getPromptType() == MessagePromptType.DELETE_FORUM) {
            } else if (msg.getPromptType() == MessagePromptType.JOIN_FORUM) {
            } else if (msg.getPromptType() == MessagePromptType.QUIT_FORUM) {
            }
        }

        if (userId != null) {
            UserUpdateTask.newInstance(message).update(userId);
            isNotifyChange = true;
        } else if (pairId != null) {
            GroupUpdateTask.newInstance(message).update(pairId);
            isNotifyChange = true;
        }
        return isNotifyChange;
    }

    /**
     * im 长连接收到消息
     */
    public void receiveMessage(XMessage message) {
        // The order matters. isSupport guards the casts made by later steps. isSave runs pair side
        // effects even when doUpdate then takes the message. dowithMessage runs only when no
        // update task took it. A null message is only logged.
        Logger.debug(TAG, "receiveMessage message");
        if (message != null) {
            boolean isSupport = isSupport(message);
            if (isSupport) {
                if (isSave(message)) {
                    if (!doUpdate(message)) {
                        dowithMessage(message);
                    }
                }
            }
        } else {
            Logger.info(TAG, " receiveMessage : message is null");
        }
    }

    /**
     * Resets status to SENDING with fresh server time and persists that before dispatching, so the
     * stored row shows sending while the upload or send runs. File messages are uploaded again
     * from their local path.
     */
    public void resend(final ChatMessage o) {
        o.setSendStatus(MessageSendStatus.SENDING);
        o.setSendTime(ServerTimeManager.getInstance().getCurrentTime());
        MessageDBOperator.getInstance().updateMessage(o);

        MessageContentType messageContentType = o.getMessageContentType();
        Logger.debug(TAG, "resend message");
        if (messageContentType.isFileMessage()) {
            sendFileMessage((ChatFileMessage) o);
        } else {
            sendTextMessage(o);
        }

    }

    private void sendTextMessage(final ChatMessage message) {
        sendMessage(message);
    }

    /**
     * Uploads the local file in the background with upload type 2. A non-empty server file name
     * leads to sendMessage. An empty result, an upload failure or an exception while handling the
     * result marks SEND_FAILED and persists it. Exceptions thrown while starting the upload are
     * only printed, leaving the status as it was.
     */
    private void sendFileMessage(final ChatFileMessage message) {
        Logger.debug(TAG, "sendFileMessage");
        try {
            FileUploadManager.getInstance().listener(
                    new ProcessUploadListener() {

                        @Override
                        public void progress(String action, int total,
                                             int percent) {
                        }

                        // For images, the file is first compressed into a sibling whose name swaps
                        // ".jpg" for "_s.jpg" (e.g. chat/a.jpg becomes chat/a_s.jpg), and the
                        // message's local path is switched to it. The returned array is read as
                        // height at index 0 and width at index 1.
                        public void handleComplete(String result) {
                            Logger.info("complete  " + result);
                            if (!TextUtils.isEmpty(result)) {
                                try {
                                    String oldPath = message.getLocalPath();
                                    String newPath = "";
                                    int[] widthAndHeight = null;
                                    if (message.getMessageContentType() == MessageContentType.IMAGE) {
                                        newPath = oldPath.replace(".jpg", "_s.jpg");
                                        widthAndHeight = ToolUtils.compressImage(oldPath, newPath, 100);
                                    }
                                    // The server file name is set before sendMessage serializes
                                    // the message, so the recipient receives it in the JSON.
                                    message.setServerFileName(result);
                                    if (message instanceof ChatImageMessage) {
                                        ChatImageMessage imageMessage = (ChatImageMessage) message;
                                        imageMessage.setLocalPath(newPath);
                                        imageMessage.setHeight(widthAndHeight[0]);
                                        imageMessage.setWidth(widthAndHeight[1]);
                                    }
                                    Logger.info(TAG,
                                            "sendFileMessage  " + newPath + "  " + oldPath);
                                    sendMessage(message);
                                } catch (Exception e) {
                                    message.setSendStatus(MessageSendStatus.SEND_FAILED);
                                    Logger.info(TAG, "sendFileMessage Exception = " + e.getMessage());
                                }
                            } else {
                                message.setSendStatus(MessageSendStatus.SEND_FAILED);
                            }
                            // Persists the message as it stands after this branch; on the success
                            // path sendMessage's callback writes the final send status separately.
                            MessageDBOperator.getInstance().updateMessage(message);
                        }

                        @Override
                        public void complete(Object result) {
                            handleComplete((String) result);
                        }

                        @Override
                        public void failure(String action) {
                            message.setSendStatus(MessageSendStatus.SEND_FAILED);
                            MessageDBOperator.getInstance().updateMessage(message);
                        }
                    }).builder(
                            new FileUploadManager.Builder().context(mContext)
                                    .message(message)
                                    .path(message.getLocalPath()).uploadType(2)
                                    .build()).uploadBackground();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes the whole ChatMessage to JSON inside a MessageWrapper, the type registered on
     * connect, so the receiving side can parse it back by content type. Group chats target the
     * group id as a GROUP conversation, and everything else targets the to-user's uid as PRIVATE.
     * With no client yet, the message fails at once with SEND_FAILED.
     */
    private void sendMessage(final ChatMessage message) {
        String rongContent = Utils.json(message);
        MessageWrapper content = new MessageWrapper(rongContent);
        String targetId;
        Conversation.ConversationType conversationType;
        if (RongConnectManager.getInstance().client != null) {
            if (message.getMessageType() == MessageType.GROUP_CHAT) {
                targetId = message.getGroup().getGroupId();
                conversationType = Conversation.ConversationType.GROUP;
            } else {
                targetId = message.getToUser().getUid();
                conversationType = Conversation.ConversationType.PRIVATE;
            }
            RongConnectManager.getInstance().client.sendMessage(
                    conversationType, targetId, content, null, null,
                    new RongIMClient.SendMessageCallback() {

                        @Override
                        public void onSuccess(Integer integer) {
                            handleSuccess(integer);
                        }

                        void handleSuccess(Integer integer) {
                            message.setSendStatus(MessageSendStatus.SEND_SUCCESSFUL);
                            MessageDBOperator.getInstance().updateMessage(message);
                        }

                        @Override
                        public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                            message.setSendStatus(MessageSendStatus.SEND_FAILED);
                            MessageDBOperator.getInstance().updateMessage(message);
                            Logger.info("sendMessage onError " + integer + "   " + errorCode);
                        }
                    });
        } else {
            message.setSendStatus(MessageSendStatus.SEND_FAILED);
            MessageDBOperator.getInstance().updateMessage(message);
        }
    }

    /**
     * Looks up messages sent to this chat partner as private chats, passing 0 and 6 to the query.
     * When more than five come back it returns. Otherwise it posts the message JSON to LogRequest
     * and ignores every callback.
     */
    public void messageLogger(final ChatMessage message) {
        String chatWith = message.getToUser().getUid();
        MessageType messageType = MessageType.CHAT;
        String currentUser = AppCache.instance().getCurUser().getUid();
        List<XMessage> list = MessageDBOperator.getInstance().getSendMsgByChatWith(chatWith, messageType, currentUser, 0, 6);
        if (list != null && list.size() > 5) {
            return;
        }
        LogRequest.getInstance().logMessage(Utils.json(message), new RequestManager.RequestListener() {
            @Override
            public void onRequest() {

            }

            @Override
            public void onSuccess(Object data, String action, int tag, Class clazz) {
            }

            @Override
            public void onError(String errorString, String errorCode, int tag) {

            }
        });
    }

    /**
     * Stamps the message as read, sent by the current user at server time, with SENDING status. It
     * is saved before dispatch, and the generated id is copied back so later status updates hit
     * the same row. The returned saved copy reflects the moment of saving, not the send outcome;
     * logging runs right after dispatch starts.
     */
    public ChatMessage send(final ChatMessage message) {
        message.setMessageStatus(MessageStatus.READ);
        message.setFromUser(new ChatUser(AppCache.instance().getCurUser()));
        message.setSendTime(ServerTimeManager.getInstance().getCurrentTime());
        message.setSendStatus(MessageSendStatus.SENDING);

        MessageContentType messageContentType = message.getMessageContentType();
        ChatMessage saveMessage = (ChatMessage) MessageDBOperator.getInstance().saveMessage(message);
        message.setId(saveMessage.getId());
        Logger.debug(TAG, "send message");

        if (messageContentType.isFileMessage()) {
            sendFileMessage((ChatFileMessage) message);
        } else {
            sendTextMessage(message);
        }
        messageLogger(message);
        return saveMessage;
    }

    /**
     * Prepares a received file message off the main thread, then saves it and notifies in
     * onPostExecute. Voice messages get their download queued. Image messages are saved as they
     * are. Any other file type yields false and is never saved.
     */
    private void reciveFileMessage(final ChatFileMessage message, final boolean activityCreated) {
        Logger.debug(TAG, "reciveFileMessage");
        new AsyncTask<ChatFileMessage, Integer, Boolean>() {
            private ChatFileMessage fileMessage;

            @Override
            protected Boolean doInBackground(ChatFileMessage... params) {
                fileMessage = params[0];
                boolean flag = false;
                if (fileMessage instanceof ChatVoiceMessage) {
                    String newPath = ToolUtils.getChatVoiceUrl((ChatVoiceMessage) fileMessage);
                    String oldPath = AppPaths.audioDir;
                    // The local name is the last path segment of the remote voice URL; for
                    // example, a URL ending in /voice/abc.amr becomes the audio directory plus
                    // "abc.amr".
                    String ss[] = newPath.split(File.separator);
                    String lastName = ss[ss.length - 1];
                    String downloadTo = oldPath + lastName;
                    fileMessage.setLocalPath(downloadTo);
                    try {
                        DownloadRequest request = new DownloadRequest(Uri.parse(newPath))
                                .setDestinationURI(Uri.parse(downloadTo))
                                .setPriority(DownloadRequest.Priority.HIGH);
                        RequestQueueHolder.getInstance().getDownloadManager().add(request);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Set even when queuing the download threw. The message is therefore saved
                    // with its computed local path as soon as the download is queued, not when it
                    // finishes.
                    flag = true;
                } else if (fileMessage instanceof ChatImageMessage) {
                    flag = true;
                }
                return flag;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                    XMessage message2 = MessageDBOperator.getInstance().saveMessage(fileMessage);
                    if (message2 != null && !activityCreated) {
                        MessageNotifier.getInstance().onMessage(message2);
                    }
                }
            }
        }.execute(message);
    }
}
