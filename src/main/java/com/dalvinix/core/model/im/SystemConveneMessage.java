/*
 * System message whose content type is set to CONVENE on construction, with no extra fields.
 */
package com.dalvinix.core.model.im;

/**
 * 服务器召集消息<br>
 * 
 */
public class SystemConveneMessage extends SystemMessage {

    public SystemConveneMessage() {
        super();
        setMessageContentType(MessageContentType.CONVENE);
    }

}
