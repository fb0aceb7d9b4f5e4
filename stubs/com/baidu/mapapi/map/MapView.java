// Stand-in for the Baidu map view: instead of map tiles it shows a plain placeholder text with the
// centre, zoom, "my location" point and marker count of its BaiduMap. A long press reports the
// pressed point to the map's long-click listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * 地图视图替身: 灰底占位, 显示地图状态.
 */
public class MapView extends FrameLayout {
    private final BaiduMap mMap = new BaiduMap(this);
    private final TextView mPlaceholder;
    private final Point mTouch = new Point();

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        mPlaceholder = new TextView(context);
        mPlaceholder.setGravity(Gravity.CENTER);
        addView(mPlaceholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mMap.mLongClickListener != null && mMap.getMapStatus().target != null) {
                    mMap.mLongClickListener.onMapLongClick(mMap.getProjection().fromScreenLocation(mTouch));
                }
                return true;
            }
        });
        refresh();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        mTouch.set((int) event.getX(), (int) event.getY());
        return super.dispatchTouchEvent(event);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    /**
     * Empty in this stub; the Baidu MapView shows or hides its zoom buttons here.
     */
    public void showZoomControls(boolean show) {
    }

    /**
     * Empty in this stub; the Baidu MapView resumes map drawing in onResume and pauses it in
     * onPause.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * 丢弃尚未生效的状态变更, 之后不再回调监听.
     */
    public void onDestroy() {
        mMap.mHandler.removeCallbacksAndMessages(null);
    }

    void refresh() {
        MapStatus status = mMap.getMapStatus();
        StringBuilder text = new StringBuilder("地图");
        if (status.target != null) {
            text.append(String.format(Locale.US, "\n%.6f, %.6f", status.target.latitude, status.target.longitude));
        }
        text.append(String.format(Locale.US, "\nzoom %.1f", status.zoom));
        MyLocationData me = mMap.getMyLocationData();
        if (me != null) {
            text.append(String.format(Locale.US, "\n我的位置 %.6f, %.6f", me.latitude, me.longitude));
        }
        if (!mMap.mOverlays.isEmpty()) {
            text.append("\n标注 ").append(mMap.mOverlays.size());
        }
        mPlaceholder.setText(text);
    }
}
