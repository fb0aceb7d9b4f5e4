/*
 * Ties a wish to an optional pair, together with a time in milliseconds. Built from a pair, the
 * time is the pair's creation time in seconds times 1000L, computed as a long. Built from a wish
 * alone, it is the current server time and the pair stays null.
 */
package com.dalvinix.pair.model;

import com.dalvinix.core.model.common.Pair;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.common.Wish;
import com.dalvinix.pair.im.manager.ServerTimeManager;

/**
 * 配对信息
 */
public class MatchInfo {
    private Wish wish;
    private Pair pair;
    private long time;

    public MatchInfo() {
    }

    public MatchInfo(Pair pair) {
        this.time = pair.getCtime() * 1000L;
        this.wish = pair.getWish();
        this.pair = pair;
    }

    public MatchInfo(Wish wish) {
        this.time = ServerTimeManager.getInstance().getCurrentTime();
        this.wish = wish;
    }

    public Pair getPair() {
        return pair;
    }

    public User getPairedUser() {
        if (pair == null) {
            return null;
        }
        return pair.getPairedUser();
    }

    public long getTime() {
        return time;
    }

    public Wish getWish() {
        return wish;
    }

    public void setPair(Pair pair) {
        this.pair = pair;
        if (pair != null) {
            // A null pair leaves the previous time in place.
            time = pair.getCtime() * 1000L;
        }
    }

    public void setWish(Wish wish) {
        this.wish = wish;
    }
}
