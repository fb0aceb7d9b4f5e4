/*
 * Keeps filter settings as strings: gps, uidString, pushType and pushRange. Until set, pushType is
 * "-1" and pushRange is "0", while gps and uidString are null; the setters store any value without
 * checks.
 */
package com.dalvinix.pair.model;

/**
 * 位置通知过滤器
 */
public class GroupFilter {
    private String gps;
    private String uidString;
    private String pushType = "-1";
    private String pushRange = "0";

    public String getGps() {
        return gps;
    }

    public String getPushRange() {
        return pushRange;
    }

    public String getPushType() {
        return pushType;
    }

    public String getUidString() {
        return uidString;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public void setPushRange(String pushRange) {
        this.pushRange = pushRange;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public void setUidString(String uidString) {
        this.uidString = uidString;
    }
}
