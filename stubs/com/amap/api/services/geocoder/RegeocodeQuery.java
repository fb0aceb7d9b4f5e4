// Stand-in for the AMap reverse-geocoding query: a point (GCJ-02 with GeocodeSearch.AMAP). The
// search radius only narrows street-level answers, which the stand-in does not give.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * 逆地理编码参数.
 */
public class RegeocodeQuery {
    final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }
}
