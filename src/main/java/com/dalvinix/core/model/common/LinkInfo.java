package com.dalvinix.core.model.common;

/**
 * Preview of an event's web page ("linkinfo"): its title and image.
 */
public class LinkInfo {
	private String title;
	private String image;

	public String getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}
}
