/*
 * Bus event carrying a type string, with int constants 1 to 4 for filter kinds; the constructor
 * sets only the type.
 */
package com.dalvinix.pair.model.bus;

public class MessageFilter extends Event {

	public final static int SEX = 1;
	public final static int FRIEND = 2;
	public final static int FAST = 3;
	public final static int COSTOM = 4;

	public MessageFilter(String eventType) {
		setEventType(eventType);
	}
}
