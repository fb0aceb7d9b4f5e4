/*
 * Assigns codes 0 to 2 to forum, user and event pushes, and resolves a type from a code or a
 * constant name, returning null when neither matches.
 */
package com.dalvinix.core.model.im;

import com.dalvinix.core.utils.Utils;

public enum PushType {
    FORUM(0), USER(1), EVENT(2);

    public static PushType fromName(String name) {
        for (PushType t : values()) {
            if (t.name().equals(name)) {
                return t;
            }
        }
        return null;
    }

    public static PushType fromValue(int value) {
        for (PushType t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        return null;
    }

    /**
     * A numeric string is tried as a code before being tried as a name, so "2" gives EVENT.
     */
    public static PushType parse(String input) {
        PushType type = null;
        if (Utils.isNumeric(input))
            type = fromValue(Integer.parseInt(input));
        return type != null ? type : fromName(input);
    }

    private int value;

    PushType(int value) {
        this.value = value;
    }

    public String getValue() {
        return String.valueOf(value);
    }
}
