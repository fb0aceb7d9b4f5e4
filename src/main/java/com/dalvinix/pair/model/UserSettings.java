package com.dalvinix.pair.model;

/**
 * The user's push settings for a new forum: whom it is pushed to and over what range.
 */
public class UserSettings {
    private String pushTo;
    private String pushRange;

    public String getPushRange() {
        return pushRange;
    }

    public String getPushTo() {
        return pushTo;
    }
}
