/*
 * Data model for an event: title, content, images, start and end times, location, fee, capacity
 * and attendance counts, owner, attending users, and a share link. The deletion flag is the only
 * field stored as an int but exposed as a boolean. Every other accessor stores its value
 * unchanged, and nothing ties applyCount, memberCount, limit and users.size() together.
 */
package com.dalvinix.core.model.pair;

import com.dalvinix.core.model.common.User;

import java.util.List;

public class Potluck {

	/**
	 * Read only through isDel(), which treats exactly 1 as deleted and every other value as not
	 * deleted.
	 */
	private int isDel;  // 0（否）|1（是）
	private int applyCount;
	private String background;
	private String category_name;
	private String cityCode;
	private String content;
	private long etime;
	private String eventId;
	private int fee; // 0 免费
	private String gps;
	/**
	 * image is a single String held separately from the images list, so setting one leaves the
	 * other untouched.
	 */
	private String image;
	private List<Image> images;
	/**
	 * limit is stored as given, and nothing here compares it with memberCount or applyCount.
	 */
	private int limit;
	private String location;
	private int memberCount;
	private User owner;
	private String potluckId;
	private String role; // none | owner
	private String shareLink;
	private String source;
	private String sourceId;
	private long stime;
	private String title;
	private List<User> users;
	
	public int getApplyCount() {
		return applyCount;
	}
	public String getBackground() {
		return background;
	}
	public String getCategory_name() {
		return category_name;
	}
	public String getCityCode() {
		return cityCode;
	}
	public String getContent() {
		return content;
	}
	public long getEtime() {
		return etime;
	}
	public String getEventId() {
		return eventId;
	}
	public int getFee() {
		return fee;
	}
	public String getGps() {
		return gps;
	}
	public String getImage() {
		return image;
	}
	public List<Image> getImages() {
		return images;
	}
	public int getLimit() {
		return limit;
	}
	public String getLocation() {
		return location;
	}
	public int getMemberCount() {
		return memberCount;
	}
	public User getOwner() {
		return owner;
	}
	public String getPotluckId() {
		return potluckId;
	}
	public String getRole() {
		return role;
	}
	public String getShareLink() {
		return shareLink;
	}
	public String getSource() {
		return source;
	}
	public String getSourceId() {
		return sourceId;
	}
	public long getStime() {
		return stime;
	}
	public String getTitle() {
		return title;
	}
	public List<User> getUsers() {
		return users;
	}
	/**
	 * The boolean accessor pair isDel and setDel makes JavaBeans introspection see a property
	 * named del, even though the field is isDel.
	 */
	public boolean isDel() {
		return isDel==1;
	}
	public void setApplyCount(int applyCount) {
		this.applyCount = applyCount;
	}
	public void setBackground(String background) {
		this.background = background;
	}
	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * Writes only 0 or 1, so isDel() returns the same boolean that was passed in.
	 */
	public void setDel(boolean isDel) {
		if (isDel) {
			this.isDel = 1;
		} else {
			this.isDel = 0;
		}
	}
	public void setEtime(long etime) {
		this.etime = etime;
	}
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}
	public void setFee(int fee) {
		this.fee = fee;
	}
	public void setGps(String gps) {
		this.gps = gps;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public void setImages(List<Image> images) {
		this.images = images;
	}
	public void setLimit(int limit) {
		this.limit = limit;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}
	public void setOwner(User owner) {
		this.owner = owner;
	}
	public void setPotluckId(String potluckId) {
		this.potluckId = potluckId;
	}
	public void setRole(String role) {
		this.role = role;
	}
	public void setShareLink(String shareLink) {
		this.shareLink = shareLink;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}
	public void setStime(long stime) {
		this.stime = stime;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setUsers(List<User> users) {
		this.users = users;
	}
}
