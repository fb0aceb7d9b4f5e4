/*
 * Bus event for user levels whose only content is the constructor's type string.
 */
package com.dalvinix.pair.model.bus;

public class UserLevelEvent extends Event {

	public UserLevelEvent(String eventType) {
		setEventType(eventType);
	}

}
