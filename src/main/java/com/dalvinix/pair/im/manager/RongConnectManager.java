/*
 * Holds the process-wide Rong IM client and feeds its incoming messages into MessageManager.
 * connect uses a given token, or fetches one through requestToken when the token is empty.
 * requestToken calls connect again once a non-empty token arrives, and a rejected token also
 * triggers a new request. After a successful connect the MessageWrapper type is registered and
 * connection status changes are posted to EventBus. registerListeners dereferences client, so it
 * needs connect to have set it first.
 */
package com.dalvinix.pair.im.manager;

import android.content.Context;

import com.android.http.RequestManager;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.im.MessageContentType;
import com.dalvinix.core.model.im.XMessage;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.im.MessageWrapper;
import com.dalvinix.pair.model.bean.IMTokenEntity;
import com.dalvinix.pair.model.bus.ConnectStateEvent;
import com.dalvinix.pair.request.api.ImTokenRequest;
import com.dalvinix.pair.tool.ToolUtils;

import de.greenrobot.event.EventBus;

import io.rong.imlib.AnnotationNotFoundException;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.notification.PushNotificationMessage;

public class RongConnectManager {
    private static RongConnectManager instance;

    public static RongConnectManager getInstance() {
        if (instance == null) {
            instance = new RongConnectManager();
        }
        return instance;
    }

    /**
     * IM 长连接
     */
    public io.rong.imlib.RongIMClient client;
    public Context context;

    public RongConnectManager setContext(Context context) {
        this.context = context;
        return this;
    }

    public void connect(String token) {
        // An empty token leads to a token request instead of a connection; the request's success
        // path calls connect again with the new token.
        if (ToolUtils.isEmpty(token)) {
            requestToken();
        } else {
            this.client = RongIMClient.connect(token,
                    new RongIMClient.ConnectCallback() {
                        @Override
                        public void onSuccess(String userId) {
                            handleConnected(userId);
                        }

                        // Registration and the status listener are set up only after a successful
                        // connect; an AnnotationNotFoundException is printed and leaves the status
                        // listener unset.
                        void handleConnected(String userId) {
                            try {
                                // register message type.
                                RongIMClient.registerMessageType(MessageWrapper.class);
                                // set connection and kick listener
                                client.setConnectionStatusListener(new ConnectStateListener());
                            } catch (AnnotationNotFoundException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onTokenIncorrect() {
                            Logger.info("--connect--onTokenIncorrect-------");
                            // A rejected token starts a fresh request, which reconnects through
                            // handleResult; each rejected token starts the cycle again.
                            requestToken();
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            // Other connection errors are only logged, with no retry here.
                            Logger.info("--connect--errorCode-------"
                                    + errorCode);
                        }
                    });
        }
    }

    public class ConnectStateListener implements RongIMClient.ConnectionStatusListener {

        @Override
        public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
            // Each status becomes a string code on EventBus: "0" network unavailable, "1"
            // disconnected, "2" connecting, "3" connected, "4" kicked by a login elsewhere. Any
            // other status posts nothing.
            switch (connectionStatus) {
                // 网络不可用
                case NETWORK_UNAVAILABLE:
                    EventBus.getDefault().post(new ConnectStateEvent("0"));
                    break;
                // 未连接
                case DISCONNECTED:
                    EventBus.getDefault().post(new ConnectStateEvent("1"));
                    break;
                // 连接中
                case CONNECTING:
                    EventBus.getDefault().post(new ConnectStateEvent("2"));
                    break;
                // 已连接
                case CONNECTED:
                    EventBus.getDefault().post(new ConnectStateEvent("3"));
                    break;
                // 异地登陆
                case KICKED_OFFLINE_BY_OTHER_CLIENT:
                    EventBus.getDefault().post(new ConnectStateEvent("4"));
                    break;
                default:
                    break;
            }
        }
    }

    public void registerListeners() {
        this.client.setOnReceiveMessageListener(receiveMessageListener);
        this.client.setOnReceivePushMessageListener(pushMessageListener);
    }

    /**
     * 请求融云 Token
     */
    public void requestToken() {
        // Needs a current user in AppCache; its name and avatar URL are sent with the request.
        final User user = AppCache.instance().getCurUser();
        ImTokenRequest.getInstance().getImToken(user.getName(), ToolUtils.getAvatarUrl(user.getUid(), user.getAvatar()), new RequestManager.RequestListener() {
            @Override
            public void onSuccess(Object data, String action, int tag, Class clazz) {
                handleResult((IMTokenEntity) data, action, tag, clazz);
            }

            // Reads the first entity's token. An empty token, or any exception such as a failed
            // cast or missing entry, leaves the client unconnected with only a stack trace.
            void handleResult(IMTokenEntity entity, String action, int tag, Class clazz) {
                try {
                    String token = entity.first().getToken();
                    if (!ToolUtils.isEmpty(token)) {
                        RongConnectManager.this.connect(token);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * IM 长连接收到消息
     */
    private RongIMClient.OnReceiveMessageListener receiveMessageListener = new RongIMClient.OnReceiveMessageListener() {

        @Override
        public boolean onReceived(Message message, int i) {
            Logger.info(message.getSenderUserId() + "  " + message.getContent());
            if (message.getContent() instanceof MessageWrapper) {
                MessageWrapper content = (MessageWrapper) message.getContent();
                // Parses the JSON twice, first as a generic XMessage to learn the content type,
                // then into the concrete subclass chosen by that type.
                MessageContentType messageContentType = Utils.parse(content.getContent(), XMessage.class).getMessageContentType();
                MessageManager.getInstance().receiveMessage(XMessage.parseFromGsonString(messageContentType, content.getContent()));
            }
            return false;
        }
    };

    private RongIMClient.OnReceivePushMessageListener pushMessageListener = new RongIMClient.OnReceivePushMessageListener() {
        @Override
        public boolean onReceivePushMessage(PushNotificationMessage pushNotificationMessage) {
            Logger.info(pushNotificationMessage.toString());
            return false;
        }
    };

}
