package com.dalvinix.core.model.im;

/**
 * 
 * 未绑定联系人消息<br>
 * Adds nothing beyond the base extras.
 */
public class SystemUnbindMessage extends SystemMessage {

    public SystemUnbindMessage() {
        super();
        setMessageContentType(MessageContentType.UNBINDED);
    }

}
