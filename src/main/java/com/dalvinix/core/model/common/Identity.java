package com.dalvinix.core.model.common;

/**
 * An identity an event applicant can join as (e.g. a school); chosen in ChooseIdentityActivity.
 */
public class Identity {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
