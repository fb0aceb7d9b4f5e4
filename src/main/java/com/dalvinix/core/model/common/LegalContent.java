/*
 * Data holder for one legal section: a title, an emphasize string and an array of content strings,
 * all returned as stored, with no copying and no checks.
 */
package com.dalvinix.core.model.common;

public class LegalContent {

	private String content[];
	private String emphasize;
	private String title;

	public String[] getContent() {
		return content;
	}

	public String getEmphasize() {
		return emphasize;
	}

	public String getTitle() {
		return title;
	}

	public void setContent(String content[]) {
		this.content = content;
	}

	public void setEmphasize(String emphasize) {
		this.emphasize = emphasize;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
