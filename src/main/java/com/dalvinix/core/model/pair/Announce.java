/*
 * Plain data holder for one channel announcement: ids, title, text, images, two int flags and a
 * pair of long time values. Channel holds one of these in its announce field. Every accessor
 * stores or returns the value exactly as given, with no checks or conversion, so null lists and
 * strings pass straight through.
 */
package com.dalvinix.core.model.pair;

import java.util.List;

public class Announce {
	private String announceId;
	private String channelId;
	private String content;
	private int rankOpen;
	private List<Image> images;
	/**
	 * Unlike the favorite and like flags in Moment, isPush stays a raw int here, so callers
	 * compare the number themselves.
	 */
	private int isPush;
	private String title;
	/**
	 * stime and etime are stored independently; nothing here requires stime to come before etime.
	 */
	private long stime;
	private long etime;
	
	public String getAnnounceId() {
		return announceId;
	}
	public String getChannelId() {
		return channelId;
	}
	public String getContent() {
		return content;
	}
	public long getEtime() {
		return etime;
	}
	public List<Image> getImages() {
		return images;
	}
	public int getIsPush() {
		return isPush;
	}
	public int getRankOpen() {
		return rankOpen;
	}
	public long getStime() {
		return stime;
	}
	public String getTitle() {
		return title;
	}
	public void setAnnounceId(String announceId) {
		this.announceId = announceId;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setEtime(long etime) {
		this.etime = etime;
	}
	public void setImages(List<Image> images) {
		this.images = images;
	}
	public void setIsPush(int isPush) {
		this.isPush = isPush;
	}
	public void setRankOpen(int rankOpen) {
		this.rankOpen = rankOpen;
	}
	public void setStime(long stime) {
		this.stime = stime;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
