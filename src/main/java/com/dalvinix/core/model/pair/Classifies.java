package com.dalvinix.core.model.pair;

/**
 * A channel category: the code sent as "category", its display name and icon URL.
 */
public class Classifies {
	private String category;
	private String category_name;
	private String icon;

	public String getCategory() {
		return category;
	}

	public String getCategory_name() {
		return category_name;
	}

	public String getIcon() {
		return icon;
	}
}
