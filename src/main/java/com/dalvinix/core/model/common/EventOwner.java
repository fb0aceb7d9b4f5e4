package com.dalvinix.core.model.common;

/**
 * The "owner" object of an event. No code reads its fields, so none are mapped.
 */
public class EventOwner {

}
