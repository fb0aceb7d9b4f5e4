/*
 * Follow system message of content type USER_FOLLOW; its extra-property overrides forward to the
 * parent unchanged and add no fields or keys.
 */
package com.dalvinix.core.model.im;

import java.util.HashMap;
import java.util.Map;

public class SystemUserFollowMessage extends SystemMessage {

    public SystemUserFollowMessage() {
        super();
        setMessageContentType(MessageContentType.USER_FOLLOW);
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
