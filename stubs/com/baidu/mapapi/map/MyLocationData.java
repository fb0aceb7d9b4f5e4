// Stand-in for the Baidu "my location" data shown on the map.
package com.baidu.mapapi.map;

/**
 * 定位点数据.
 */
public class MyLocationData {
    public final double latitude;
    public final double longitude;

    MyLocationData(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Keeps only the position; the Baidu builder also takes accuracy and direction.
     */
    public static class Builder {
        private double mLatitude, mLongitude;

        public Builder latitude(double latitude) {
            mLatitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            mLongitude = longitude;
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData(mLatitude, mLongitude);
        }
    }
}
