// Stand-in for the Rong IM client: not an SDK type but the seam between RongIMClient and whatever
// carries messages (HttpRelay: through the API server's stand-in).
package io.rong.imlib;

import io.rong.imlib.model.Message;

/**
 * Carries messages between connected clients. Calls may come from any thread and may answer
 * later; RongIMClient moves every answer to the main thread.
 */
public interface Relay {

    /**
     * Opens a connection for the token and answers with {@link RongIMClient#onConnected(String)}
     * (null when the token is not valid) or, when the relay cannot be reached,
     * {@link RongIMClient#onStatusChanged} with NETWORK_UNAVAILABLE.
     */
    void connect(String token, RongIMClient client);

    void disconnect(RongIMClient client);

    /**
     * Carries a message from a connected client; delivery to a receiver is
     * {@link RongIMClient#onReceived(Message, byte[])} on the receiver's client.
     */
    void send(Message message, RongIMClient.SendMessageCallback callback);
}
