/*
 * Comment system message of content type COMMENT; its extra-property overrides hand the map
 * straight to and from the parent without adding or reading any keys.
 */
package com.dalvinix.core.model.im;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 评论消息<br>
 * 
 */
public class SystemCommentMessage extends SystemMessage {

    public SystemCommentMessage() {
        super();
        setMessageContentType(MessageContentType.COMMENT);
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
