// Stand-in for the Rong IM client (io.rong.imlib.model.Message): one message as the relay carries
// it (sender, conversation type, target, wire name of the content, content).
package io.rong.imlib.model;

/**
 * A sent or received message.
 */
public class Message {
    private final int messageId;
    private final String senderUserId;
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String objectName;
    private final MessageContent content;
    private final long sentTime;

    public Message(int messageId, String senderUserId, Conversation.ConversationType conversationType,
                   String targetId, String objectName, MessageContent content, long sentTime) {
        this.messageId = messageId;
        this.senderUserId = senderUserId;
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.objectName = objectName;
        this.content = content;
        this.sentTime = sentTime;
    }

    public int getMessageId() {
        return messageId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getObjectName() {
        return objectName;
    }

    public MessageContent getContent() {
        return content;
    }

    public long getSentTime() {
        return sentTime;
    }
}
