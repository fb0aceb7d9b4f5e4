// Stand-in for the Rong IM client: the Relay through the API server's stand-in, at <pair.api.url>im/.
// "connect" trades the token for the user id and a session, "send" leaves a message on the server for
// its target (a user, or each member of a group) and "poll", called every POLL_MILLIS while connected,
// takes the messages kept there for this user. A newer connection of the same user (another phone)
// ends this one: the next poll reports it as kicked. While the server can't be reached the client is
// told the network is unavailable and polling goes on (as Rong reconnects), every RETRY_MILLIS.
package io.rong.imlib;

import android.util.Base64;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HTTP relay; one connection at a time, as RongIMClient keeps one. Answers carry a code: 0 done,
 * else (to connect) an incorrect token, NOT_CONNECTED (unknown session), KICKED (a newer session
 * of the same user) or NOT_IN_GROUP.
 */
public class HttpRelay implements Relay {
    static final int NOT_CONNECTED = 30001;
    static final int KICKED = 31010;
    static final int NOT_IN_GROUP = 22406;
    private static final long POLL_MILLIS = 250;
    private static final long RETRY_MILLIS = 1000;

    private final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "rong-send");
            thread.setDaemon(true);
            return thread;
        }
    });
    private volatile Connection current;

    /** One client's connection: its session once connected, polled until closed. */
    private class Connection implements Runnable {
        final String token;
        final RongIMClient client;
        volatile String session;
        volatile boolean closed;

        Connection(String token, RongIMClient client) {
            this.token = token;
            this.client = client;
        }

        @Override
        public void run() {
            try {
                JSONObject answer = post("connect", "token", token);
                if (answer.getInt("code") != 0) {
                    client.onConnected(null);
                    return;
                }
                session = answer.getJSONArray("data").getJSONObject(0).getString("session");
                client.onConnected(answer.getJSONArray("data").getJSONObject(0).getString("userId"));
                boolean reachable = true;
                while (!closed) {
                    try {
                        answer = post("poll", "session", session);
                    } catch (IOException e) {
                        if (reachable) {
                            reachable = false;
                            client.onStatusChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
                        }
                        Thread.sleep(RETRY_MILLIS);
                        continue;
                    }
                    if (!reachable) {
                        reachable = true;
                        client.onStatusChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
                    }
                    int code = answer.getInt("code");
                    if (code != 0) {
                        closed = true;
                        client.onStatusChanged(code == KICKED ? RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT
                                : RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
                        return;
                    }
                    JSONArray messages = answer.getJSONArray("data");
                    for (int i = 0; i < messages.length() && !closed; i++) {
                        JSONObject m = messages.getJSONObject(i);
                        client.onReceived(new Message(m.getInt("messageId"), m.getString("senderUserId"),
                                Conversation.ConversationType.valueOf(m.getString("conversationType")), m.getString("targetId"),
                                m.getString("objectName"), null, m.getLong("sentTime")),
                                Base64.decode(m.getString("content"), Base64.NO_WRAP));
                    }
                    Thread.sleep(POLL_MILLIS);
                }
            } catch (IOException | JSONException e) {
                // 连接时连不上替身服务器 (或回复不对): 网络不可用, 这条连接结束
                closed = true;
                client.onStatusChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
            } catch (InterruptedException e) {
                closed = true;
            }
        }
    }

    @Override
    public void connect(String token, RongIMClient client) {
        Connection connection = new Connection(token, client);
        current = connection;
        Thread thread = new Thread(connection, "rong-poll");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void disconnect(RongIMClient client) {
        Connection connection = current;
        if (connection != null && connection.client == client) {
            connection.closed = true;
        }
    }

    @Override
    public void send(final Message message, final RongIMClient.SendMessageCallback callback) {
        final Connection connection = current;
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject answer = post("send", "session", connection == null ? "" : connection.session,
                            "conversationType", message.getConversationType().name(), "targetId", message.getTargetId(),
                            "objectName", message.getObjectName(),
                            "content", Base64.encodeToString(message.getContent().encode(), Base64.NO_WRAP));
                    int code = answer.getInt("code");
                    if (code == 0) {
                        callback.onSuccess(message.getMessageId());
                    } else {
                        callback.onError(message.getMessageId(), code == NOT_IN_GROUP ? RongIMClient.ErrorCode.NOT_IN_GROUP
                                : RongIMClient.ErrorCode.NOT_CONNECTED);
                    }
                } catch (IOException | JSONException e) {
                    callback.onError(message.getMessageId(), RongIMClient.ErrorCode.NETWORK_UNAVAILABLE);
                }
            }
        });
    }

    /** POSTs the form (name, value, ...) to <pair.api.url>im/<action> and reads the JSON answer. */
    private static JSONObject post(String action, String... form) throws IOException, JSONException {
        String base = System.getProperty("pair.api.url");
        if (base == null) {
            throw new IOException("pair.api.url is not set");
        }
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=')
                    .append(URLEncoder.encode(form[i + 1] == null ? "" : form[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(base + "im/" + action).openConnection();
        try {
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(bytes.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }
}
