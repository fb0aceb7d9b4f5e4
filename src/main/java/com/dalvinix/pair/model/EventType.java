package com.dalvinix.pair.model;

/**
 * 活动类型
 * @see #HOT
 * @see #CITY
 * @see #RECOMMEND
 * @see #PAIRING
 * @see #PAIRED
 */
public enum EventType {
    /**
     * The order of constants fixes their ordinal values.
     */
    HOT, CITY, RECOMMEND, PAIRING, PAIRED, NORMAL, TEMPORARY;

    /**
     * The ordinal as text, e.g. "6" for TEMPORARY; EventDBOperator stores it in event_type.
     */
    public String getValue() {
        return String.valueOf(ordinal());
    }
}
