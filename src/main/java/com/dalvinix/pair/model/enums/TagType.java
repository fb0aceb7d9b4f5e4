/*
 * Enumerates tag targets, each with a numeric string value and a name, and either one can be used
 * for lookup.
 */
package com.dalvinix.pair.model.enums;

public enum TagType {

	MOMENT("1", "moment"),
	USER("2", "user"),
	CHANNEL("3", "channel");
	
	private String value;
	private String type;

	private TagType(String value, String type) {
		this.value = value;
		this.type = type;
	}
	
	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
	
	/**
	 * Scans in declaration order and returns the first constant whose type or value equals the
	 * argument, so "2" and "user" both give USER. An unmatched string gives null, and the argument
	 * must not be null because equals is called on it.
	 */
	@SuppressWarnings("unlikely-arg-type")
	public static TagType valuesOf(String type){
		TagType[] types = TagType.values();
        for (TagType rule : types) {
            if (type.equals(rule.getType()) || type.equals(rule.getValue())) {
                return rule;
            }
        }
        return null;
	}
}
