// Stand-in for the Baidu geocoder. No map data is served, so reverse geocoding answers from the
// places the app itself holds (see com.amap.api.services.core.KnownPlaces): the places within
// 1000 m as POIs, the nearest one's address, and the city around the point. Where nothing is known
// the result has no address, as the real geocoder reports a failed lookup.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.KnownPlaces;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 反地理编码替身, 结果在主线程回调.
 */
public class GeoCoder {
    private static final double POI_RADIUS = 1000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener mListener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng location = option.location;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String address = null;
                List<PoiInfo> pois = new ArrayList<PoiInfo>();
                ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
                if (location != null) {
                    double[] gcj = KnownPlaces.fromBaidu(location.latitude, location.longitude);
                    for (KnownPlaces.Place place : KnownPlaces.near(gcj[0], gcj[1], POI_RADIUS)) {
                        PoiInfo poi = new PoiInfo();
                        poi.name = place.name;
                        pois.add(poi);
                        if (address == null) {
                            address = place.address != null ? place.address : place.name;
                        }
                    }
                    detail.city = KnownPlaces.cityName(KnownPlaces.cityCodeAt(gcj[0], gcj[1]));
                    if (address == null) {
                        address = detail.city;
                    }
                }
                if (mListener != null) {
                    mListener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(address, pois, detail));
                }
            }
        });
        return true;
    }

    /** Releases the coder: a lookup still pending answers no one. */
    public void destroy() {
        mListener = null;
    }
}
