// Stand-in for the Baidu map projection: maps a pixel of the map view to coordinates around the
// current centre, at Baidu's scale of 2^(18 - zoom) metres per pixel.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * 屏幕坐标与经纬度的换算.
 */
public class Projection {
    private static final double METRES_PER_DEGREE = 111320.0;
    private final BaiduMap mMap;

    Projection(BaiduMap map) {
        mMap = map;
    }

    /**
     * 地图还没有中心点时返回 null.
     */
    public LatLng fromScreenLocation(Point point) {
        MapStatus status = mMap.getMapStatus();
        if (status.target == null) {
            return null;
        }
        double metresPerPixel = Math.pow(2, 18 - status.zoom);
        double dx = (point.x - mMap.mView.getWidth() / 2.0) * metresPerPixel;
        double dy = (point.y - mMap.mView.getHeight() / 2.0) * metresPerPixel;
        double lat = status.target.latitude - dy / METRES_PER_DEGREE;
        double lng = status.target.longitude + dx / (METRES_PER_DEGREE * Math.cos(Math.toRadians(status.target.latitude)));
        return new LatLng(lat, lng);
    }
}
