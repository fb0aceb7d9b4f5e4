// Stand-in for the AMap location manager. The device position comes from a setting: the Java system
// properties pair.location.lat / pair.location.lng (GCJ-02 degrees) and pair.location.city (city
// name). The city code is pair.location.citycode, or else the code of that city in the city list
// the app loaded from the server. With no position set, each update is a failed fix carrying an
// error code, as the real manager reports when it cannot locate.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.core.AMapLocException;
import com.amap.api.services.core.KnownPlaces;

import java.util.HashMap;
import java.util.Map;

/**
 * 高德定位替身: requestLocationData 后立即(主线程下一轮)给出一次结果, 之后每 minTime 毫秒一次, 直到 removeUpdates.
 */
public class LocationManagerProxy {
    private static final int ERROR_NO_FIX = 33;
    private static LocationManagerProxy sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, Runnable> mUpdates = new HashMap<AMapLocationListener, Runnable>();

    public static LocationManagerProxy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocationManagerProxy();
        }
        return sInstance;
    }

    public void setGpsEnable(boolean enable) {
    }

    public void requestLocationData(final String provider, final long minTime, float minDistance,
            final AMapLocationListener listener) {
        removeUpdates(listener);
        Runnable update = new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(currentFix(provider));
                mHandler.postDelayed(this, minTime);
            }
        };
        mUpdates.put(listener, update);
        mHandler.post(update);
    }

    public void removeUpdates(AMapLocationListener listener) {
        Runnable update = mUpdates.remove(listener);
        if (update != null) {
            mHandler.removeCallbacks(update);
        }
    }

    private static AMapLocation currentFix(String provider) {
        String lat = System.getProperty("pair.location.lat");
        String lng = System.getProperty("pair.location.lng");
        if (lat == null || lng == null) {
            return new AMapLocation(provider, null, null, new AMapLocException(ERROR_NO_FIX, "定位失败"));
        }
        String city = System.getProperty("pair.location.city");
        String cityCode = System.getProperty("pair.location.citycode", KnownPlaces.cityCode(city));
        AMapLocation location = new AMapLocation(provider, city, cityCode, new AMapLocException(0, "success"));
        location.setLatitude(Double.parseDouble(lat));
        location.setLongitude(Double.parseDouble(lng));
        return location;
    }
}
