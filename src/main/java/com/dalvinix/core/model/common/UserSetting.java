/*
 * Groups a user's boolean preference switches into one serializable object, which User holds in
 * its setting field. Each switch is a plain field with a getter and setter that do no checks.
 * recommendOn, newfriendOn, matchOn, forumapplyOn and explodeOn start true, and the other six
 * start false. The first four are read through get-prefixed methods and the rest through
 * is-prefixed ones.
 */
package com.dalvinix.core.model.common;

import java.io.Serializable;

public class UserSetting implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean recommendOn = true;
	private boolean newfriendOn = true;
	private boolean matchOn = true;
	private boolean forumapplyOn = true;
	private boolean relationOn = false;
	private boolean privacyOn = false;
	private boolean biseventOn = false;
	/**
	 * Kept apart from User's own faceCovered field, because User.setFaceCovered writes only that
	 * field, so the two values can differ.
	 */
	private boolean faceCovered = false;
	private boolean hidingOn = false;
	/**
	 * Defaults to true even though it is declared among the switches that start false.
	 */
	private boolean explodeOn=true;
	private boolean strangerOff = false;
	
	public boolean getForumapplyOn() {
		return forumapplyOn;
	}

	public boolean getMatchOn() {
		return matchOn;
	}

	public boolean getNewfriendOn() {
		return newfriendOn;
	}

	public boolean getRecommendOn() {
		return recommendOn;
	}

	public boolean isBiseventOn() {
		return biseventOn;
	}

	public boolean isExplodeOn() {
		return explodeOn;
	}

	public boolean isFaceCovered() {
		return faceCovered;
	}

	public boolean isHidingOn() {
		return hidingOn;
	}

	public boolean isPrivacyOn() {
		return privacyOn;
	}

	public boolean isRelationOn() {
		return relationOn;
	}

	public boolean isStrangerOff() {
		return strangerOff;
	}

	public void setBiseventOn(boolean biseventOn) {
		this.biseventOn = biseventOn;
	}

	public void setExplodeOn(boolean explodeOn) {
		this.explodeOn = explodeOn;
	}

	public void setFaceCovered(boolean faceCovered) {
		this.faceCovered = faceCovered;
	}

	public void setForumapplyOn(boolean forumapplyOn) {
		this.forumapplyOn = forumapplyOn;
	}

	public void setHidingOn(boolean hidingOn) {
		this.hidingOn = hidingOn;
	}

	public void setMatchOn(boolean matchOn) {
		this.matchOn = matchOn;
	}

	public void setNewfriendOn(boolean newfriendOn) {
		this.newfriendOn = newfriendOn;
	}

	public void setPrivacyOn(boolean privacyOn) {
		this.privacyOn = privacyOn;
	}

	public void setRecommendOn(boolean recommendOn) {
		this.recommendOn = recommendOn;
	}

	public void setRelationOn(boolean relationOn) {
		this.relationOn = relationOn;
	}
	
	public void setStrangerOff(boolean strangerOff) {
		this.strangerOff = strangerOff;
	}
	
	
}
