/*
 * Maps each user kind to a string code and a description.
 */
package com.dalvinix.pair.model;

/**
 * 用户类型
 *
 */
public enum UserType {
	MYSELF("100", "本人"), 
	FRIEND("101", "朋友"), 
	CHAT("102", "聊天用户"), 
	PAIRED("103", "配对"), 
	FOLLOW("104", "关注"), 
	FANS("105", "粉丝");

	private String value;
	private String desc;

	private UserType(String value, String desc) {
		this.value = value;
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Scans values() in order; an unknown code or null returns null. For example, "103" gives
	 * PAIRED.
	 */
	public static UserType valuesOf(String value) {
		for (UserType t : values()) {
			if (t.value.equals(value)) {
				return t;
			}
		}
		return null;
	}
}
