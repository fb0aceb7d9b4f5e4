/*
 * Lets the user pick a location by moving a map under a fixed center pin. The map first centers on
 * the cached GPS string and then follows fixes from the Baidu location client. Each time the map
 * stops moving, the center pixel is converted to a coordinate, stored in mLatLng and
 * reverse-geocoded into mAddress. The choose button returns those two fields, so the result comes
 * from the last settled position and its finished lookup. The lifecycle methods forward to the
 * MapView and release the location client and geocoder.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.util.ToastUtils;

/**
 * 聊天中发送位置: 地图中心的大头针所指即所选位置, 地图停稳后反查地址. 点"发送"把位置(百度坐标, JSON,
 * 键 "LatLng")和地址("address")交回 AChatActivity; 取消时不带数据返回.
 */
public class LocationChooseActivity extends BaseActivity {

    private MapView mMapView;
    private BaiduMap mMap;
    private TextView mAddressView, mCancelView, mChooseView;
    private LocationClient mLocationClient;
    /**
     * Holds the last selected coordinate. It stays null until the cached GPS parses or the map
     * settles once, and choosing is refused while it is null.
     */
    private LatLng mLatLng;
    /**
     * Holds the name for mLatLng; it stays null when the lookup fails or has not returned, and it
     * is sent as is.
     */
    private String mAddress;
    private GeoCoder mGeoCoder;

    /**
     * 首个 POI 的名字优先于街道地址.
     */
    private void reverseGeoCode(LatLng latLng) {
        // Each settle starts a fresh geocoder, and the previous one is destroyed first, so at most
        // one is kept.
        if (mGeoCoder != null) {
            mGeoCoder.destroy();
        }
        GeoCoder geoCoder = GeoCoder.newInstance();
        mGeoCoder = geoCoder;
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // A missing result or address clears mAddress, so an earlier name is not sent with
                // the new point.
                if (result == null || result.getAddress() == null) {
                    mAddress = null;
                    mAddressView.setText(R.string.get_location_info_fail);
                    return;
                }
                // With a non-empty POI list the first POI's name is used; otherwise the full
                // address string is used.
                if (result.getPoiList() != null && result.getPoiList().size() > 0) {
                    mAddress = result.getPoiList().get(0).name;
                } else {
                    mAddress = result.getAddress();
                }
                mAddressView.setText(mAddress);
            }
        });
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
    }

    @Override
    protected void initViews() {
        mMapView = (MapView) findViewById(R.id.mapView);
        mAddressView = (TextView) findViewById(R.id.addressView);
        mCancelView = (TextView) findViewById(R.id.cancelView);
        mChooseView = (TextView) findViewById(R.id.chooseView);
        mMap = mMapView.getMap();
        mMap.setMyLocationEnabled(true);
        mMapView.showZoomControls(false);

        // 先以缓存的位置("经度,纬度", 百度坐标)为中心, 再用实时定位校正
        String[] points = AppCache.instance().getGps().split(",");
        // A value that does not split into exactly two parts only sets zoom 17 and leaves mLatLng
        // null.
        if (points.length == 2) {
            // LatLng takes latitude first, so the two parts are swapped from their cached order.
            mLatLng = new LatLng(Double.parseDouble(points[1]), Double.parseDouble(points[0]));
            mMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(mLatLng, 17));
        } else {
            mMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(17));
        }

        mLocationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // bd09ll asks for Baidu coordinates, the same system the map and the cached value use.
        option.setCoorType("bd09ll");
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Each fix moves the my-location marker and recenters the map, which in turn
                // updates the selection through the status listener.
                if (bdLocation != null) {
                    mMap.setMyLocationData(new MyLocationData.Builder()
                            .latitude(bdLocation.getLatitude())
                            .longitude(bdLocation.getLongitude())
                            .build());
                    mMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(
                            new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude())));
                }
            }
        });
        mLocationClient.start();
    }

    @Override
    protected void initEvents() {
        mMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // 大头针固定在地图中央, 所选位置即中心像素对应的坐标
                LatLng center = mMap.getProjection().fromScreenLocation(
                        new Point(mMapView.getWidth() / 2, mMapView.getHeight() / 2));
                // A null center keeps the previous selection and starts no lookup.
                if (center != null) {
                    mLatLng = center;
                    reverseGeoCode(mLatLng);
                }
            }
        });
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mChooseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An address is not required: a point whose lookup failed is still sent, with a
                // null address.
                if (mLatLng == null) {
                    ToastUtils.showToast(mContext, getString(R.string.get_location_info_fail));
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("LatLng", Utils.json(mLatLng));
                intent.putExtra("address", mAddress);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 在 setContentView 加载 MapView 之前初始化地图 SDK
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_location_choose_layout);
        initViews();
        initEvents();
    }

    @Override
    protected void onResume() {
        // The MapView needs its own resume and pause calls to follow the activity's state.
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The location client, geocoder and map view are released before the base class
        // unregisters the activity.
        mLocationClient.stop();
        if (mGeoCoder != null) {
            mGeoCoder.destroy();
            mGeoCoder = null;
        }
        mMapView.onDestroy();
        super.onDestroy();
    }
}
