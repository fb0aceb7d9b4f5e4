// Stand-in for the Baidu coordinate converter: converts GCJ-02 ("COMMON", the coordinates of AMap
// and other Chinese maps) to Baidu's BD-09 with the published conversion formula.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * 坐标转换: 国测局坐标(GCJ-02) → 百度坐标(BD-09).
 */
public class CoordinateConverter {
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    public enum CoordType {
        COMMON
    }

    private CoordType mFrom;
    private LatLng mCoord;

    public CoordinateConverter from(CoordType from) {
        mFrom = from;
        return this;
    }

    public CoordinateConverter coord(LatLng coord) {
        mCoord = coord;
        return this;
    }

    /**
     * 未设置源坐标时返回 null.
     */
    public LatLng convert() {
        if (mCoord == null || mFrom == null) {
            return null;
        }
        double x = mCoord.longitude, y = mCoord.latitude;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }
}
