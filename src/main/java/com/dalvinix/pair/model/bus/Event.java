/*
 * Base bus event holding a type string, an int value and free-text info, each read and written
 * through plain accessors. Each subclass shown here sets only the type in its constructor.
 */
package com.dalvinix.pair.model.bus;

public class Event {
	
	private String eventType;
	private int values;
	/*event info*/
	private String info;

	public String getEventType() {
		return eventType;
	}
	
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}
	
	public int getValues() {
		return values;
	}
	
	public void setValues(int values) {
		this.values = values;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
