/*
 * Bus event whose only content is the type string given when it is built.
 */
package com.dalvinix.pair.model.bus;

public class ChannelEvent extends Event{
	
	public ChannelEvent(String eventType){
		setEventType(eventType);
	}
}
