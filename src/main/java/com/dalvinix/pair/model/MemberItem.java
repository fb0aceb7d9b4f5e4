package com.dalvinix.pair.model;

import com.dalvinix.core.model.common.User;

/**
 * A cell of the forum member grid: type 0 is a member; types 1 and 2 are the two button cells
 * after the members (with an empty user), and tapping type 1 turns on edit mode.
 */
public class MemberItem {
    private int type;
    private User user;

    public MemberItem(int type, User user) {
        this.type = type;
        this.user = user;
    }

    public int getType() {
        return type;
    }

    public User getUser() {
        return user;
    }
}
