/*
 * Maps read and unread states to integer codes and resolves a status from either a code or a
 * constant name, returning null when nothing matches.
 */
package com.dalvinix.core.model.im;

import com.dalvinix.core.utils.Utils;

public enum MessageStatus {
    READ(0), UNREAD(1);

    public static MessageStatus fromName(String name) {
        for (MessageStatus t : values()) {
            if (t.name().equals(name)) {
                return t;
            }
        }
        return null;
    }

    public static MessageStatus fromValue(int value) {
        for (MessageStatus t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        return null;
    }

    /**
     * A numeric string is tried as a code first and then as a name, so "1" gives UNREAD and "7"
     * gives null.
     */
    public static MessageStatus parse(String input) {
        MessageStatus type = null;
        if (Utils.isNumeric(input))
            type = fromValue(Integer.parseInt(input));
        return type != null ? type : fromName(input);
    }

    int value;

    MessageStatus(int value) {
        this.value = value;
    }

    /**
     * Returns the code as decimal text, e.g. "0" for READ.
     */
    public String getValue() {
        return String.valueOf(value);
    }
}
