/*
 * Channel-update system message of content type CHANNEL_UPDATE; both extra-property overrides pass
 * straight through to the parent and add no keys of their own.
 */
package com.dalvinix.core.model.im;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 专区更新通知消息<br>
 * 
 */
public class SystemChannelUpdateMessage extends SystemMessage {

    public SystemChannelUpdateMessage() {
        super();
        setMessageContentType(MessageContentType.CHANNEL_UPDATE);
    }

    @Override
    public Map<String, String> getExtraProperty() {
        Map<String, String> extra = super.getExtraProperty();
        return extra;
    }

    @Override
    protected void setExtraProperty(HashMap<String, String> extraProperty) {
        super.setExtraProperty(extraProperty);
    }

}
