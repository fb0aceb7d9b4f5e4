/*
 * Data holder for a titled legal document made of LegalContent sections, stored and returned as
 * the same array.
 */
package com.dalvinix.core.model.common;

public class Legal {

	private LegalContent section[];
	private String title;

	public LegalContent[] getSection() {
		return section;
	}

	public String getTitle() {
		return title;
	}

	public void setSection(LegalContent section[]) {
		this.section = section;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
