// Stand-in for the AMap location listener interface (an Android LocationListener as well).
package com.amap.api.location;

import android.location.LocationListener;

/**
 * 高德定位回调.
 */
public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
