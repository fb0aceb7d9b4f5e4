/*
 * Shows one location on an embedded Baidu map and lets the user start navigation in an installed
 * map app. initViews takes the coordinates from the first non-empty intent extra, in the order
 * message, event, tag, trade, gps. If none is set, it falls back to the device position cached in
 * AppCache, and any parse failure shows a toast and finishes the activity. When the data has no
 * address text, gpsToAdress reverse-geocodes the point and writes the answer into the info view
 * later. Tapping the direction view checks which navigation apps are installed, then launches one
 * or lets the user choose.
 */
package com.dalvinix.pair.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dalvinix.core.model.common.Event;
import com.dalvinix.core.model.im.ChatMapMessage;
import com.dalvinix.core.model.pair.Moment;
import com.dalvinix.core.model.pair.Tag;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.ui.views.dialog.DialogHelper;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;

import java.net.URISyntaxException;
import java.util.List;

public class LocationDisplayActivity extends BaseActivity implements View.OnClickListener {

    // 地图
    private MapView mMapView;

    private BaiduMap mMap;

    private TextView mNameView;

    private TextView mInfoView;

    private View mDirectionView;

    /**
     * name stays null unless a tag, trade or gps extra supplies one, and null hides the name view;
     * adress may stay null or empty until reverse geocoding fills it.
     */
    private String name, adress;

    /**
     * Coordinates for the map marker, and the destination of both navigation launches.
     */
    private double latitude, longitude;

    /**
     * Coordinates exactly as parsed from a tag or trade extra, before ToolUtils.convertCoord; they
     * stay 0 for every other source, and showGaodeDirection treats 0,0 as unset.
     */
    private double latitude_gd, longitude_gd;

    /**
     * Geocoder from the latest gpsToAdress call; onDestroy releases it.
     */
    private GeoCoder mSearch;

    /**
     * Starts an asynchronous reverse geocode of latLng, and the listener runs after initViews has
     * already shown the old adress. Each call creates a new GeoCoder and overwrites mSearch.
     */
    private void gpsToAdress(LatLng latLng) {
        mSearch = GeoCoder.newInstance();
        ReverseGeoCodeOption option = new ReverseGeoCodeOption();
        option.location(latLng);
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // The progress dialog is closed on every callback, including a null result, but
                // the info text is replaced only when an address comes back.
                DialogHelper.closeProgress();
                if (reverseGeoCodeResult != null && reverseGeoCodeResult.getAddress() != null) {
                    adress = reverseGeoCodeResult.getAddress();
                    mInfoView.setText(adress);
                }
            }
        };
        mSearch.setOnGetGeoCodeResultListener(listener);
        mSearch.reverseGeoCode(option);
    }

    @Override
    protected void initActionBar() {
        Toolbar actionBar = (Toolbar) findViewById(R.id.actionBar);
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        actionBar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        actionBar.setTitle("位置");
    }

    @Override
    protected void initEvents() {
        // Needs initViews to have run first, because mDirectionView is only looked up there;
        // onCreate keeps that order.
        mDirectionView.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        mMapView = (MapView) findViewById(R.id.mapView);
        mNameView = (TextView) findViewById(R.id.nameView);
        mInfoView = (TextView) findViewById(R.id.infoView);
        mDirectionView = findViewById(R.id.direction);
        // Any source that fails to parse sets this to false, which skips the map setup and
        // finishes the activity.
        boolean result = true;
        String message = getIntent().getStringExtra("message");
        if (!TextUtils.isEmpty(message)) {
            // A chat location message already carries an address and map coordinates, so no
            // geocode is started on this path.
            ChatMapMessage chatMapMessage = Utils.parse(message, ChatMapMessage.class);
            if (chatMapMessage == null) {
                ToastUtils.showToast(mContext, "获取位置信息失败");
                result = false;
            } else {
                adress = chatMapMessage.getAddress();
                latitude = chatMapMessage.getLatitude();
                longitude = chatMapMessage.getLongitude();
            }
        } else {
            String eventStr = getIntent().getStringExtra("event");
            if (!TextUtils.isEmpty(eventStr)) {
                Event event = Utils.parse(eventStr, Event.class);
                if (event == null) {
                    ToastUtils.showToast(mContext, "获取位置信息失败");
                    result = false;
                } else {
                    adress = event.getAddress();
                    // Event geo is space-separated with latitude first: "39.9 116.4" gives
                    // latitude 39.9 and longitude 116.4. A geo with fewer than two parts throws at
                    // the index below.
                    String[] latlongs = event.getGeo().split(" ");
                    latitude = Double.parseDouble(latlongs[0]);
                    longitude = Double.parseDouble(latlongs[1]);
                    if (ToolUtils.isEmpty(adress)) {
                        gpsToAdress(new LatLng(latitude, longitude));
                    }
                }
            } else {
                String tagStr = getIntent().getStringExtra("tag");
                if (!TextUtils.isEmpty(tagStr)) {
                    Tag tag = Utils.parse(tagStr, Tag.class);
                    if (tag == null) {
                        ToastUtils.showToast(mContext, "获取位置信息失败");
                        result = false;
                    } else {
                        name = tag.getTag();
                        adress = tag.getAddress();
                        // Tag gps is comma-separated with longitude first, the reverse of the
                        // event format: "116.4,39.9" stores latitude_gd 39.9 and longitude_gd
                        // 116.4. The raw pair is kept for the Gaode launch, and the converted
                        // point feeds the map.
                        String[] latlongs = tag.getGps().split(",");
                        latitude_gd = Double.parseDouble(latlongs[1]);
                        longitude_gd = Double.parseDouble(latlongs[0]);
                        LatLng destinationLatLng = ToolUtils.convertCoord(latitude_gd, longitude_gd);
                        latitude = destinationLatLng.latitude;
                        longitude = destinationLatLng.longitude;
                        // Geocoding runs only when the tag has no address of its own.
                        if (ToolUtils.isEmpty(adress)) {
                            gpsToAdress(destinationLatLng);
                        }
                    }
                } else {
                    String tradeStr = getIntent().getStringExtra("trade");
                    if (!TextUtils.isEmpty(tradeStr)) {
                        Moment.Trade trade = Utils.parse(tradeStr, Moment.Trade.class);
                        if (trade == null) {
                            ToastUtils.showToast(mContext, "获取位置信息失败");
                            result = false;
                        } else {
                            name = trade.getName();
                            String[] latlongs = trade.getGps().split(",");
                            latitude_gd = Double.parseDouble(latlongs[1]);
                            longitude_gd = Double.parseDouble(latlongs[0]);
                            LatLng destinationLatLng = ToolUtils.convertCoord(latitude_gd, longitude_gd);
                            latitude = destinationLatLng.latitude;
                            longitude = destinationLatLng.longitude;
                            // A trade supplies no address here, so its address always comes from
                            // reverse geocoding.
                            gpsToAdress(destinationLatLng);
                        }
                    } else {
                        String gps = getIntent().getStringExtra("gps");
                        if (!TextUtils.isEmpty(gps)) {
                            // A plain gps extra is also longitude first and is used without
                            // conversion; the optional name extra is read only on this path.
                            if (gps.contains(",")) {
                                String[] latlongs = gps.split(",");
                                latitude = Double.parseDouble(latlongs[1]);
                                longitude = Double.parseDouble(latlongs[0]);
                                gpsToAdress(new LatLng(latitude, longitude));
                                name = getIntent().getStringExtra("name");
                            } else {
                                ToastUtils.showToast(mContext, "获取位置信息失败");
                                result = false;
                            }
                        } else {
                            // With no usable extra, the cached device position is shown, in the
                            // same longitude,latitude order, and the toast tells the user so.
                            String location = AppCache.instance().getGps();
                            if (location.contains(",")) {
                                String[] latlongs = location.split(",");
                                latitude = Double.parseDouble(latlongs[1]);
                                longitude = Double.parseDouble(latlongs[0]);
                                gpsToAdress(new LatLng(latitude, longitude));
                                ToastUtils.showToast(mContext, "没有获取到活动的位置。当前显示的是您所在的位置。");
                            } else {
                                ToastUtils.showToast(mContext, "获取位置信息失败");
                                result = false;
                            }
                        }
                    }
                }
            }
        }
        if (result) {
            // Map setup waits until the coordinates are final, then centres on the point at zoom
            // level 17 and places the ic_location marker there.
            mMap = mMapView.getMap();
            mMapView.showZoomControls(false);
            LatLng destinationLatLng = new LatLng(latitude, longitude);
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(destinationLatLng,
                    17f);
            mMap.animateMapStatus(mapStatusUpdate);
            BitmapDescriptor bdA = BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_location);
            OverlayOptions option = new MarkerOptions().position(
                    destinationLatLng).title("").icon(bdA);
            mMap.addOverlay(option);
            if (name == null) {
                mNameView.setVisibility(View.GONE);
            } else {
                mNameView.setText(name);
            }
            // May set null or empty text; the geocode callback overwrites it when an address
            // arrives.
            mInfoView.setText(adress);
        } else {
            finish();
        }
    }


    /**
     * 检测是否安装目标应用
     *
     * @param packageName 目标应用安装后的包名
     * @return 是否已安装目标应用
     */
    private boolean isAvilible(String packageName) {
        // Scans every installed package and compares names ignoring case, returning false when
        // none matches; onClick runs this once per map app on each tap.
        boolean installed = false;
        // 获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = getPackageManager().getInstalledPackages(0);
        // 逐一比较包名（忽略大小写）
        for (int i = 0; i < packageInfos.size(); i++) {
            if (packageInfos.get(i).packageName.equalsIgnoreCase(packageName)) {
                installed = true;
                break;
            }
        }
        return installed;
    }

    private void showGaodeDirection() {
        try {
            // Gaode gets the raw tag or trade coordinates when they were set. Otherwise
            // ToolUtils.offsetCoord derives them from latitude and longitude, and its result is
            // read as latitude in gd[0] and longitude in gd[1].
            double[] gd = (latitude_gd == 0 && longitude_gd == 0) ? ToolUtils.offsetCoord(latitude, longitude) : new double[]{latitude_gd, longitude_gd};
            String uri =
                    "androidamap://navi?sourceApplication=" + getPackageName() + "&poiname=fangheng&lat="
                            + gd[0] + "&lon=" + gd[1] + "&dev=0&style=2";
            Intent intent = new Intent("android.intent.action.VIEW",
                    Uri.parse(uri));

            intent.addCategory("android.intent.category.DEFAULT");
            // Tying the intent to the Gaode package makes a missing or outdated app show up as
            // ActivityNotFoundException, which the catch below turns into a toast.
            intent.setPackage("com.autonavi.minimap");
            startActivity(intent);
        } catch (ActivityNotFoundException activityNotFoundException) {
            ToastUtils.showToast(mContext, "未安装高德地图或高德地图版本太旧");
        }
    }

    private void showBaiduDirection() {
        // The origin is the cached device position, stored longitude first, so latlongs[1] goes
        // before latlongs[0] to form latitude,longitude. If the cached value has no comma, the
        // method returns with no launch and no toast.
        String location = AppCache.instance().getGps();
        if (location.contains(",")) {
            String[] latlongs = location.split(",");
            try {
                // Intent.parseUri builds an explicit intent for the Baidu map app from the intent:
                // URI. A malformed string raises URISyntaxException and a missing app raises
                // ActivityNotFoundException.
                Intent intent = Intent.parseUri("intent://map/direction?" +
                        "origin=" +
                        latlongs[1]
                        + "," + latlongs[0] + "&destination=" + latitude + ","
                        + longitude + "&mode=driving&"
                        + "src=" + mContext.getPackageName()
                        + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end", 0);
                startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
                ToastUtils.showToast(mContext, "打开地图失败");
            } catch (ActivityNotFoundException activityNotFoundException) {
                ToastUtils.showToast(mContext, "未安装百度地图");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both checks run on every tap. With both apps present a chooser appears, where item 0 is
        // Baidu and item 1 is Gaode; with one app it is launched directly, and with neither only a
        // toast is shown.
        boolean isGaodeAvilible = isAvilible("com.autonavi.minimap");
        boolean isBaiduAvilible = isAvilible("com.baidu.BaiduMap");
        if (!isBaiduAvilible && !isGaodeAvilible) {
            ToastUtils.showToast(mContext, "未安装百度地图或高德地图");
            return;
        }
        if (isBaiduAvilible && isGaodeAvilible) {
            new DialogWrapper(mContext).title(R.string.prompt)
                    .items(new String[]{"使用百度地图导航", "使用高德地图导航"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                showBaiduDirection();
                            } else if (which == 1) {
                                showGaodeDirection();
                            }
                        }
                    }).show();
        } else if (isGaodeAvilible) {
            showGaodeDirection();
        } else if (isBaiduAvilible) {
            showBaiduDirection();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialised before setContentView because the layout inflates a MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.display_location_layout);
        // initViews must come before initEvents, which uses the views it looks up.
        initViews();
        initActionBar();
        initEvents();
    }

    @Override
    protected void onDestroy() {
        // The null check covers the paths where no reverse geocode was started.
        if (mSearch != null) {
            mSearch.destroy();
            mSearch = null;
        }
        // onDestroy, onPause and onResume are forwarded to the MapView, which initViews assigns
        // before any of them can run.
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }
}
