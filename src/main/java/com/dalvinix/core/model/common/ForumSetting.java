package com.dalvinix.core.model.common;

/**
 * Owner switches of a forum: whether join applications and messages are on.
 */
public class ForumSetting {
	private boolean applyOn;
	private boolean messageOn;

	public boolean isApplyOn() {
		return applyOn;
	}

	public boolean isMessageOn() {
		return messageOn;
	}

	public void setApplyOn(boolean applyOn) {
		this.applyOn = applyOn;
	}

	public void setMessageOn(boolean messageOn) {
		this.messageOn = messageOn;
	}
}
