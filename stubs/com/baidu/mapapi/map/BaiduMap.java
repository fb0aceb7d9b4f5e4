// Stand-in for the Baidu map controller: keeps the map status (centre, zoom), the "my location"
// point and the overlays, and tells the listeners when the status changes. Nothing is rendered
// beyond MapView's placeholder.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图控制器替身. animateMapStatus 在主线程下一轮生效(代替动画), setMapStatus 立即生效.
 */
public class BaiduMap {
    final MapView mView;
    final Handler mHandler = new Handler(Looper.getMainLooper());
    final List<OverlayOptions> mOverlays = new ArrayList<OverlayOptions>();
    private MapStatus mStatus = new MapStatus(null, 12);
    private float mMinZoom = 3, mMaxZoom = 21;
    private boolean mMyLocationEnabled;
    private MyLocationData mMyLocationData;
    private OnMapStatusChangeListener mStatusListener;
    OnMapLongClickListener mLongClickListener;

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    BaiduMap(MapView view) {
        mView = view;
    }

    public MapStatus getMapStatus() {
        return mStatus;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    /**
     * Returns nothing in this stub, whereas the Baidu SDK's addOverlay returns the Overlay it
     * draws, so no handle exists here to change or remove one marker.
     */
    public void addOverlay(OverlayOptions options) {
        mOverlays.add(options);
        mView.refresh();
    }

    public void animateMapStatus(final MapStatusUpdate update) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setMapStatus(update);
            }
        });
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (mStatusListener != null) {
            mStatusListener.onMapStatusChangeStart(mStatus);
        }
        mStatus = update.applyTo(mStatus, mMinZoom, mMaxZoom);
        mView.refresh();
        if (mStatusListener != null) {
            mStatusListener.onMapStatusChange(mStatus);
            mStatusListener.onMapStatusChangeFinish(mStatus);
        }
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        mMaxZoom = max;
        mMinZoom = min;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    /**
     * 只有打开定位图层时才记下定位点.
     */
    public void setMyLocationData(MyLocationData data) {
        if (mMyLocationEnabled) {
            mMyLocationData = data;
            mView.refresh();
        }
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mLongClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mStatusListener = listener;
    }

    MyLocationData getMyLocationData() {
        return mMyLocationData;
    }
}
