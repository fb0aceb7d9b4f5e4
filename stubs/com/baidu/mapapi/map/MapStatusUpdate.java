// Stand-in for the Baidu map status update: a change of centre and/or zoom applied to a MapStatus.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * 地图状态的一次变更.
 */
public class MapStatusUpdate {
    private final LatLng mTarget;
    private final float mZoom;
    private final float mZoomBy;

    MapStatusUpdate(LatLng target, float zoom, float zoomBy) {
        mTarget = target;
        mZoom = zoom;
        mZoomBy = zoomBy;
    }

    MapStatus applyTo(MapStatus status, float minZoom, float maxZoom) {
        float zoom = Float.isNaN(mZoom) ? status.zoom + mZoomBy : mZoom;
        return new MapStatus(mTarget != null ? mTarget : status.target, Math.max(minZoom, Math.min(maxZoom, zoom)));
    }
}
