/*
 * Bus event for moments whose only content is the constructor's type string.
 */
package com.dalvinix.pair.model.bus;

public class MomentEvent extends Event {
	
	public MomentEvent(String eventType) {
		setEventType(eventType);
	}
}
