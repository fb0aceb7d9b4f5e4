/*
 * Models a response whose data payload is one DataEntity record for an event shared into a
 * channel. The record holds ids, the owner and member users, integer time fields, integer flags
 * and the shared Potluck. ChannelRequest.getChannelEvents names this class as the type its reply
 * is parsed into.
 */
package com.dalvinix.pair.model.bean;

import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.pair.Potluck;

import java.util.List;

public class ChannelPotluckEntity extends JSONData<ChannelPotluckEntity.DataEntity>{

	/**
	 * Plain payload record: the time fields and flags stay ints, and only hasShared is exposed as
	 * a boolean.
	 */
	public static class DataEntity {
		
		private String _id;
		private User owner;
		private int update_time;
		private List<User> users;
		private int channelId;
		private String eventId;
		private int organize;
		private int ctime;
		/**
		 * Kept as an int flag rather than a boolean; the boolean accessor and setter below convert
		 * in each direction.
		 */
		private int hasShared;
		private int isDel;
		private Potluck shareEvent;
		
		public int getChannelId() {
			return channelId;
		}
		public int getCtime() {
			return ctime;
		}
		public String getEventId() {
			return eventId;
		}
		public int getIsDel() {
			return isDel;
		}
		public int getOrganize() {
			return organize;
		}
		public User getOwner() {
			return owner;
		}
		public Potluck getShareEvent() {
			return shareEvent;
		}
		public int getUpdate_time() {
			return update_time;
		}
		public List<User> getUsers() {
			return users;
		}
		public String get_id() {
			return _id;
		}
		/**
		 * Only exactly 1 counts as shared, so 0, 2 or -1 all read as false.
		 */
		public boolean hasShared() {
			return 1 == hasShared;
		}
		
		public void setChannelId(int channelId) {
			this.channelId = channelId;
		}
		public void setCtime(int ctime) {
			this.ctime = ctime;
		}
		public void setEventId(String eventId) {
			this.eventId = eventId;
		}
		/**
		 * Writes 1 for true and 0 for false, so a value set here reads back unchanged through
		 * hasShared.
		 */
		public void setHasShared(boolean hasShared) {
			this.hasShared = hasShared ? 1 : 0;
		}
		public void setIsDel(int isDel) {
			this.isDel = isDel;
		}
		public void setOrganize(int organize) {
			this.organize = organize;
		}
		public void setOwner(User owner) {
			this.owner = owner;
		}
		public void setShareEvent(Potluck shareEvent) {
			this.shareEvent = shareEvent;
		}
		public void setUpdate_time(int update_time) {
			this.update_time = update_time;
		}
		public void setUsers(List<User> users) {
			this.users = users;
		}
		public void set_id(String _id) {
			this._id = _id;
		}

	}
}
