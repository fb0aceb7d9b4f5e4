/*
 * Pairs two lists from one payload: full Channel objects under fresh and compact Recommend entries
 * under recommend, with no logic linking them.
 */
package com.dalvinix.core.model.pair;

import java.util.List;

public class ExplodeChannel {
	private List<Channel> fresh;
	private List<Recommend> recommend;
	
	public List<Channel> getFresh() {
		return fresh;
	}
	public List<Recommend> getRecommend() {
		return recommend;
	}
	public void setFresh(List<Channel> fresh) {
		this.fresh = fresh;
	}
	public void setRecommend(List<Recommend> recommend) {
		this.recommend = recommend;
	}
}
