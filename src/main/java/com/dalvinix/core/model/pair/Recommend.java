package com.dalvinix.core.model.pair;

/**
 * Compact channel entry holding only an id, icon, subject and a local string. ExplodeChannel keeps
 * a list of these alongside its full Channel list, and every accessor stores its value unchanged.
 */
public class Recommend {
	private String channelId;
	private String icon;
	private String local;
	private String subject;
	
	public String getChannelId() {
		return channelId;
	}
	public String getIcon() {
		return icon;
	}
	public String getLocal() {
		return local;
	}
	public String getSubject() {
		return subject;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public void setLocal(String local) {
		this.local = local;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
}
