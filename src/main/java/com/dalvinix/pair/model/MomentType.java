/*
 * Maps each moment page to a numeric string value and a type name. valuesOf scans every constant
 * for an exact value match and returns null when none matches, so "9" or null both yield null.
 */
package com.dalvinix.pair.model;

/**
 0:followspage   我关注的
 1:freshpage     明星鲜
 2:recommendpage 推荐
 3:userpage   用户鲜
 4:channelpage  团鲜
 5:newertaskpage 新手任务鲜
 */
public enum MomentType {
  FOLLOW("0","follows"), FRESH("1","fresh"), RECOMMEND("2" ,"recommend"), USER("3","user"),
  CHANNEL("4","channel"),NEWERTASK("5","NEWERTASK"),FAVORITE_L("6","favorite_l"),FAVORITE_T("7","favorite_t"),USERFOLLOW("8","userFollow");

    private String value;
    private String type;

    MomentType(String value, String type) {
        this.value = value;
        this.type = type;
    }

    /**
     * Looks up by value, not by type name.
     */
    public static MomentType valuesOf(String value) {
        for (MomentType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
