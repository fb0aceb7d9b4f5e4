/*
 * Holds filter settings with defaults: same city, any gender, ages 16 to 50 and distance 100.
 * Gender is kept as "-1" for both, "1" for male only and "0" for female only.
 */
package com.dalvinix.pair.model;

/**
 * 附近的人过滤器
 */
public class NearbyFilter {
    private boolean sameCity = true;
    private String gender = "-1";
    private int minAge = 16;
    private int maxAge = 50;
    private int distance = 100;

    /**
     * The defaults give "16,50".
     */
    public String getAgeString() {
        return minAge + "," + maxAge;
    }

    public int getDistance() {
        return distance;
    }

    public String getGender() {
        return gender;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public int getMinAge() {
        return minAge;
    }

    public boolean hasFemale() {
        return "-1".equals(gender) || "0".equals(gender);
    }

    public boolean hasMale() {
        return "-1".equals(gender) || "1".equals(gender);
    }

    public boolean isSameCity() {
        return sameCity;
    }

    public void setAge(int min, int max) {
        // Out-of-range or reversed pairs are dropped silently: setAge(20, 60) keeps the old ages.
        if (min > max || min < 16 || max > 50) {
            return;
        }
        this.minAge = min;
        this.maxAge = max;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * Passing false for both leaves the gender unchanged.
     */
    public void setGender(boolean hasMale, boolean hasFemale) {
        if (hasMale && hasFemale) {
            gender = "-1";
        } else if (hasMale) {
            gender = "1";
        } else if (hasFemale) {
            gender = "0";
        }
    }

    public void setSameCity(boolean sameCity) {
        this.sameCity = sameCity;
    }
}
