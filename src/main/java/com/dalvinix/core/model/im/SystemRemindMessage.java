package com.dalvinix.core.model.im;

/**
 * 
 * 智能提醒消息<br>
 * Adds nothing beyond the base extras.
 */
public class SystemRemindMessage extends SystemMessage {

    public SystemRemindMessage() {
        super();
        setMessageContentType(MessageContentType.REMIND);
    }

}
