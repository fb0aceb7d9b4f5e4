/*
 * Mutable data holder for one event record: strings for title, times, location, images and counts,
 * plus nested Channel, EventOwner, LinkInfo, Pair and User objects. Each field has a plain getter
 * and setter with no validation and no derived values, so whatever a caller or parser stores is
 * returned unchanged. Its only behavior is its natural ordering: events sort by lastMessageTime
 * with the largest value first. This lets a list of events be ordered with Collections.sort
 * without a separate comparator.
 */
package com.dalvinix.core.model.common;

import com.dalvinix.core.model.pair.Channel;

import java.util.List;

public class Event implements Comparable<Event> {

	/**
	 * Public int codes 1 and 2, named for pairing and applying; as plain ints they do not restrict
	 * any field to these values.
	 */
	public static final int PAIRING = 1;
	public static final int APPLY = 2;

	/**
	 * Most descriptive fields, including counts and distance, are Strings, so callers must parse
	 * them for numeric use, and each stays null until set.
	 */
	private String adapt_url;
	private String address;
	private String alt;
	private String begin_time;
	private String can_invite;
	private String category;
	private String category_name;
	private Channel channel;
	private String content;
	private String distance;
	private String end_time;
	private String geo;
	private String has_ticket;
	private String id;
	private String image_hlarge;
	private String image_lmobile;
	private String image_middle;
	private String link;
	private String loc_id;
	private String loc_name;
	/**
	 * A count held as a String, so a missing value reads as null rather than zero.
	 */
	private String participant_count;
	private String source;
	private String subcategory_name;
	private String title;
	private String wisher_count;

	private String album;

	private String image;

	/**
	 * Int flags such as this one default to 0 when never set, so an unset value cannot be told
	 * apart from an explicit 0.
	 */
	private int showState;

	private String mtime;

	private String gotLikes;

	private String joinTime;

	private int identityOpen;

	/**
	 * Not initialized, so getMembers returns null until setMembers is called; check before
	 * iterating.
	 */
	private List<User> members;

	private boolean canPost;

	private EventOwner owner;

	private int isAd;

	private String shareLink;

	private String cond;

	/**
	 * The explicit 0 matches the int default; it states the starting value but changes nothing.
	 */
	private int joinStatus = 0;
	/**
	 * The only sort key used by compareTo; it defaults to 0, so events never given a time sort
	 * after any with a positive time.
	 */
	private long lastMessageTime;
	private int pairedCount;
	private String pairDes;
	private String hintContent;

	private LinkInfo linkinfo;
	private int pairingCount;

	private int linkOpen = 0;
	private User parter;
	private String simpleTime;
	/**
	 * Pair holds an Event of its own, so an event and its pair can reference each other; code that
	 * walks both recursively must stop at the back reference.
	 */
	private Pair myPair;

	private String simpleShareLink;

	/**
	 * Orders by descending lastMessageTime: with times 200 and 100, calling this on the 100 event
	 * returns 1, so the 200 event comes first. Using < and > instead of subtracting avoids
	 * narrowing a long difference to int, which could flip the sign for far-apart values. Equal
	 * times return 0, and Collections.sort is stable, so such events keep their existing order. A
	 * null argument throws NullPointerException, as Comparable expects.
	 */
	@Override
	public int compareTo(Event another) {
		if (getLastMessageTime() < another.getLastMessageTime()) {
			return 1;
		} else if (getLastMessageTime() > another.getLastMessageTime()) {
			return -1;
		} else {
			return 0;
		}
	}

	public String getAdapt_url() {
		return adapt_url;
	}

	public String getAddress() {
		return address;
	}

	public String getAlbum() {
		return album;
	}

	public String getAlt() {
		return alt;
	}

	public String getBegin_time() {
		return begin_time;
	}

	public String getCan_invite() {
		return can_invite;
	}

	public String getCategory() {
		return category;
	}

	public String getCategory_name() {
		return category_name;
	}

	public Channel getChannel() {
		return channel;
	}

	public String getCond() {
		return cond;
	}

	public String getContent() {
		return content;
	}

	public String getDistance() {
		return distance;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getGeo() {
		return geo;
	}

	public String getGotLikes() {
		return gotLikes;
	}

	public String getHas_ticket() {
		return has_ticket;
	}

	public String getHintContent() {
		return hintContent;
	}

	public String getId() {
		return id;
	}

	public int getIdentityOpen() {
		return identityOpen;
	}

	public String getImage() {
		return image;
	}

	public String getImage_hlarge() {
		return image_hlarge;
	}

	public String getImage_lmobile() {
		return image_lmobile;
	}

	public String getImage_middle() {
		return image_middle;
	}

	public int getIsAd() {
		return isAd;
	}

	public int getJoinStatus() {
		return joinStatus;
	}

	public String getJoinTime() {
		return joinTime;
	}

	/**
	 * compareTo reads this getter on both events, so overriding it in a subclass also changes the
	 * sort order.
	 */
	public long getLastMessageTime() {
		return lastMessageTime;
	}

	public String getLink() {
		return link;
	}

	public int getLinkOpen() {
		return linkOpen;
	}

	public LinkInfo getLinkinfo() {
		return linkinfo;
	}

	public String getLoc_id() {
		return loc_id;
	}

	public String getLoc_name() {
		return loc_name;
	}

	/**
	 * Returns the stored list itself, so changes made through it alter this event.
	 */
	public List<User> getMembers() {
		return members;
	}

	public String getMtime() {
		return mtime;
	}

	public Pair getMyPair() {
		return myPair;
	}

	public EventOwner getOwner() {
		return owner;
	}

	public String getPairDes() {
		return pairDes;
	}

	public int getPairedCount() {
		return pairedCount;
	}

	public int getPairingCount() {
		return pairingCount;
	}

	public User getParter() {
		return parter;
	}

	public String getParticipant_count() {
		return participant_count;
	}

	public String getShareLink() {
		return shareLink;
	}

	public int getShowState() {
		return showState;
	}

	public String getSimpleShareLink() {
		return simpleShareLink;
	}

	public String getSimpleTime() {
		return simpleTime;
	}

	public String getSource() {
		return source;
	}

	public String getSubcategory_name() {
		return subcategory_name;
	}

	public String getTitle() {
		return title;
	}

	public String getWisher_count() {
		return wisher_count;
	}

	/**
	 * Uses the is prefix for a boolean, pairing with setCanPost as the property canPost under the
	 * JavaBeans convention.
	 */
	public boolean isCanPost() {
		return canPost;
	}

	public void setAdapt_url(String adapt_url) {
		this.adapt_url = adapt_url;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public void setAlt(String alt) {
		this.alt = alt;
	}

	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}

	public void setCanPost(boolean canPost) {
		this.canPost = canPost;
	}

	public void setCan_invite(String can_invite) {
		this.can_invite = can_invite;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	public void setCond(String cond) {
		this.cond = cond;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public void setGeo(String geo) {
		this.geo = geo;
	}

	public void setGotLikes(String gotLikes) {
		this.gotLikes = gotLikes;
	}

	public void setHas_ticket(String has_ticket) {
		this.has_ticket = has_ticket;
	}

	public void setHintContent(String hintContent) {
		this.hintContent = hintContent;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIdentityOpen(int identityOpen) {
		this.identityOpen = identityOpen;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setImage_hlarge(String image_hlarge) {
		this.image_hlarge = image_hlarge;
	}

	public void setImage_lmobile(String image_lmobile) {
		this.image_lmobile = image_lmobile;
	}

	public void setImage_middle(String image_middle) {
		this.image_middle = image_middle;
	}

	public void setIsAd(int isAd) {
		this.isAd = isAd;
	}

	public void setJoinStatus(int joinStatus) {
		this.joinStatus = joinStatus;
	}

	public void setJoinTime(String joinTime) {
		this.joinTime = joinTime;
	}

	/**
	 * Changing the time does not reorder a list that already holds this event; the new value only
	 * counts at the next sort.
	 */
	public void setLastMessageTime(long lastMessageTime) {
		this.lastMessageTime = lastMessageTime;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setLinkOpen(int linkOpen) {
		this.linkOpen = linkOpen;
	}

	public void setLinkinfo(LinkInfo linkinfo) {
		this.linkinfo = linkinfo;
	}

	public void setLoc_id(String loc_id) {
		this.loc_id = loc_id;
	}

	public void setLoc_name(String loc_name) {
		this.loc_name = loc_name;
	}

	/**
	 * Keeps the caller's list reference, so later changes the caller makes show through this
	 * event.
	 */
	public void setMembers(List<User> members) {
		this.members = members;
	}

	public void setMtime(String mtime) {
		this.mtime = mtime;
	}

	/**
	 * No back link is set on the Pair, so keeping its event consistent with this one is up to the
	 * caller.
	 */
	public void setMyPair(Pair myPair) {
		this.myPair = myPair;
	}

	public void setOwner(EventOwner owner) {
		this.owner = owner;
	}

	public void setPairDes(String pairDes) {
		this.pairDes = pairDes;
	}

	public void setPairedCount(int pairedCount) {
		this.pairedCount = pairedCount;
	}

	public void setPairingCount(int pairingCount) {
		this.pairingCount = pairingCount;
	}

	public void setParter(User parter) {
		this.parter = parter;
	}

	public void setParticipant_count(String participant_count) {
		this.participant_count = participant_count;
	}

	public void setShareLink(String shareLink) {
		this.shareLink = shareLink;
	}

	public void setShowState(int showState) {
		this.showState = showState;
	}

	public void setSimpleShareLink(String simpleShareLink) {
		this.simpleShareLink = simpleShareLink;
	}

	public void setSimpleTime(String simpleTime) {
		this.simpleTime = simpleTime;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setSubcategory_name(String subcategory_name) {
		this.subcategory_name = subcategory_name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setWisher_count(String wisher_count) {
		this.wisher_count = wisher_count;
	}
}
