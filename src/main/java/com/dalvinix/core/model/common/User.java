/*
 * Holds one user's profile, account, social-graph and display data as a mutable, serializable bean
 * that extends CacheModel and can be cloned. An instance is built empty or partly filled from a
 * ChatUser or SimpleUser, then filled in through setters. Most String fields start as "0" rather
 * than null, while several others start null, so readers must handle both forms. The wishes list
 * is what containWish and getWishIds read, and the blocks list backs isBlock. Several yes/no flags
 * are kept as ints where only 1 counts as true, and each instance creates its own setting and
 * thirdparty objects.
 */
package com.dalvinix.core.model.common;

import com.dalvinix.core.model.im.ChatUser;
import com.dalvinix.core.model.im.SimpleUser;
import com.dalvinix.core.model.pair.Level;
import com.dalvinix.core.model.pair.Moment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class User extends CacheModel implements Serializable, Cloneable {
	/**
	 * Fixed version id: with it, Java serialization still reads older streams after fields are
	 * added, but a changed field type makes deserialization fail.
	 */
	private static final long serialVersionUID = 1L;

	private String uid = "0";
	private String cellphone = "0";
	private String password = "0";
	private String name = "0";
	private String gender = "0";
	private String school = "0";
	private String birthday = "0";
	private String avatar = "0";
	/**
	 * Unlike blocks and wishes, photos starts null, so getPhotos returns null until setPhotos
	 * stores a list.
	 */
	private List<String> photos = null;
	private String thumbSuffix = "0";
	private String ctime = "0";
	private String mtime = "0";
	/**
	 * Boxed Long that defaults to 0 rather than null; setGpstime and the SimpleUser constructor
	 * can replace it with any Long value.
	 */
	private Long gpstime = 0L;
	private String avatartime = "0";
	private String age = "0";
	private String constellation = "0";
	private int followCount = 0;
	private int forumCount = 0;
	private int fanCount = 0;
	/**
	 * Cached id array; getWishIds rebuilds it from wishes whenever wishes is non-null, so a value
	 * stored by setWishIds only comes back while wishes is null.
	 */
	private String[] wishIds = {};
	/**
	 * Starts as an empty list so containWish and getWishIds work on a fresh instance; the
	 * SimpleUser constructor and setWishList can replace it, including with null.
	 */
	private List<Wish> wishes = new ArrayList<Wish>();// my wishes

	private Level level;
	private Pair pair;

	private boolean followed = false;// 被关注状态
	private String distance = "0";

	/**
	 * setting and thirdparty are created eagerly, so their getters return non-null unless a setter
	 * stores null.
	 */
	private UserSetting setting = new UserSetting();
	private String gps = "0";
	private Thirdparty thirdparty = new Thirdparty();
	private String openid = "0";
	private String openparty = "0";
	private String openname = "0";
	private String logintype = "0";
	private boolean privateJoin = false;
	private boolean isNesApply = false;
	private boolean isNewFans = false;
	private boolean isJoin = false;
	private int photoCount = 0;
	private List<String> relationUser;// 交集的用户id
	private int relationType = 0;// 1 朋友 2朋友的朋友
	private int feel = 2;
	private String location = "0";
	private String group = "0";
	private String signature = "0";
	private String occupation = "0";// 职业
	private String company = "0";// 工作公司
	private String hometown = "0";// 老家
	private String mostarea = "0";// 活动范围
	private String isRobot = "0";
	/**
	 * Stored as an int: isSpecial is true only for exactly 1, and setSpecial writes 1 or 0;
	 * isFriend, isEditor and isSuperAdmin follow the same rule.
	 */
	private int special;
	private int isFriend;
	private String gotLikes;
	private List<Moment> lastMoment;
	private String potluck_des;// 袜子出任务描述
	private boolean faceCovered;// 是否遮住脸
	/**
	 * Starts as an empty list, so isBlock on a new instance returns false for every id.
	 */
	private List<String> blocks = new ArrayList<String>();
	private String status;
	private int state;
	private String ryToken;
	private String guideOption; // 新手指引
	private String identity; // 身份标签
	private int isEditor; // 是否为编辑
	private int isSuperAdmin; //是否超级管理员
	private int phonebookCount;//通讯录好友总数
	private int channelCount;//圈子数
	private Tags tags;//标签
	/**
	 * momentFollow and mostPopularity also count as true only when they equal 1.
	 */
	private int momentFollow;
	private int mostPopularity;
	private int pushCount;

	public User() {
	}

	/**
	 * Copies only uid, name and avatartime; every other field keeps its declared default, for
	 * example gpstime 0 and wishes an empty list.
	 */
	public User(ChatUser chatUser) {
		super();
		uid = chatUser.getUid();
		name = chatUser.getName();
		avatartime = chatUser.getAvatartime();
	}

	/**
	 * Copies identity, location and third-party login fields; wishes becomes whatever
	 * simpleUser.getWishes() returns, replacing the empty default, so it may be null or a list the
	 * two objects share.
	 */
	public User(SimpleUser simpleUser) {
		super();
		uid = simpleUser.getUid();
		name = simpleUser.getName();
		avatartime = simpleUser.getAvatartime();
		gpstime = simpleUser.getGpstime();
		wishes = simpleUser.getWishes();
		distance = simpleUser.getDistance();
		openid = simpleUser.getOpenid();
		openparty = simpleUser.getOpenparty();
		openname = simpleUser.getOpenname();
	}

	@Override
	public User clone() throws CloneNotSupportedException {
		User object = null;
		try {
			object = (User) super.clone();
			if (tags != null) {
				object.tags = (Tags) tags.clone();
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Scans wishes in order and returns true at the first wish whose id equals wishId, so with ids
	 * "3" and "7" and wishId "7" it matches on the second element. A null or empty list gives
	 * false.
	 */
	public boolean containWish(String wishId) {
		if (wishes != null) {
			for (int i = 0; i < wishes.size(); i++) {
				if (wishes.get(i).getId().equals(wishId))
					return true;
			}
		}
		return false;
	}

	public String getAge() {
		return age;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getAvatartime() {
		return avatartime;
	}

	public String getBirthday() {
		return birthday;
	}

	public List<String> getBlocks() {
		return blocks;
	}

	public String getCellphone() {
		return cellphone;
	}

	public int getChannelCount() {
		return channelCount;
	}

	public String getCompany() {
		return company;
	}

	public String getConstellation() {
		return constellation;
	}

	public String getCtime() {
		return ctime;
	}

	public String getDistance() {
		return distance;
	}

	public int getFanCount() {
		return fanCount;
	}

	public int getFeel() {
		return feel;
	}

	public int getFollowCount() {
		return followCount;
	}

	public int getForumCount() {
		return forumCount;
	}

	public String getGender() {
		return gender;
	}

	public String getGotLikes() {
		return gotLikes;
	}

	public String getGps() {
		return gps;
	}

	public Long getGpstime() {
		return gpstime;
	}

	public String getGroup() {
		return group;
	}

	public String getGuideOption() {
		return guideOption;
	}

	public String getHometown() {
		return hometown;
	}

	public String getIdentity() {
		return identity;
	}

	public List<Moment> getLastMoment() {
		return lastMoment;
	}

	public Level getLevel() {
		return level;
	}

	public String getLocation() {
		return location;
	}

	public String getLogintype() {
		return logintype;
	}

	public String getMostarea() {
		return mostarea;
	}

	public String getMtime() {
		return mtime;
	}

	public String getName() {
		return name;
	}

	public String getOccupation() {
		return occupation;
	}

	public String getOpenid() {
		return openid;
	}

	public String getOpenname() {
		return openname;
	}

	public String getOpenparty() {
		return openparty;
	}

	public Pair getPair() {
		return pair;
	}


	public String getPassword() {
		return password;
	}

	public int getPhonebookCount() {
		return phonebookCount;
	}

	public int getPhotoCount() {
		return photoCount;
	}

	public List<String> getPhotos() {
		return photos;
	}

	/**
	 * Reads the potluck_des field under a camel-case accessor name; setPotluckDes writes the same
	 * field.
	 */
	public String getPotluckDes() {
		return potluck_des;
	}

	public int getPushCount() {
		return pushCount;
	}

	/**
	 * Turns relationType into a display label: 1 and 2 give the two relation names, while the
	 * default 0 or any other value gives an empty string.
	 */
	public String getRelation() {
		return relationType == 1 ? "朋友" : relationType == 2 ? "朋友的朋友" : "";
	}

	public int getRelationType() {
		return relationType;
	}

	public List<String> getRelationUser() {
		return relationUser;
	}

	public String getRyToken() {
		return ryToken;
	}

	public String getSchool() {
		return school;
	}

	public UserSetting getSetting() {
		return setting;
	}

	/**
	 * Exposes the signature field as sign; setSign writes that same field.
	 */
	public String getSign() {
		return signature;
	}

	public int getState() {
		return state;
	}

	public String getStatus() {
		return status;
	}

	public Tags getTags() {
		return tags;
	}

	public Thirdparty getThirdparty() {
		return thirdparty;
	}

	public String getThumbSuffix() {
		return thumbSuffix;
	}

	public String getUid() {
		return uid;
	}

	/**
	 * On every call, rebuilds wishIds from wishes in list order and stores it back in the field:
	 * wishes with ids "3" and "7" give {"3","7"}, and an empty list gives a zero-length array.
	 * Only when wishes is null does it return the stored array, either from setWishIds or the
	 * initial empty one.
	 */
	public String[] getWishIds() {
		if (wishes != null) {
			wishIds = new String[wishes.size()];
			for (int i = 0; i < wishes.size(); i++) {
				wishIds[i] = wishes.get(i).getId();
			}
		}
		return wishIds;
	}

	public List<Wish> getWishList() {
		return wishes;
	}

	/**
	 * Uses List.contains, so an id matches by String.equals against the current blocks list.
	 */
	public boolean isBlock(String uid) {
		return blocks.contains(uid);
	}

	public boolean isEditor() {
		return isEditor == 1;
	}

	public boolean isFaceCovered() {
		return faceCovered;
	}

	public boolean isFollowed() {
		return followed;
	}

	public boolean isFriend() {
		return isFriend == 1;
	}

	public boolean isJoin() {
		return isJoin;
	}

	public boolean isMomentFollow() {
		return momentFollow == 1;
	}
	
	public boolean isMostPopularity(){
		return mostPopularity == 1;
	}
	
	public boolean isNesApply() {
		return isNesApply;
	}

	public boolean isNewFans() {
		return isNewFans;
	}

	public boolean isPrivateJoin() {
		return privateJoin;
	}

	/**
	 * Returns the raw string stored by setIsRobot ("0" by default), not a boolean, so callers
	 * compare the text themselves.
	 */
	public String isRobot() {
		return isRobot;
	}

	public boolean isSpecial() {
		return special == 1;
	}

	// 圈子是否为超级管理员
	public boolean isSuperAdmin() {
		return isSuperAdmin == 1;
	}
	
	
	public void setAge(String age) {
		this.age = age;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setAvatartime(String avatartime) {
		this.avatartime = avatartime;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setBlocks(List<String> blocks) {
		this.blocks = blocks;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	public void setChannelCount(int channelCount) {
		this.channelCount = channelCount;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}
	

	public void setDistance(String distance) {
		this.distance = distance;
	}

	/**
	 * Converts to the int flag, true to 1 and false to 0, which is the value isEditor tests for.
	 */
	public void setEditor(boolean isEditor) {
		this.isEditor = isEditor ? 1 : 0;
	}

	public void setFaceCovered(boolean faceCovered) {
		this.faceCovered = faceCovered;
	}

	public void setFanCount(int count) {
		this.fanCount = count;
	}

	public void setFeel(int feel) {
		this.feel = feel;
	}

	public void setFollowCount(int count) {
		this.followCount = count;
	}
	public void setFollowed(boolean followed) {
		this.followed = followed;
	}

	public void setForumCount(int count) {
		this.forumCount = count;
	}

	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend ? 1 : 0;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setGotLikes(String gotLikes) {
		this.gotLikes = gotLikes;
	}

	public void setGps(String gps) {
		this.gps = gps;
	}

	public void setGpstime(Long gpstime) {
		this.gpstime = gpstime;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setGuideOption(String guideOption) {
		this.guideOption = guideOption;
	}

	public void setHometown(String hometown) {
		this.hometown = hometown;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public void setIsRobot(String isRobot) {
		this.isRobot = isRobot;
	}

	public void setJoin(boolean isJoin) {
		this.isJoin = isJoin;
	}

	public void setLastMoment(List<Moment> lastMoment) {
		this.lastMoment = lastMoment;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setLogintype(String logintype) {
		this.logintype = logintype;
	}

	public void setMomentFollow(boolean momentFollow) {
		this.momentFollow = momentFollow ? 1 : 0;
	}
	/**
	 * Unlike the other flag setters, this takes the raw int and stores it unchanged, so a value
	 * such as 2 makes isMostPopularity return false.
	 */
	public void setMostPopularity(int mostPopularity){
		this.mostPopularity = mostPopularity;
	}
	public void setMostarea(String mostarea) {
		this.mostarea = mostarea;
	}

	public void setMtime(String mtime) {
		this.mtime = mtime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNesApply(boolean isNesApply) {
		this.isNesApply = isNesApply;
	}

	public void setNewFans(boolean isNewFans) {
		this.isNewFans = isNewFans;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setOpenname(String openname) {
		this.openname = openname;
	}

	public void setOpenparty(String openparty) {
		this.openparty = openparty;
	}

	public void setPair(Pair pair) {
		this.pair = pair;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPhonebookCount(int phonebookCount) {
		this.phonebookCount = phonebookCount;
	}

	public void setPhotoCount(int photoCount) {
		this.photoCount = photoCount;
	}

	public void setPhotos(List<String> photos) {
		this.photos = photos;
	}

	public void setPotluckDes(String potluckDes) {
		this.potluck_des = potluckDes;
	}

	public void setPrivateJoin(boolean privateJoin) {
		this.privateJoin = privateJoin;
	}

	public void setPushCount(int pushCount) {
		this.pushCount = pushCount;
	}

	public void setRelationType(int relationType) {
		this.relationType = relationType;
	}

	public void setRelationUser(List<String> relationUser) {
		this.relationUser = relationUser;
	}

	public void setRyToken(String ryToken) {
		this.ryToken = ryToken;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public void setSetting(UserSetting setting) {
		this.setting = setting;
	}

	public void setSign(String sign) {
		this.signature = sign;
	}

	public void setSpecial(boolean isSpecial) {
		this.special = isSpecial ? 1 : 0;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setSuperAdmin(boolean isSuperAdmin) {
		this.isSuperAdmin = isSuperAdmin ? 1 : 0;
	}

	public void setTags(Tags tags) {
		this.tags = tags;
	}

	public void setThirdparty(Thirdparty thirdparty) {
		this.thirdparty = thirdparty;
	}

	public void setThumbSuffix(String thumbSuffix) {
		this.thumbSuffix = thumbSuffix;
	}
	
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * A null argument is ignored and the current array is kept. A non-null array is stored, but
	 * the next getWishIds call overwrites it while wishes is non-null.
	 */
	public void setWishIds(String[] wishIds) {
		if (wishIds != null)
			this.wishIds = wishIds;
	}

	/**
	 * Replaces the list itself; after null, containWish returns false and getWishIds falls back to
	 * the stored wishIds array.
	 */
	public void setWishList(List<Wish> wishList) {
		this.wishes = wishList;
	}

	
}
