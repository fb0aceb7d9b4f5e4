/*
 * Central post model: text, images, location, counters and flags, the posting user, users who
 * liked it, its channel, and attached Trade entries. Favorite and like state are stored as ints
 * but surfaced as booleans; the boolean setters write only 0 or 1, and the getters read only 1 as
 * true. The fields isLast and totalCount carry list-level position data on each item rather than
 * in a separate wrapper. Apart from these boolean conversions and the distance accessors that
 * rename a field, every member stores values as given.
 */
package com.dalvinix.core.model.pair;

import com.dalvinix.core.model.common.User;

import java.util.List;

public class Moment {
	
	/**
	 * These constants follow the likeStatus encoding, where 1 means liked, and match the ==1 test
	 * in getLikeStatus.
	 */
	public static final int LIKE = 1;
	public static final int DISLIKE = 0;
	
	/**
	 * Trade is a non-static inner class, so each instance belongs to an enclosing Moment and is
	 * created as moment.new Trade(). All its fields are plain strings.
	 */
	public class Trade {
		private String business_id;
		private String gps;
		private String link;
		private String name;
		private String source;
		private String type;
		
		public String getBusiness_id() {
			return business_id;
		}
		public String getGps() {
			return gps;
		}
		public String getLink() {
			return link;
		}
		public String getName() {
			return name;
		}
		public String getSource() {
			return source;
		}
		public String getType() {
			return type;
		}
		public void setBusiness_id(String business_id) {
			this.business_id = business_id;
		}
		public void setGps(String gps) {
			this.gps = gps;
		}
		public void setLink(String link) {
			this.link = link;
		}
		public void setName(String name) {
			this.name = name;
		}
		public void setSource(String source) {
			this.source = source;
		}
		public void setType(String type) {
			this.type = type;
		}
	}
	
	private Channel channel;
	private String channelId;
	private String cityCode; // 310000
	private int comments_count;
	private long ctime;
	private int favorite; // 0 (不收藏) | 1 (收藏)
	private User fromUser;
	private List<String> gps;
	private String momentId;
	/**
	 * Stored as 0 or 1 when written through setLikeStatus. Any other value placed in the field
	 * reads as not liked.
	 */
	private int likeStatus;
	private int likes_count;
	/**
	 * likes holds User objects while likes_count is kept separately, so the count may differ from
	 * likes.size().
	 */
	private List<User> likes;
	private String text;
	private List<Image> images;
	private List<Trade> trades;
	private String uid;
	private int heat;
	/**
	 * The field is named dis but is reached only through getDistance and setDistance. It is a
	 * String, so no numeric parsing or unit conversion happens here.
	 */
	private String dis;
	private int isLast; // moment list的最后一条
	/**
	 * totalCount, like isLast, is list-level data stored on each individual moment.
	 */
	private int totalCount;
	
	public Channel getChannel() {
		return channel;
	}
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
	 * Returns the dis field unchanged, so a null or empty string passes straight through.
	 */
	public String getDistance() {
		return dis;
	}
	/**
	 * Only a stored value of exactly 1 counts as a favorite; 0 and any other number read false.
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
	public int getHeat() {
		return heat;
	}
	public List<Image> getImages() {
		return images;
	}
	public int getIsLast() {
		return isLast;
	}
	public boolean getLikeStatus() {
		return likeStatus==1;
	}
	public List<User> getLikes() {
		return likes;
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
	public int getTotalCount() {
		return totalCount;
	}
	public List<Trade> getTrades() {
		return trades;
	}
	public String getUid() {
		return uid;
	}
	public void setChannel(Channel channel) {
		this.channel = channel;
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
	public void setDistance(String dis) {
		this.dis = dis;
	}
	/**
	 * Maps true to 1 and false to 0, so the value reads back identically through getFavorite.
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
	public void setHeat(int heat) {
		this.heat = heat;
	}
	public void setImages(List<Image> images) {
		this.images = images;
	}
	public void setIsLast(int isLast) {
		this.isLast = isLast;
	}
	/**
	 * Stores true as LIKE (1) and false as DISLIKE (0), even though the code writes the literals
	 * rather than the constants.
	 */
	public void setLikeStatus(boolean likeStatus) {
		if (likeStatus) {
			this.likeStatus = 1;
		} else {
			this.likeStatus = 0;
		}
	}
	public void setLikes(List<User> likes) {
		this.likes = likes;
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
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	public void setTrades(List<Trade> trades) {
		this.trades = trades;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}

	
	
}
