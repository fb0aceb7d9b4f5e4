/*
 * Maps message group codes "100" to "103" to constants with a Chinese description. valuesOf
 * returns the constant whose code equals the given string, or null when none does.
 */
package com.dalvinix.pair.model;

public enum GroupType {
    GROUP_CHAT("100", "群聊消息"),
    APPLY("101", "申请想去"),
    INVITE("102", "邀请"),
    CHAT("103", "单聊消息");
    private String value;
    private String desc;

    GroupType(String value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public static GroupType valuesOf(String value) {
        for (GroupType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }

    public String getDesc() {
        return desc;
    }

    public String getValue() {
        return value;
    }
}
