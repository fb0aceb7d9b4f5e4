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
    HOT, CITY, RECOMMEND, PAIRING, PAIRED
}
