/*
 * Lighter variant of Moment, used for the channelMoments list inside Channel. It keeps ids,
 * location, counts, text, images and the posting user, but has none of Moment's trades, likers,
 * heat or paging fields. Favorite and like state are stored as ints but exposed as booleans.
 */
package com.dalvinix.core.model.pair;

import com.dalvinix.core.model.common.User;

import java.util.List;

public class ChannelMoment {
	private String channelId;
	private String cityCode;
	private int comments_count;
	private long ctime;
	private int favorite;
	private User fromUser;
	/**
	 * gps is a list of strings here, unlike Channel.gps, which is a single String.
	 */
	private List<String> gps;
	private String momentId;
	private int likeStatus;
	private int likes_count;
	private String text;
	private List<Image> images;
	private String uid;
	
	public String getChannelId() {
		return channelId;
	}
	public String getCityCode() {
		return cityCode;
	}
	public int getComments_count() {
		return comments_count;
	}
	public long getCtime() {
		return ctime;
	}
	/**
	 * Returns true only when the stored int is exactly 1. Any other value, including 0 or 2, reads
	 * as false.
	 */
	public boolean getFavorite() {
		return favorite==1;
	}
	public User getFromUser() {
		return fromUser;
	}
	public List<String> getGps() {
		return gps;
	}
	/**
	 * The accessor pair is named getImage and setImage in the singular, yet it carries the whole
	 * images list, unlike Moment.getImages.
	 */
	public List<Image> getImage() {
		return images;
	}
	public boolean getLikeStatus() {
		return likeStatus==1;
	}
	public int getLikes_count() {
		return likes_count;
	}
	public String getMomentId() {
		return momentId;
	}
	public String getText() {
		return text;
	}
	public String getUid() {
		return uid;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
	public void setComments_count(int comments_count) {
		this.comments_count = comments_count;
	}
	public void setCtime(long ctime) {
		this.ctime = ctime;
	}
	/**
	 * Writes only 0 or 1, so a value set through this method always reads back through getFavorite
	 * unchanged.
	 */
	public void setFavorite(boolean favorite) {
		if (favorite) {
			this.favorite = 1;
		} else {
			this.favorite = 0;
		}
	}
	public void setFromUser(User fromUser) {
		this.fromUser = fromUser;
	}
	public void setGps(List<String> gps) {
		this.gps = gps;
	}
	public void setImage(List<Image> images) {
		this.images = images;
	}
	/**
	 * Stores true as 1 and false as 0, matching the ==1 test in getLikeStatus.
	 */
	public void setLikeStatus(boolean likeStatus) {
		if (likeStatus) {
			this.likeStatus = 1;
		} else {
			this.likeStatus = 0;
		}
	}
	public void setLikes_count(int likes_count) {
		this.likes_count = likes_count;
	}
	public void setMomentId(String momentId) {
		this.momentId = momentId;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
}
