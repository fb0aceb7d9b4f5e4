// Stand-in for the Rong IM client (io.rong.imlib.RongIMClient, the IMLib 2.x calls the app makes):
// connects a user by token, sends message contents to a user or a group and hands received
// messages to the receive listener. Messages travel through a Relay (HttpRelay, through the API
// server's stand-in). Every callback runs on the main thread.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.notification.PushNotificationMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One connection per process, as in the SDK: connecting again replaces the previous connection.
 * The listeners are process-wide (static), so they may be set before any connection exists.
 */
public class RongIMClient {
    private static final Relay sRelay = new HttpRelay();
    private static Handler sMainHandler;
    private static RongIMClient sCurrent;
    private static final Map<String, Class<? extends MessageContent>> sTypes = new HashMap<String, Class<? extends MessageContent>>();
    private static final AtomicInteger sMessageIds = new AtomicInteger();

    private static OnReceiveMessageListener sReceiveMessageListener;
    private static OnReceivePushMessageListener sReceivePushMessageListener;
    private static ConnectionStatusListener sConnectionStatusListener;

    private ConnectCallback connectCallback;
    private volatile String userId;

    private RongIMClient(ConnectCallback callback) {
        this.connectCallback = callback;
    }

    /** Nothing to set up: the relay needs no context. */
    public static void init(Context context) {
    }

    public static RongIMClient connect(String token, ConnectCallback callback) {
        RongIMClient client = new RongIMClient(callback);
        synchronized (RongIMClient.class) {
            if (sCurrent != null) {
                sRelay.disconnect(sCurrent);
            }
            sCurrent = client;
        }
        client.onStatusChanged(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        sRelay.connect(token, client);
        return client;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) throws AnnotationNotFoundException {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new AnnotationNotFoundException(type.getName() + " has no @MessageTag");
        }
        synchronized (sTypes) {
            sTypes.put(tag.value(), type);
        }
    }

    /**
     * Rebuilds a content from its wire name and bytes with the registered type's (byte[])
     * constructor; null when the type is not registered or cannot read the bytes.
     */
    private static MessageContent decode(String objectName, byte[] data) {
        Class<? extends MessageContent> type;
        synchronized (sTypes) {
            type = sTypes.get(objectName);
        }
        if (type == null) {
            return null;
        }
        try {
            return type.getConstructor(byte[].class).newInstance((Object) data);
        } catch (Exception e) {
            return null;
        }
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        sReceiveMessageListener = listener;
    }

    public static void setOnReceivePushMessageListener(OnReceivePushMessageListener listener) {
        sReceivePushMessageListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        sConnectionStatusListener = listener;
    }

    /**
     * pushContent and pushData are for offline push, which this stand-in does not do.
     */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, final SendMessageCallback callback) {
        final int messageId = sMessageIds.incrementAndGet();
        if (userId == null || this != sCurrent) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(messageId, ErrorCode.NOT_CONNECTED);
                    }
                }
            });
            return;
        }
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        Message message = new Message(messageId, userId, type, targetId, tag == null ? null : tag.value(), content,
                System.currentTimeMillis());
        sRelay.send(message, new SendMessageCallback() {
            @Override
            public void onSuccess(final Integer id) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(id);
                        }
                    }
                });
            }

            @Override
            public void onError(final Integer id, final ErrorCode errorCode) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onError(id, errorCode);
                        }
                    }
                });
            }
        });
    }

    /** Relay answer to connect: the user id, or null when the token is not valid. */
    public void onConnected(final String userId) {
        this.userId = userId;
        final ConnectCallback callback = connectCallback;
        connectCallback = null;
        // The callback goes first, so a status listener set in onSuccess hears CONNECTED.
        post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (userId != null) {
                    callback.onSuccess(userId);
                } else {
                    callback.onTokenIncorrect();
                }
            }
        });
        onStatusChanged(userId != null ? ConnectionStatusListener.ConnectionStatus.CONNECTED
                : ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    /**
     * Relay report of a state change. NETWORK_UNAVAILABLE while connecting fails the connect;
     * KICKED_OFFLINE_BY_OTHER_CLIENT ends the connection.
     */
    public void onStatusChanged(final ConnectionStatusListener.ConnectionStatus status) {
        if (status == ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
            userId = null;
        }
        final ConnectCallback callback = status == ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE ? connectCallback : null;
        if (callback != null) {
            connectCallback = null;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(ErrorCode.NETWORK_UNAVAILABLE);
                }
                if (sConnectionStatusListener != null && RongIMClient.this == sCurrent) {
                    sConnectionStatusListener.onChanged(status);
                }
            }
        });
    }

    /**
     * Relay delivery of a message to this client's user, its content still encoded (data): it is
     * rebuilt on the main thread, so after a registerMessageType made in the connect callback.
     */
    public void onReceived(final Message message, final byte[] data) {
        post(new Runnable() {
            @Override
            public void run() {
                if (sReceiveMessageListener != null && userId != null && RongIMClient.this == sCurrent) {
                    sReceiveMessageListener.onReceived(new Message(message.getMessageId(), message.getSenderUserId(),
                            message.getConversationType(), message.getTargetId(), message.getObjectName(),
                            decode(message.getObjectName(), data), message.getSentTime()), 0);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        synchronized (RongIMClient.class) {
            if (sMainHandler == null) {
                sMainHandler = new Handler(Looper.getMainLooper());
            }
        }
        sMainHandler.post(runnable);
    }

    public enum ErrorCode {
        /** sendMessage on a client that is not (or no longer) connected */
        NOT_CONNECTED,
        /** the relay cannot be reached */
        NETWORK_UNAVAILABLE,
        /** a group message from a user who is not a member of the group */
        NOT_IN_GROUP
    }

    public static abstract class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onTokenIncorrect();

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            NETWORK_UNAVAILABLE, DISCONNECTED, CONNECTING, CONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        /** left: how many more messages are waiting to be delivered */
        boolean onReceived(Message message, int left);
    }

    public interface OnReceivePushMessageListener {
        boolean onReceivePushMessage(PushNotificationMessage message);
    }
}
