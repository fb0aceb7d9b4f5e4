package com.dalvinix.core.model.im;

/**
 * 
 * 关注消息<br>
 * Adds nothing beyond the base extras.
 */
public class SystemFansMessage extends SystemMessage {

    public SystemFansMessage() {
        super();
        setMessageContentType(MessageContentType.FANS);
    }

}
