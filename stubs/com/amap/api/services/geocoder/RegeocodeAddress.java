// Stand-in for the AMap reverse-geocoded address; only the city code is asked for.
package com.amap.api.services.geocoder;

/**
 * 逆地理编码得到的地址.
 */
public class RegeocodeAddress {
    private final String mCityCode;

    RegeocodeAddress(String cityCode) {
        mCityCode = cityCode;
    }

    public String getCityCode() {
        return mCityCode;
    }
}
