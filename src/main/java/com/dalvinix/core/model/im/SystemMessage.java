package com.dalvinix.core.model.im;

/**
 * Base of the notices the server sends (fans, apply, paired, comment...); the message type is
 * always SYSTEM and each subclass sets its content type.
 */
public class SystemMessage extends XMessage {

    public SystemMessage() {
        super();
        setMessageType(MessageType.SYSTEM);
    }

}
