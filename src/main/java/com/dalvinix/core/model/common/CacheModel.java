package com.dalvinix.core.model.common;

import java.io.Serializable;

/**
 * Base of the cached models (User, Forum). fullInfo tells a complete profile from the short form
 * that lists carry; the update tasks send mtime only for a full one, so a short one is refetched.
 */
public class CacheModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean fullInfo = false;

	public boolean isFullInfo() {
		return fullInfo;
	}
}
