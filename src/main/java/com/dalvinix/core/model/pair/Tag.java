package com.dalvinix.core.model.pair;

/**
 * A label on a channel or an image. Type "place" marks a location label, which carries gps
 * ("longitude,latitude"), address, city code and, for a shop, its source and business id. On an
 * image, x and y are the label's position as fractions of the image size and direction is the
 * side it points to (LEFT or RIGHT).
 */
public class Tag {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	private String tag;
	private String tagId;
	private String type;
	private String gps;
	private String address;
	private String cityCode;
	private String source;
	private String business_id;
	private int direction;
	private float x;
	private float y;

	public Tag() {
	}

	public Tag(String tag, String tagId) {
		this.tag = tag;
		this.tagId = tagId;
	}

	public String getAddress() {
		return address;
	}

	public int getDirection() {
		return direction;
	}

	public String getGps() {
		return gps;
	}

	public String getTag() {
		return tag;
	}

	public String getTagId() {
		return tagId;
	}

	public String getType() {
		return type;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setBusiness_id(String business_id) {
		this.business_id = business_id;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public void setGps(String gps) {
		this.gps = gps;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}
}
