/*
 * Data model for a single channel: identity, display text and images, counters, location fields,
 * tags, and the viewing user's role. It also nests its announcement, owner, admins and a list of
 * recent ChannelMoment entries. Two nested types carry per-view state: ChooseFilter holds browsing
 * filter choices and Block holds a blocked flag with a message. The only logic is getTagString,
 * which flattens the tag list into one comma-joined string. Every other member is a plain accessor
 * that stores values as given.
 */
package com.dalvinix.core.model.pair;

import com.dalvinix.core.model.common.User;

import java.util.List;

public class Channel {
	private String address;
	private List<String> adminUids;
	private String background;
	private String category;
	private String category_name;
	private String channelId;
	/**
	 * ctime is an int while update_time is a long, so any value assigned to ctime must fit in 32
	 * bits.
	 */
	private int ctime;
	private String des;
	private int follower_count;
	private int isDel;
	private String icon;
	/**
	 * The field is named moment_count, but its accessors are getMomentCount and setMomentCount
	 * rather than the underscore style used for follower_count.
	 */
	private int moment_count;
	private String region; // 全上海市
	private String shareLink;
	private String simpleShareLink;
	private String unreaded;
	private String subject;
	private List<Tag> tags;
	private String uid;
	private long update_time;
	/**
	 * Position is a single String here, whereas Moment and ChannelMoment keep gps as a List of
	 * strings.
	 */
	private String gps;
	
	private Announce announce;
	private User owner;
	private List<Admins> admins;
	/**
	 * Role is free text with no check, so any string set here is returned unchanged.
	 */
	private String role;  // guest / admin / worker / owner

	/**
	 * The channel-level cityCode is separate from ChooseFilter.cityCode; setting one never updates
	 * the other.
	 */
	private String cityCode;
	
	private boolean gpsSetting;
	
	// 浏览频道时的筛选
	private ChooseFilter chooseFilter;
	private Block block;
	private boolean moreFilter;   // 是否显示更多筛选过滤
	private List<ChannelMoment> channelMoments;
	
	public String getAddress() {
		return address;
	}
	public List<String> getAdminUids() {
		return adminUids;
	}
	public List<Admins> getAdmins() {
		return admins;
	}
	public Announce getAnnounce() {
		return announce;
	}
	public String getBackground() {
		return background;
	}
	public Block getBlock() {
		return block;
	}
	public String getCategory() {
		return category;
	}
	public String getCategory_name() {
		return category_name;
	}
	public String getChannelId() {
		return channelId;
	}
	public List<ChannelMoment> getChannelMoments() {
		return channelMoments;
	}
	public ChooseFilter getChooseFilter() {
		return chooseFilter;
	}
	public String getCityCode() {
		return cityCode;
	}
	public int getCtime() {
		return ctime;
	}
	public String getDes() {
		return des;
	}
	public int getFollower_count() {
		return follower_count;
	}
	public String getGps() {
		return gps;
	}
	public String getIcon() {
		return icon;
	}
	public int getIsDel() {
		return isDel;
	}
	public int getMomentCount() {
		return moment_count;
	}
	public User getOwner() {
		return owner;
	}
	public String getRegion() {
		return region;
	}
	public String getRole() {
		return role;
	}
	public String getShareLink() {
		return shareLink;
	}
	public String getSimpleShareLink() {
		return simpleShareLink;
	}
	public String getSubject() {
		return subject;
	}
	/**
	 * Builds the tag text by appending each tag's getTag value in list order and adding a comma
	 * after every element except the last. For tags "a", "b", "c" the loop appends "a,", "b,",
	 * then "c", giving "a,b,c". An empty list returns "". tags must be set first, because
	 * tags.size() on a null list throws NullPointerException.
	 */
	public String getTagString() {
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<tags.size(); i++) {
			sb.append(tags.get(i).getTag());
			if (i != tags.size()-1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}
	public List<Tag> getTags() {
		return tags;
	}
	public String getUid() {
		return uid;
	}
	public String getUnreaded() {
		return unreaded;
	}
	public long getUpdate_time() {
		return update_time;
	}
	public boolean isGpsSetting() {
		return gpsSetting;
	}
	public boolean isMoreFilter() {
		return moreFilter;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setAdminUids(List<String> adminUids) {
		this.adminUids = adminUids;
	}
	public void setAdmins(List<Admins> admins) {
		this.admins = admins;
	}
	public void setAnnounce(Announce announce) {
		this.announce = announce;
	}
	public void setBackground(String background) {
		this.background = background;
	}
	public void setBlock(Block block) {
		this.block = block;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	public void setChannelMoments(List<ChannelMoment> channelMoments) {
		this.channelMoments = channelMoments;
	}
	public void setChooseFilter(ChooseFilter chooseFilter) {
		this.chooseFilter = chooseFilter;
	}
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
	public void setCtime(int ctime) {
		this.ctime = ctime;
	}
	public void setDes(String des) {
		this.des = des;
	}
	public void setFollower_count(int follower_count) {
		this.follower_count = follower_count;
	}
	public void setGps(String gps) {
		this.gps = gps;
	}
	public void setGpsSetting(boolean gpsSetting) {
		this.gpsSetting = gpsSetting;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}
	public void setMomentCount(int moment_count) {
		this.moment_count = moment_count;
	}
	public void setMoreFilter(boolean moreFilter) {
		this.moreFilter = moreFilter;
	}
	public void setOwner(User owner) {
		this.owner = owner;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public void setRole(String role) {
		this.role = role;
	}
	public void setShareLink(String shareLink) {
		this.shareLink = shareLink;
	}
	public void setSimpleShareLink(String simpleShareLink) {
		this.simpleShareLink = simpleShareLink;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public void setTags(List<Tag> tags) {
		this.tags = tags;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setUnreaded(String unreaded) {
		this.unreaded = unreaded;
	}
	public void setUpdate_time(long update_time) {
		this.update_time = update_time;
	}
	
	/**
	 * Block is a non-static inner class, so each instance is tied to an enclosing Channel and must
	 * be created through one, as in channel.new Block().
	 */
	public class Block {
		/**
		 * The blocked state is a raw int with no boolean conversion, so callers decide which
		 * values mean blocked.
		 */
		private int isBlocked;
		private String msg;
		
		public int getIsBlocked() {
			return isBlocked;
		}
		public String getMsg() {
			return msg;
		}
		public void setIsBlocked(int isBlocked) {
			this.isBlocked = isBlocked;
		}
		public void setMsg(String msg) {
			this.msg = msg;
		}
	}
	
	/**
	 * Unlike Block, ChooseFilter is static, so it can be built without a Channel. Its cityCode and
	 * gps exist apart from the channel's own fields of the same names.
	 */
	public static class ChooseFilter {
		private String cityName; // 城市
		private String cityCode;
		private String gps; // 位置
		private String order; // 最新
		
		public String getCityCode() {
			return cityCode;
		}
		public String getCityName() {
			return cityName;
		}
		public String getGps() {
			return gps;
		}
		public String getOrder() {
			return order;
		}
		public void setCityCode(String cityCode) {
			this.cityCode = cityCode;
		}
		public void setCityName(String cityName) {
			this.cityName = cityName;
		}
		public void setGps(String gps) {
			this.gps = gps;
		}
		public void setOrder(String order) {
			this.order = order;
		}
	}
}
