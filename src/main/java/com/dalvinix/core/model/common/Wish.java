/*
 * Describes one wish entry as a serializable bean: ids, display text and images, pairing counters,
 * time and node settings, and a list of WishVerb titles. Every field has a plain getter and setter
 * with no validation and no derived values. Many String fields default to "0", while image,
 * describe, des, source, link, cityCode and ctime default to null, so readers must handle both.
 * User keeps these in its wishes list and tells them apart only by getId.
 */
package com.dalvinix.core.model.common;

import java.io.Serializable;
import java.util.List;

public class Wish implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * id is the value User.containWish and User.getWishIds read; it starts as "0", so a wish whose
	 * id was never set matches a lookup for "0".
	 */
	private String id="0";;
	private String pid="0";
	private String name="0";
	private String alias="0";
	private int type=0;
	private int wOrder=0;
	private String image;
	private String checked_image;
	private String describe;
	private int isDel=0;
	/**
	 * Starts null, so getTitles returns null until setTitles stores a list.
	 */
	private List<WishVerb> titles; 
	private String verb="0";
	private String sourceId;
	private String des;
	private String source;
	/**
	 * The pairing counters are plain ints starting at 0, and their setters accept any value,
	 * including negatives.
	 */
	private int pairedCount; //配对成功次数
	private int pairingCount;//配对中次数
    private String link;//分享链接
    private String expire="0";
    private String special="0";;
    private String cityCode;//城市代码
    private String tags="0";;//标签
    private String keyWords="0";//关键词
    private String timeKind="0";;//内容组ID
    private String defaultTimeId="0";;//默认时间段ID
    private String ctime; //创建时间
    /**
     * Has no initializer, so it starts at 0, as does stable.
     */
    private int linkOpen; //是否弹出link页面
    private String timeName="0";;//事件时间
    private int isNode=0;//是否是节点类型 0：否（默认），1：是
    private int stable;//是否支持固定时间
    /**
     * The field name starts upper case; setNodeKey assigns it without this. because the parameter
     * nodeKey differs only in case.
     */
    private String NodeKey="0";;//节点服务key
    private String subject="0";;//意愿领域id
    private String verbs="0";;//三级动词词库id
    private String versionTime="0";;//版本号
    /**
     * Kept as a String defaulting to "0", not a boolean, so callers compare the text.
     */
    private String favorite="0";//是否订阅
    
    /**
     * Static accessor for the serialization version constant; it reads no instance state.
     */
    public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getAlias() {
		return alias;
	}

	public String getChecked_image() {
		return checked_image;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getCtime() {
		return ctime;
	}

	public String getDefaultTimeId() {
		return defaultTimeId;
	}

	public String getDes() {
		return des;
	}

	public String getDescribe() {
		return describe;
	}

	public String getExpire() {
		return expire;
	}

	public String getFavorite() {
		return favorite;
	}

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	/**
	 * Returns the int flag as stored (0 by default), not a boolean, so callers test the value
	 * themselves.
	 */
	public int getIsDel() {
		return isDel;
	}

	public int getIsNode() {
		return isNode;
	}

	public String getKeyWords() {
		return keyWords;
	}

	public String getLink() {
		return link;
	}

	public int getLinkOpen() {
		return linkOpen;
	}

	public String getName() {
		return name;
	}

	public String getNodeKey() {
		return NodeKey;
	}

	public int getPairedCount() {
		return pairedCount;
	}

	public int getPairingCount() {
		return pairingCount;
	}

	public String getPid() {
		return pid;
	}

	public String getSource() {
		return source;
	}

	public String getSourceId() {
		return sourceId;
	}

	public String getSpecial() {
		return special;
	}

	public int getStable() {
		return stable;
	}

	public String getSubject() {
		return subject;
	}

	public String getTags() {
		return tags;
	}

	public String getTimeKind() {
		return timeKind;
	}

	public String getTimeName() {
		return timeName;
	}

	public List<WishVerb> getTitles() {
		return titles;
	}

	public int getType() {
		return type;
	}

	public String getVerb() {
		return verb;
	}

	public String getVerbs() {
		return verbs;
	}

	public String getVersionTime() {
		return versionTime;
	}

	/**
	 * Accessor pair getwOrder and setwOrder keeps the field's lowercase w in the method names.
	 */
	public int getwOrder() {
		return wOrder;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setChecked_image(String checked_image) {
		this.checked_image = checked_image;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public void setDefaultTimeId(String defaultTimeId) {
		this.defaultTimeId = defaultTimeId;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public void setExpire(String expire) {
		this.expire = expire;
	}

	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}

	public void setIsNode(int isNode) {
		this.isNode = isNode;
	}

	public void setKeyWords(String keyWords) {
		this.keyWords = keyWords;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setLinkOpen(int linkOpen) {
		this.linkOpen = linkOpen;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Writes the upper-case NodeKey field that getNodeKey returns.
	 */
	public void setNodeKey(String nodeKey) {
		NodeKey = nodeKey;
	}

	public void setPairedCount(int pairedCount) {
		this.pairedCount = pairedCount;
	}

	public void setPairingCount(int pairingCount) {
		this.pairingCount = pairingCount;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public void setSpecial(String special) {
		this.special = special;
	}

	public void setStable(int stable) {
		this.stable = stable;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public void setTimeKind(String timeKind) {
		this.timeKind = timeKind;
	}

	public void setTimeName(String timeName) {
		this.timeName = timeName;
	}

	public void setTitles(List<WishVerb> titles) {
		this.titles = titles;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setVerb(String verb) {
		this.verb = verb;
	}

	public void setVerbs(String verbs) {
		this.verbs = verbs;
	}

	public void setVersionTime(String versionTime) {
		this.versionTime = versionTime;
	}

	public void setwOrder(int wOrder) {
		this.wOrder = wOrder;
	}
    
    
}
