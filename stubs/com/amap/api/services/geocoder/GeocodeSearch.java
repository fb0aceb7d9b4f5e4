// Stand-in for the AMap geocoder. No map data is served, so reverse geocoding answers the city
// code from what the app itself holds (see KnownPlaces): the city of the nearest known place or of
// the device's last fix. Where no city is known the result carries no address.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.KnownPlaces;

/**
 * 逆地理编码替身, 结果在主线程回调(rCode 0 为成功).
 */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener mListener;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        mListener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String cityCode = KnownPlaces.cityCodeAt(query.point.getLatitude(), query.point.getLongitude());
                if (mListener != null) {
                    mListener.onRegeocodeSearched(new RegeocodeResult(cityCode == null ? null : new RegeocodeAddress(cityCode)), 0);
                }
            }
        });
    }
}
