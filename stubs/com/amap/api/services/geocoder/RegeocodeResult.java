// Stand-in for the AMap reverse-geocoding result.
package com.amap.api.services.geocoder;

/**
 * 逆地理编码结果; 城市未知时没有地址(null).
 */
public class RegeocodeResult {
    private final RegeocodeAddress mAddress;

    RegeocodeResult(RegeocodeAddress address) {
        mAddress = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return mAddress;
    }
}
