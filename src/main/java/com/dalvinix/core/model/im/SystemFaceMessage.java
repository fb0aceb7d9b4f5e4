/*
 * Photo system message of content type FACE whose avatar string travels in the extra-property map
 * under "avatar".
 */
package com.dalvinix.core.model.im;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 照片消息<br>
 * 
 */
public class SystemFaceMessage extends SystemMessage {

    /**
     * Starts empty rather than null, so the map gets a string value unless setAvatar was given
     * null.
     */
    private String avatar = "";

    public SystemFaceMessage() {
        super();
        setMessageContentType(MessageContentType.FACE);
    }

    public String getAvatar() {
        return avatar;
    }

    @Override
    public Map<String, String> getExtraProperty() {
        Map<String, String> extra = super.getExtraProperty();
        extra.put("avatar", avatar);
        return extra;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    protected void setExtraProperty(HashMap<String, String> extraProperty) {
        super.setExtraProperty(extraProperty);
        String a = extraProperty.get("avatar");
        // A missing key keeps the current avatar, which is empty on a new message.
        if (a != null) {
            avatar = a;
        }
    }

}
