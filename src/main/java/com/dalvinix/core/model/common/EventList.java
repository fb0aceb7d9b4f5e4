/*
 * Server result wrapper whose data list holds Event entries.
 */
package com.dalvinix.core.model.common;

public class EventList extends JSONData<Event> {

}
