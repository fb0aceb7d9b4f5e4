// Stand-in for the AMap search SDK's coordinate (GCJ-02 degrees).
package com.amap.api.services.core;

/**
 * 高德坐标点.
 */
public class LatLonPoint {
    private final double mLatitude;
    private final double mLongitude;

    public LatLonPoint(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
