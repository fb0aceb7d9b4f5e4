package com.dalvinix.core.model.im;

/**
 * 
 * 系统升级消息<br>
 * Adds nothing beyond the base extras.
 */
public class SystemUpgradeMessage extends SystemMessage {

    public SystemUpgradeMessage() {
        super();
        setMessageContentType(MessageContentType.UPGRADE);
    }

}
