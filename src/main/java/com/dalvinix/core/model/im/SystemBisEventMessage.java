/*
 * System message tagged with content type BISEVENT, with no payload of its own.
 */
package com.dalvinix.core.model.im;

public class SystemBisEventMessage extends SystemMessage {

    public SystemBisEventMessage() {
        setMessageContentType(MessageContentType.BISEVENT);
    }

}
