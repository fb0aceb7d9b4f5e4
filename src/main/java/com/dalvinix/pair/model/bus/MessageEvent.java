/*
 * Bus event for messages whose only content is the constructor's type string.
 */
package com.dalvinix.pair.model.bus;

public class MessageEvent extends Event{

	public MessageEvent(String eventType){
		setEventType(eventType);
	}
}
