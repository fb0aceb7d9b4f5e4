/*
 * Praise system message of content type PRAISE; both extra-property overrides simply delegate to
 * the parent, so no keys of its own are written or read.
 */
package com.dalvinix.core.model.im;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 赞消息<br>
 */
public class SystemPraiseMessage extends SystemMessage {

    public SystemPraiseMessage() {
        super();
        setMessageContentType(MessageContentType.PRAISE);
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
