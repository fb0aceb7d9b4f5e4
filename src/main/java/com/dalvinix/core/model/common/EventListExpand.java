/*
 * Server result wrapper whose data list holds EventExpand entries.
 */
package com.dalvinix.core.model.common;

public class EventListExpand extends JSONData<EventExpand> {

}
