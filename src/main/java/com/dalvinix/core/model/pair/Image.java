/*
 * Holds several string variants of one picture, named by size, plus a list of tags. Moment,
 * ChannelMoment, Announce and Potluck each keep lists of these. All accessors store values
 * unchanged.
 */
package com.dalvinix.core.model.pair;

import java.util.List;

public class Image {
	private String large;
	private String one_third; // 宽度为上传宽度的1/3
	private String original;
	private String small;
	/**
	 * An Image carries its own tags, which are separate from the tags on Channel.
	 */
	private List<Tag> tags;
	
	public String getLarge() {
		return large;
	}
	public String getOne_third() {
		return one_third;
	}
	public String getOriginal() {
		return original;
	}
	public String getSmall() {
		return small;
	}
	public List<Tag> getTags() {
		return tags;
	}
	public void setLarge(String large) {
		this.large = large;
	}
	public void setOne_third(String one_third) {
		this.one_third = one_third;
	}
	public void setOriginal(String original) {
		this.original = original;
	}
	public void setSmall(String small) {
		this.small = small;
	}
	public void setTags(List<Tag> tags) {
		this.tags = tags;
	}
}
