/*
 * Holds one row of a message history list: a message type and content type, the last message, an
 * unread count, a grouping key and apply data. Rows sort newest first by the last message's send
 * time. addLastMessage sets the last message and counts it when unread. setLastMessage can also
 * copy the message's types and rebuild the grouping key from it.
 */
package com.dalvinix.pair.model;

import com.dalvinix.core.model.im.MessageContentType;
import com.dalvinix.core.model.im.MessageStatus;
import com.dalvinix.core.model.im.MessageType;
import com.dalvinix.core.model.im.XMessage;
import com.dalvinix.pair.db.MessageDBOperator;

public class HisMessageInfo implements Comparable<HisMessageInfo> {
    /**
     * Row kinds stored in itemType through setItemType; nothing in this class reads them.
     */
    public static final int APPLY = 1;
    public static final int PAIR = 2;
    public static final int JOIN = 3;
    public static final int PAIRING = 4;
    public static final int CHANNEL_UPDATE = 5; // 频道信息
    public static final int FANS = 6;           // 粉丝列表
    private int itemType;
    private MessageType messageType;
    private MessageContentType messageContentType;
    private XMessage lastMessage;
    private int unReadCount;
    private String groupBy;
    private int applyCount;
    private boolean isManager;

    public HisMessageInfo() {
    }

    public HisMessageInfo(MessageType messageType, MessageContentType messageContentType) {
        this.messageType = messageType;
        this.messageContentType = messageContentType;
        // groupBy is built here only for SYSTEM messages; for other types it stays null until
        // setLastMessage runs with needUpdate true.
        if (messageType == MessageType.SYSTEM) {
            groupBy = MessageDBOperator.getGroupKey(messageContentType.getValue(), messageType);
        }
    }

    /**
     * lastMessage must be non-null. Calls add to unReadCount without resetting it, so three unread
     * messages added in turn leave it at 3.
     */
    public void addLastMessage(XMessage lastMessage, boolean needUpdate) {
        setLastMessage(lastMessage, needUpdate);
        MessageStatus mStatus = lastMessage.getMessageStatus();
        if (mStatus == MessageStatus.UNREAD) {
            this.unReadCount += 1;
        }
    }

    // 按最后一条消息时间倒序，无消息的排在后面
    @Override
    public int compareTo(HisMessageInfo arg0) {
        int flag = 0;
        if ((this.lastMessage == null) && (arg0.getLastMessage() == null)) {

        } else if ((this.lastMessage != null) && (arg0.getLastMessage() == null)) {
            flag = -1;
        } else if ((this.lastMessage == null) && (arg0.getLastMessage() != null)) {
            flag = 1;
        } else {
            // Both rows have a message here: send times 2000 and 1000 make the 2000 row return -1
            // and sort first, and equal times return 0.
            long time1 = this.lastMessage.getSendTime();
            long time2 = arg0.getLastMessage().getSendTime();
            if (this.lastMessage != null) {
                if (time1 < time2) {
                    flag = 1;
                } else if (time1 > time2) {
                    flag = -1;
                }
            }
        }

        return flag;
    }

    public int getApplyCount() {
        return applyCount;
    }

    public String getGroupBy() {
        return groupBy;
    }

    public int getItemType() {
        return itemType;
    }

    public XMessage getLastMessage() {
        return lastMessage;
    }

    public MessageContentType getMessageContentType() {
        return messageContentType;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public boolean isManager() {
        return isManager;
    }

    public void setApplyCount(int applyCount) {
        this.applyCount = applyCount;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * With needUpdate true the message must be non-null, and its types and group key replace the
     * row's own; with false only the message is stored.
     */
    public void setLastMessage(XMessage lastMessage, boolean needUpdate) {
        this.lastMessage = lastMessage;
        if (needUpdate) {
            this.messageType = lastMessage.getMessageType();
            this.messageContentType = lastMessage.getMessageContentType();
            this.groupBy = MessageDBOperator.getGroupKey(lastMessage);
        }
    }

    public void setManager(boolean isManager) {
        this.isManager = isManager;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }
}
