// Stand-in for the Baidu location client. The device position comes from a setting: the Java
// system properties pair.location.lat / pair.location.lng (GCJ-02 degrees, what a phone in China
// reports). With them unset there is no fix and no callback is made, as with a device that never
// gets one.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位客户端替身: start() 后在主线程回调一次定位结果(坐标系按 setCoorType, "bd09ll" 为百度坐标).
 */
public class LocationClient {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void start() {
        mStarted = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String lat = System.getProperty("pair.location.lat");
                String lng = System.getProperty("pair.location.lng");
                if (!mStarted || lat == null || lng == null) {
                    return;
                }
                LatLng ll = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                if ("bd09ll".equals(mOption.coorType)) {
                    ll = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(ll).convert();
                }
                BDLocation location = new BDLocation(ll.latitude, ll.longitude);
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacksAndMessages(null);
    }
}
