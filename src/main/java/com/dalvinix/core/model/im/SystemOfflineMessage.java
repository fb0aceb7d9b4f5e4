package com.dalvinix.core.model.im;

/**
 * 
 * 其他设备登录消息<br>
 * Adds nothing beyond the base extras.
 */
public class SystemOfflineMessage extends SystemMessage {

    public SystemOfflineMessage() {
        super();
        setMessageContentType(MessageContentType.OFFLINE);
    }

}
