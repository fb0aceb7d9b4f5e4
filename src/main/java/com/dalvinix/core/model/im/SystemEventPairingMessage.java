/*
 * Event pairing system message of content type EVENT_PAIRING. It keeps an event and a
 * recommendation flag, writing both to the extra-property map as JSON and reading them back.
 */
package com.dalvinix.core.model.im;

import com.dalvinix.core.model.common.Event;
import com.dalvinix.core.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class SystemEventPairingMessage extends SystemMessage {

    /** 是否是推荐的活动 */
    protected boolean isPush;

    /** 活动 */
    protected Event event;

    public SystemEventPairingMessage() {
        super();
        this.setMessageContentType(MessageContentType.EVENT_PAIRING);
    }

    public Event getEvent() {
        return event;
    }

    @Override
    public Map<String, String> getExtraProperty() {
        Map<String, String> extra = super.getExtraProperty();
        if (event != null)
            extra.put("event", Utils.json(event));
        // The flag is written even when false, whereas the event key appears only when an event is
        // set.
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
        // Each key is optional on read; a missing key leaves that field as it was.
        String e = extraProperty.get("event");
        if (e != null)
            event = Utils.parse(e, Event.class);

        String p = extraProperty.get("isPush");
        if (p != null)
            isPush = Utils.parse(p, Boolean.class);

    }

    public void setPush(boolean isPush) {
        this.isPush = isPush;
    }
}
