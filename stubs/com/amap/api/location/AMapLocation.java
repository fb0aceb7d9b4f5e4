// Stand-in for the AMap location fix: an Android Location (GCJ-02) with the city and its code, or
// an error when there is no fix.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

/**
 * 高德定位结果.
 */
public class AMapLocation extends Location {
    private final String mCity;
    private final String mCityCode;
    private final AMapLocException mException;

    AMapLocation(String provider, String city, String cityCode, AMapLocException exception) {
        super(provider);
        mCity = city;
        mCityCode = cityCode;
        mException = exception;
    }

    public String getCity() {
        return mCity;
    }

    public String getCityCode() {
        return mCityCode;
    }

    public AMapLocException getAMapException() {
        return mException;
    }
}
