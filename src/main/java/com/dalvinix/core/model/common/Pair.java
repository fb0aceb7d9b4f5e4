/*
 * Data holder for a pairing that links an Event, a Wish and users, with its times kept as longs.
 * initPair reduces the users list to a single paired user.
 */
package com.dalvinix.core.model.common;

import java.util.List;

/**
 * 
 * 配对实体
 */
public class Pair {

	private long ctime;
	private long deadline;
	private Event event;
	private int id;
	private int isDel;
	// 配对时配对到的用户
	private User pairUser;
	// 配对中的用户列表
	private List<User> users;
	private int week;
	private Wish wish;

	public long getCtime() {
		return ctime;
	}

	public long getDeadline() {
		return deadline;
	}

	public Event getEvent() {
		return event;
	}

	public int getId() {
		return id;
	}

	public int getIsDel() {
		return isDel;
	}

	public User getPairedUser() {
		return pairUser;
	}

	public int getWeek() {
		return week;
	}

	public Wish getWish() {
		return wish;
	}

	/**
	 * Takes the first user whose uid differs from the given one as pairUser, then empties users.
	 * With users [A, B] and uid A, pairUser becomes B. If every user matches, pairUser keeps its
	 * old value, and a second call finds nothing to pick. A user with a null uid throws
	 * NullPointerException.
	 */
	public void initPair(String uid) {
		if (users != null) {
			for (User user : users) {
				if (!user.getUid().equals(uid)) {
					pairUser = user;
					break;
				}
			}
			users.clear();
		}
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}

	public void setDeadline(long deadline) {
		this.deadline = deadline;
	}

	public void setEvent(Event event) {
		this.event = event;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public void setWish(Wish wish) {
		this.wish = wish;
	}
}
