// Stand-in for the Rong IM client (io.rong.notification.PushNotificationMessage): the push
// notification a relay may hand to RongIMClient's push listener; the HTTP relay never pushes.
package io.rong.notification;

/**
 * A push notification: who it is from and the text to show.
 */
public class PushNotificationMessage {
    private final String senderId;
    private final String pushContent;

    public PushNotificationMessage(String senderId, String pushContent) {
        this.senderId = senderId;
        this.pushContent = pushContent;
    }

    @Override
    public String toString() {
        return "PushNotificationMessage{senderId=" + senderId + ", pushContent=" + pushContent + "}";
    }
}
