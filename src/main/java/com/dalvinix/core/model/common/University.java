package com.dalvinix.core.model.common;

/**
 * A university from the nearby-universities list; the match filter sends its id.
 */
public class University {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
