// Stand-in for the Baidu location SDK's fix: a position in the coordinate system the client asked for.
package com.baidu.location;

/**
 * 一次定位结果.
 */
public class BDLocation {
    private final double mLatitude;
    private final double mLongitude;

    BDLocation(double latitude, double longitude) {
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
