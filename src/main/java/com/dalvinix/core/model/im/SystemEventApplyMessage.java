/*
 * Event application system message of content type EVENT_APPLY. It serializes its event and
 * recommendation flag into the extra-property map and restores them from it.
 */
package com.dalvinix.core.model.im;

import com.dalvinix.core.model.common.Event;
import com.dalvinix.core.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 活动申请消息<br>
 * 
 */
public class SystemEventApplyMessage extends SystemMessage {

    /** 是否是推荐的事件 */
    protected boolean isPush;
    /** 事件 */
    protected Event event;

    public SystemEventApplyMessage() {
        super();
        setMessageContentType(MessageContentType.EVENT_APPLY);
    }

    public Event getEvent() {
        return event;
    }

    @Override
    public Map<String, String> getExtraProperty() {
        Map<String, String> extra = super.getExtraProperty();
        // A null event is omitted, while isPush is always written, so a round trip keeps the flag
        // even when it is false.
        if (event != null)
            extra.put("event", Utils.json(event));
        extra.put("isPush", Utils.json(isPush));
        return extra;
    }

    public boolean isPush() {
        return isPush;
    }

    public void setEvent(Event event) {
        this.event = event;

    }

    @Override
    protected void setExtraProperty(HashMap<String, String> extraProperty) {
        super.setExtraProperty(extraProperty);
        String e = extraProperty.get("event");
        if (e != null) {
            event = Utils.parse(e, Event.class);
        }

        // When "isPush" is absent, the field keeps its prior value, which is false on a newly
        // constructed message.
        String p = extraProperty.get("isPush");
        if (p != null) {
            isPush = Utils.parse(p, Boolean.class);
        }

    }

    public void setPush(boolean push) {
        this.isPush = push;
    }
}
