package com.dalvinix.pair.model.bean.wish;

/**
 * A dish of the cooking wish list: its name and image.
 */
public class Cooking {
	private String name;
	private String image;

	public String getImage() {
		return image;
	}

	public String getName() {
		return name;
	}
}
