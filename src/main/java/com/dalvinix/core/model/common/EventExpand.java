/*
 * Data holder that keeps a list of Event objects under joins next to three String fields, events,
 * popularity and weekends, all set and read with no checks.
 */
package com.dalvinix.core.model.common;

import java.util.List;

public class EventExpand {

	private String events;
	/**
	 * Null until set; the getter returns this same list rather than a copy.
	 */
	private List<Event> joins;
	private String popularity;
	private String weekends;

	public String getEvents() {
		return events;
	}

	public List<Event> getJoins() {
		return joins;
	}

	public String getPopularity() {
		return popularity;
	}

	public String getWeekends() {
		return weekends;
	}

	public void setEvents(String events) {
		this.events = events;
	}

	public void setJoins(List<Event> joins) {
		this.joins = joins;
	}

	public void setPopularity(String popularity) {
		this.popularity = popularity;
	}

	public void setWeekends(String weekends) {
		this.weekends = weekends;
	}
}
