/*
 * Assigns codes 0 to 3 to chat, group chat, system and receipt messages, and resolves a type from
 * a code or a constant name, giving null when neither matches.
 */
package com.dalvinix.core.model.im;

import com.dalvinix.core.utils.Utils;

public enum MessageType {
    CHAT(0), GROUP_CHAT(1), SYSTEM(2), RECEIPT(3);

    public static MessageType fromName(String name) {
        for (MessageType t : values()) {
            if (t.name().equals(name)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Codes are distinct, so at most one constant can match.
     */
    public static MessageType fromValue(int value) {
        for (MessageType t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        return null;
    }

    /**
     * "3" resolves by code to RECEIPT; a numeric string with no matching code falls back to name
     * lookup, which then fails, so "9" gives null.
     */
    public static MessageType parse(String input) {
        MessageType type = null;
        if (Utils.isNumeric(input))
            type = fromValue(Integer.parseInt(input));
        return type != null ? type : fromName(input);
    }

    private int value;

    MessageType(int value) {
        this.value = value;
    }

    public String getValue() {
        return String.valueOf(value);
    }
}
