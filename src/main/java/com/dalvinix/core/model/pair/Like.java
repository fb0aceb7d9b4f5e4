/*
 * Record of one like event on a moment: who acted, when, whose moment it is, and the moment itself
 * by id and object. It is plain storage with no logic.
 */
package com.dalvinix.core.model.pair;

import com.dalvinix.core.model.common.User;

public class Like {
	/**
	 * This isDel flag uses its own encoding, where 1 means not liked. It is not interchangeable
	 * with Moment.LIKE and DISLIKE, where 1 means liked.
	 */
	private int isDel; // 0 (喜欢) |1(不喜欢)
	private String momentId;
	/**
	 * The moment can arrive as an id, a full Moment, or both; nothing keeps momentId and
	 * moment.getMomentId() in sync.
	 */
	private Moment moment;
	private long time;
	private String uid;
	private User user;
	private String ownerUid;
	
	public int getIsDel() {
		return isDel;
	}
	public Moment getMoment() {
		return moment;
	}
	public String getMomentId() {
		return momentId;
	}
	public String getOwnerUid() {
		return ownerUid;
	}
	public long getTime() {
		return time;
	}
	public String getUid() {
		return uid;
	}
	public User getUser() {
		return user;
	}
	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}
	public void setMoment(Moment moment) {
		this.moment = moment;
	}
	public void setMomentId(String momentId) {
		this.momentId = momentId;
	}
	public void setOwnerUid(String ownerUid) {
		this.ownerUid = ownerUid;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setUser(User user) {
		this.user = user;
	}
}
