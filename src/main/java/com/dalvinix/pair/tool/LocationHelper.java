/*
 * Turns AMap location fixes into app-wide location state. The single instance enables GPS and
 * initialises the Baidu SDK, and the start methods register it for AMap updates. Each successful
 * fix is converted to Baidu coordinates; if it carries a city code, the position goes to AppCache,
 * a GPS-changed event is posted, the city is checked against the cached one and, when logged in,
 * sent to the server. A callback given to startLocationOnce then gets the fix once.
 */
package com.dalvinix.pair.tool;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.http.RequestManager;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.request.api.UserRequest;
import com.dalvinix.pair.util.Logger;

import de.greenrobot.event.EventBus;

public class LocationHelper implements AMapLocationListener {
	private static final String TAG = LocationHelper.class.getSimpleName();
	private static LocationHelper instance = null;
	private LocationCallback callback;
	/**
	 * All three are set together, only from fixes with a non-empty city code; they stay null until
	 * the first such fix and keep their values after stopLocation.
	 */
	private String gps, cityName, cityCode;
	private LocationManagerProxy locationManager;

	/**
	 * Treats the AMap latitude and longitude as CoordType.COMMON input and returns the converted
	 * point used for both the callback and the stored gps string.
	 */
	private LatLng convertCoordinate(LatLng sourceLatLng) {
		// 将通用坐标转化成百度坐标
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.COMMON);
		converter.coord(sourceLatLng);
		LatLng desLatLng = converter.convert();
		return desLatLng;
	}

	/**
	 * Runs once through getInstance; SDKInitializer is called here so that convertCoordinate can
	 * be used when fixes arrive.
	 */
	private LocationHelper() {
		locationManager = LocationManagerProxy.getInstance(SysApplication
				.getInstance());
		locationManager.setGpsEnable(true);
		SDKInitializer.initialize(SysApplication.getInstance());
	}

	public static LocationHelper getInstance() {
		if (null == instance)
			instance = new LocationHelper();
		return instance;
	}

	/**
	 * Replaces any pending callback rather than queuing it. Removing the listener first keeps this
	 * instance from being registered twice; the request passes 5 * 60 * 1000 = 300000 ms (five
	 * minutes) and 15 as time and distance limits. Updates go on after the callback fires, until
	 * stopLocation.
	 */
	public void startLocationOnce(LocationCallback callback) {
		Logger.debug(TAG, "startLocationOnce");
		this.callback = callback;
		locationManager.removeUpdates(this);
		locationManager.requestLocationData("lbs",
				5 * 60 * 1000, 15, this);
	}

	/**
	 * Same request as startLocationOnce but leaves callback untouched, so a one-shot callback
	 * still pending will still be called.
	 */
	public void startLocation() {
		Logger.debug(TAG, "startLocation");
		locationManager.removeUpdates(this);
		locationManager.requestLocationData("lbs",
				5 * 60 * 1000, 15, this);
	}

	public void stopLocation() {
		Logger.debug(TAG, "stopLocation");
		locationManager.removeUpdates(this);
	}

	public boolean isCityCodeReady() {
		return cityCode != null;
	}

	/**
	 * Writes only when the code differs from AppCache. Example: cached "010", new "021" with a
	 * name saves the code and a CityInfo, posts CITY_CHANGE_CATION and returns true; with a null
	 * name only the code is saved, no event, still true; equal codes return false.
	 */
	public boolean updateCityInfo() {
		String oldCityCode = AppCache.instance().getCityCode();
		Logger.debug(TAG, "updateCityInfo" + " mCityCode:" + cityCode
				+ "  mCityName: " + cityName + "  oldCityCode:" + oldCityCode);
		boolean cityChanged = false;
		if (cityCode != null
				&& !cityCode.equals(AppCache.instance().getCityCode())) {
			Logger.debug(TAG, "updateCityInfo");
			cityChanged = true;
			AppCache.instance().setCityCode(cityCode);
			if (cityName != null) {
				CityInfo cityInfo = new CityInfo();
				cityInfo.setName(cityName);
				cityInfo.setCityCode(cityCode);
				AppCache.instance().setCityInfo(cityInfo);
				EventBus.getDefault().post(
						new MessageEvent("android.intent.action.CITY_CHANGE_CATION"));
			}
		}
		return cityChanged;
	}

	/**
	 * Skipped when logged out or before a city code exists; the server reply is only logged, with
	 * code 0 counting as success.
	 */
	public void updateGps() {
		if (AppCache.instance().isLogged() && cityCode != null) {
			UserRequest.getInstance().updateGps(cityCode, gps,
					new RequestManager.RequestListener() {

						@Override
						public void onRequest() {
						}

						@Override
						public void onSuccess(Object response, String method,
								int id, Class type) {
							JSONData result = (JSONData) response;
							handleResult(result, method, id, type);
						}

						@Override
						public void onError(String errorMsg, String method,
								int id) {
							Logger.debug(TAG, "updateGps  " + errorMsg);
						}

						public void handleResult(JSONData response,
								String method, int id, Class type) {
							Logger.debug(
									TAG,
									"updateGps  "
											+ (response.getCode().intValue() == 0));
						}
					});
		}
	}

	public interface LocationCallback {
		void onLocation(LatLng latLng, String cityCode, String cityName);
	}

	/**
	 * The plain Android Location callbacks are empty; fixes are handled only in the AMapLocation
	 * overload.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		Logger.debug(TAG, "onLocationChanged " + location);
		if (null != location) {
			// Error code 0 means a valid fix; any other code is only logged with provider and
			// message, nothing changes and the callback stays pending.
			if (location.getAMapException().getErrorCode() == 0) {
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				ll = convertCoordinate(ll);
				Logger.debug(TAG, "onLocationChanged latlng " + ll.toString());
				// Longitude comes first, then latitude.
				String thisGps = ll.longitude + "," + ll.latitude;
				String thisCityCode = location.getCityCode();
				String thisCityName = location.getCity();
				if (thisCityCode != null && thisCityCode.length() > 0) {
					gps = thisGps;
					AppCache.instance().setGps(gps);
					EventBus.getDefault().post(
							new MessageEvent("android.intent.action.GPS_CHANGED_ACTION"));
					cityName = thisCityName;
					cityCode = thisCityCode;
					updateCityInfo();
					updateGps();
				}
				// The one-shot callback gets every successful fix, even one without a city code,
				// after the city of the fix is saved (the screens read it from AppCache).
				if (callback != null) {
					callback.onLocation(ll, thisCityCode, thisCityName);
					callback = null;
				}
			} else {
				Logger.debug(TAG, location.getProvider() + " - "
						+ location.getAMapException().getErrorMessage());
			}
		}
	}
}
