/*
 * System message of content type APPLY that carries a chat group and an applicant. It stores each
 * as a JSON string in the extra-property map and reads them back from there.
 */
package com.dalvinix.core.model.im;

import com.dalvinix.core.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class SystemApplyMessage extends SystemMessage {

    /**
     * The group the application concerns; set through setGroup or restored from the "group" key.
     */
    protected ChatGroup group;
    /** 申请人 */
    protected SimpleUser simpleUser;

    public SystemApplyMessage() {
        super();
        setMessageContentType(MessageContentType.APPLY);
    }

    @Override
    public Map<String, String> getExtraProperty() {
        Map<String, String> extra = super.getExtraProperty();
        // A null field is left out of the map rather than written as an entry.
        if (group != null)
            extra.put("group", Utils.json(group));
        if (simpleUser != null)
            extra.put("simpleUser", Utils.json(simpleUser));
        return extra;
    }

    public ChatGroup getGroup() {
        return group;
    }

    public SimpleUser getSimpleUser() {
        return simpleUser;
    }

    @Override
    protected void setExtraProperty(HashMap<String, String> extraProperty) {
        super.setExtraProperty(extraProperty);
        // An absent key leaves the current field value unchanged.
        String value = extraProperty.get("group");
        if (value != null)
            group = Utils.parse(value, ChatGroup.class);
        value = extraProperty.get("simpleUser");
        if (value != null)
            simpleUser = Utils.parse(value, SimpleUser.class);
    }

    public void setGroup(ChatGroup group) {
        this.group = group;
    }

}
