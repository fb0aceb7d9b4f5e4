// Stand-in for the Baidu geocoder listener interface.
package com.baidu.mapapi.search.geocode;

/**
 * 地理编码/反地理编码结果回调.
 */
public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
