/*
 * Group invitation system message of content type INVITE that carries the target chat group and an
 * accept flag, both kept in the extra-property map.
 */
package com.dalvinix.core.model.im;

import com.dalvinix.core.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class SystemInviteMessage extends SystemMessage {

    /** 被邀请进的群组 */
    protected ChatGroup chatGroup;

    /** 接受？拒绝 */
    protected boolean accept;

    public SystemInviteMessage() {
        super();
        setMessageContentType(MessageContentType.INVITE);
    }

    @Override
    public Map<String, String> getExtraProperty() {
        Map<String, String> extra = super.getExtraProperty();
        if (chatGroup != null)
            extra.put("chatGroup", Utils.json(chatGroup));
        // The flag is stored as plain "true" or "false" text rather than through the JSON helper,
        // and it is read back with Boolean.parseBoolean.
        extra.put("accept", String.valueOf(accept));
        return extra;
    }

    /**
     * Exposes chatGroup under the name group, while the map key is "chatGroup".
     */
    public ChatGroup getGroup() {
        return chatGroup;
    }

    public boolean isAccept() {
        return accept;
    }

    public void setAccept(boolean accept) {
        this.accept = accept;
    }

    @Override
    protected void setExtraProperty(HashMap<String, String> extraProperty) {
        super.setExtraProperty(extraProperty);
        String g = extraProperty.get("chatGroup");
        if (g != null)
            chatGroup = Utils.parse(g, ChatGroup.class);
        String a = extraProperty.get("accept");
        // Any text other than a case-insensitive "true" parses as false, e.g. "yes" gives false.
        if (a != null)
            accept = Boolean.parseBoolean(a);
    }

    public void setGroup(ChatGroup chatGroup) {
        this.chatGroup = chatGroup;
    }

}
