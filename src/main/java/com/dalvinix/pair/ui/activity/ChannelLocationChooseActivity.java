/*
 * Lets the user pick a point on a Baidu map and hands it back to the caller as JSON coordinates
 * plus an address string. Whenever the map settles, a delayed handler message reads the map's
 * centre and reverse-geocodes it into the address label. Typing in the search box runs an AMap POI
 * search whose results fill mSearchLocations, and the adapter rebuilds its rows from that list.
 * Tapping a row moves the map there. mSearchKey is shared state: it picks the search category and
 * also the adapter's display mode. onCreate must run initViews before initEvents and
 * startLocation, because both read views that initViews assigns.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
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
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.tool.LocationHelper;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.dialog.WaitingDialog;
import com.dalvinix.pair.ui.views.SearchView;

import java.util.ArrayList;
import java.util.List;

public class ChannelLocationChooseActivity extends BaseActivity {

    /**
     * mLatLng and mAddress are what the choose button returns: first the values from the launching
     * intent, then whatever the latest settle-and-geocode round produced.
     */
    private MapView mMapView;
    private ImageView mGpsView;
    private BaiduMap mMap;
    private LatLng mLatLng;
    private String mAddress;
    private TextView mAddressView, mCancelView, mChooseView;

    private TextView mLocationView, mCityView;

    private LocationAdapter mBusinessAdapter;
    private ListView mListView;
    private SearchView mSearchView;
    private LocationClient mLocationClient;
    private View mLocationLayout, mCityLayout;
    private View mHeadView;

    /**
     * mCityCode comes from the intent and limits every POI search to that city; mSearchKey is the
     * trimmed search text.
     */
    private String mCityCode, mSearchKey;
    /**
     * Time at which startLocation began, used to keep the "locating" label visible for at least
     * one second.
     */
    private long mLocationTime;

    private InputMethodManager mInputMethodManager;

    /**
     * Uses the search input's window token, so it works only while that view is attached. Clearing
     * focus stops the field from reopening the keyboard.
     */
    private void hideKeyBoard() {
        mInputMethodManager.hideSoftInputFromWindow(mSearchView.getInputView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        mSearchView.getInputView().clearFocus();
    }

    /**
     * Runs 500 ms after the map stops moving. It plays the pin animation, converts the MapView's
     * centre pixel into a LatLng, and reverse-geocodes it; the waiting dialog is dismissed in the
     * geocode callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TranslateAnimation translateAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(mContext, R.anim.location_finish);
            mGpsView.startAnimation(translateAnimation);
            // The centre pixel is used because the pin overlay sits at the middle of the map. For
            // example, a 1080x1200 view gives Point(540, 600).
            mLatLng = mMap.getProjection().fromScreenLocation(new Point(mMapView.getWidth() / 2, mMapView.getHeight() / 2));
            reverseGeoCode(mLatLng);
            WaitingDialog.showWaitingDialog(mContext);
        }
    };

    /**
     * Creates a fresh GeoCoder for each request and destroys it in its own callback, so
     * overlapping requests do not share one instance.
     */
    private void reverseGeoCode(LatLng latLng) {
        final GeoCoder mSearch = GeoCoder.newInstance();
        ReverseGeoCodeOption option = new ReverseGeoCodeOption();
        option.location(latLng);
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                WaitingDialog.dismissWaitingDialog();
                // The first nearby POI name is preferred over the formatted street address. On a
                // null result a toast is shown and mAddress keeps its previous value.
                if (reverseGeoCodeResult != null && reverseGeoCodeResult.getAddress() != null) {
                    if (reverseGeoCodeResult.getPoiList() != null && reverseGeoCodeResult.getPoiList().size() > 0) {
                        PoiInfo poiInfo = reverseGeoCodeResult.getPoiList().get(0);
                        mAddress = poiInfo.name;
                    } else {
                        mAddress = reverseGeoCodeResult.getAddress();
                    }
                    mAddressView.setText(mAddress);
                } else {
                    ToastUtils.showToast(mContext, getString(R.string.get_location_info_fail));
                }
                mSearch.destroy();
            }
        });
        mSearch.reverseGeoCode(option);
    }

    private PoiSearch.Query mQuery;
    private PoiSearch mPoiSearch;

    private List<Location> mSearchLocations = new ArrayList<Location>();

    /**
     * Starts an asynchronous search for page 0, 20 results, within mCityCode. Each call replaces
     * mQuery and mPoiSearch, and every result goes to the shared mPoiSearchListener.
     */
    private void searchAmapLocations() {
        if (mSearchKey == null) {
            mSearchKey = "";
        }
        // An empty key searches by the fixed category code instead of by text. A non-empty key
        // searches by text with no category.
        mQuery = new PoiSearch.Query(mSearchKey, mSearchKey != null && mSearchKey.length() > 0 ? "" : "050000", mCityCode);
        mQuery.setPageSize(20);
        mQuery.setPageNum(0);
        mPoiSearch = new PoiSearch(this, mQuery);
        mPoiSearch.setOnPoiSearchListener(mPoiSearchListener);
        mPoiSearch.searchPOIAsyn();
    }

    /**
     * Converts AMap POIs into Location rows and triggers the adapter rebuild. The rebuild runs
     * even when poiResult is null, in which case the previous list is shown again. The status code
     * i is not checked.
     */
    private PoiSearch.OnPoiSearchListener mPoiSearchListener = new PoiSearch.OnPoiSearchListener() {
        @Override
        public void onPoiSearched(PoiResult poiResult, int i) {
            if (poiResult != null) {
                List<PoiItem> poiItems = poiResult.getPois();
                // The old results are cleared whenever a result arrives, so a search with no
                // results leaves the list empty.
                mSearchLocations.clear();
                if (poiItems != null && poiItems.size() > 0) {
                    for (PoiItem poiItem : poiItems) {
                        Location location = new Location();
                        // The snippet becomes the address and the title the display name; cityCode
                        // records the city the search was limited to.
                        location.address = poiItem.getSnippet();
                        location.cityCode = mCityCode;
                        location.latitude = poiItem.getLatLonPoint().getLatitude();
                        location.longitude = poiItem.getLatLonPoint().getLongitude();
                        location.name = poiItem.getTitle();
                        mSearchLocations.add(location);
                    }
                }
            }
            mBusinessAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int i) {
            //Ignore
        }
    };

    @Override
    protected void initEvents() {
        // Only the finish callback does work, so a drag or an animation triggers a geocode once
        // and not on every frame.
        mMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Removing what is queued before sending collapses a burst of map-settle events
                // into one. These two calls use the same message code, so keep them in step; the
                // message is handled after a short delay.
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessageDelayed(0, 500);
            }
        });
        mLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLocation();
            }
        });
        // Every edit starts a new search. The immediate notifyDataSetChanged switches the list
        // into or out of search mode for the new key while still showing the previous results
        // until the new ones arrive.
        mSearchView.getInputView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                mListView.setVisibility(View.VISIBLE);
                // Trimming means whitespace-only input counts as empty, which puts the adapter
                // back into nearby mode.
                mSearchKey = editable.toString().trim();
                searchAmapLocations();
                mBusinessAdapter.notifyDataSetChanged();
            }
        });
        mSearchView.getInputView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false lets the touch still reach the input, so focus and the keyboard
                // behave as usual.
                mListView.setVisibility(View.VISIBLE);
                return false;
            }
        });
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The coordinates are serialised with Utils.json. Tapping before any geocode has finished
        // returns the intent's original values.
        mChooseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("latlng", Utils.json(mLatLng));
                intent.putExtra("address", mAddress);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void initViews() {

        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mListView = (ListView) findViewById(R.id.listView);
        mBusinessAdapter = new LocationAdapter();
        mSearchView = (SearchView) findViewById(R.id.searchView);
        // The hint and background are set in code on SearchView's inner input rather than in the
        // layout.
        mSearchView.getInputView().setHint("请输入地点名称");
        mSearchView.getInputView().setBackgroundResource(R.drawable.img_search_bg);
        mCancelView = (TextView) findViewById(R.id.cancelView);
        // The header holds the relocate button and city label. It is added before setAdapter and
        // scrolls with the list.
        mHeadView = LayoutInflater.from(mContext).inflate(R.layout.view_image_location_head_layout, null);
        mLocationLayout = mHeadView.findViewById(R.id.locationLayout);
        mLocationView = (TextView) mHeadView.findViewById(R.id.locationView);
        mCityLayout = mHeadView.findViewById(R.id.cityLayout);
        mCityView = (TextView) mHeadView.findViewById(R.id.cityView);
        mListView.addHeaderView(mHeadView);
        mListView.setAdapter(mBusinessAdapter);

        mAddressView = (TextView) findViewById(R.id.addressView);
        mChooseView = (TextView) findViewById(R.id.chooseView);

        mMapView = (MapView) findViewById(R.id.mapView);
        mMap = mMapView.getMap();
        mGpsView = (ImageView) findViewById(R.id.iv_location);
        final ImageView coordinateView = (ImageView) findViewById(R.id.iv_coordinate);
        // The height is read after layout, since getHeight() is still 0 before it.
        mGpsView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = coordinateView.getLayoutParams();
                lp.height = mGpsView.getHeight() / 2;
                coordinateView.setLayoutParams(lp);
            }
        });

        // A "gps" extra means an existing location is being edited. Without it, the cached app
        // position is used and the live location client is started further down.
        String gps = getIntent().getStringExtra("gps");
        mAddress = getIntent().getStringExtra("address");
        mCityCode = getIntent().getStringExtra("cityCode");
        boolean isCurrentGps = false;
        if (ToolUtils.isEmpty(gps)) {
            gps = AppCache.instance().getGps();
            isCurrentGps = true;
        } else {
            mAddressView.setText(mAddress);
        }
        // "longitude,latitude"
        String[] points = gps.split(",");
        // The string is "longitude,latitude", so index 1 is latitude. For example, "116.40,39.91"
        // becomes LatLng(39.91, 116.40), zoomed to 17. Any other piece count only sets the zoom
        // and keeps the default centre.
        if (points.length == 2) {
            mLatLng = new LatLng(Double.parseDouble(points[1]), Double.parseDouble(points[0]));
            mMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(mLatLng, 17));
        } else {
            mMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(17));
        }
        mMap.setMyLocationEnabled(true);

        mMapView.showZoomControls(false);

        // The location client is created only when no gps extra was passed. onDestroy relies on
        // mLocationClient being null in the other case.
        if (isCurrentGps) {
            mLocationClient = new LocationClient(getApplicationContext());
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //设置定位模式：高精度
            option.setCoorType("bd09ll"); //设置返回的定位结果坐标系
            option.setIsNeedAddress(true); //需要地址信息
            mLocationClient.setLocOption(option);
            mLocationClient.registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    // Each fix moves the blue dot and re-centres the map on it. The chosen point
                    // itself is updated only through the map-settle handler.
                    if (bdLocation != null) {
                        LatLng point = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                        MyLocationData locData;
                        locData = new MyLocationData.Builder()
                                .latitude(bdLocation.getLatitude())
                                .longitude(bdLocation.getLongitude())
                                .build();
                        mMap.setMyLocationData(locData);
                        mMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(point));
                    }
                }
            });
            mLocationClient.start();
        }
    }

    /**
     * SDKInitializer must run before setContentView, because the layout inflates a Baidu MapView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_channel_location_choose_layout);
        initViews();
        initEvents();
        startLocation();
    }

    /**
     * Disabling the layout blocks repeated taps until the callback re-enables it. The one-shot
     * request goes through LocationHelper, separate from the continuous LocationClient.
     */
    private void startLocation() {
        mLocationView.setText("正在定位");
        mLocationLayout.setEnabled(false);
        mLocationTime = System.currentTimeMillis();
        LocationHelper.getInstance().startLocationOnce(new LocationHelper.LocationCallback() {
            @Override
            public void onLocation(LatLng latLng, String cityCode, String cityName) {
                CityInfo cityInfo = AppCache.instance().getCityInfo();
                // Only the name stored in the shared AppCache CityInfo loses a trailing "市". The
                // label shows cityName unchanged.
                if (cityName.endsWith("市")) {
                    cityInfo.setName(cityName.substring(0, cityName.length() - 1));
                }
                mCityView.setText(cityName);
                // keep the "locating" state visible for at least one second
                mLocationView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLocationView.setText("重新定位");
                        mLocationLayout.setEnabled(true);
                        // The nearby search starts only after locating finishes, and it still uses
                        // mCityCode from the intent.
                        searchAmapLocations();
                    }
                }, Math.max(0, 1000 - (System.currentTimeMillis() - mLocationTime)));
            }
        });
    }

    /**
     * Keeps its own copy of the activity's mSearchLocations, rebuilt in notifyDataSetChanged.
     * mShowSearch chooses which of each row's two layouts is visible. mTypes maps a row position
     * to a section label.
     */
    class LocationAdapter extends BaseAdapter {

        private boolean mShowSearch;
        private SparseArray<String> mTypes = new SparseArray<String>();
        private List<Location> mLocations = new ArrayList<Location>();

        public LocationAdapter() {
        }

        @Override
        public int getCount() {
            return mLocations.size();
        }

        @Override
        public Location getItem(int i) {
            return mLocations.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id; rows carry no stable identity.
            return i;
        }

        /**
         * Uses the ViewHolder pattern. The per-row LocationListener is created once per inflated
         * view and rebound to the current item each time, so a recycled row's click acts on the
         * location it now shows.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.item_channel_location_layout, null);
                holder.searchTypeView = (TextView) view.findViewById(R.id.searchTypeView);
                holder.searchNameView = (TextView) view.findViewById(R.id.searchNameView);
                holder.searchTypeLayout = view.findViewById(R.id.searchTypeLayout);
                holder.searchContentLayout = view.findViewById(R.id.searchContentLayout);
                holder.searchLayout = view.findViewById(R.id.searchLayout);

                holder.nosearchTypeIcon = view.findViewById(R.id.nosearchTypeIcon);
                holder.nosearchTypeView = (TextView) view.findViewById(R.id.nosearchTypeView);
                holder.nosearchNameView = (TextView) view.findViewById(R.id.nosearchNameView);
                holder.nosearchTypeLayout = view.findViewById(R.id.nosearchTypeLayout);
                holder.nosearchContentLayout = view.findViewById(R.id.nosearchContentLayout);
                holder.nosearchLayout = view.findViewById(R.id.nosearchLayout);
                holder.locationListener = new LocationListener(mContext);
                // Both content layouts share one listener, so either row style moves the map the
                // same way.
                holder.searchContentLayout.setOnClickListener(holder.locationListener);
                holder.nosearchContentLayout.setOnClickListener(holder.locationListener);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final Location location = getItem(i);
            holder.locationListener.bindLocation(location);
            String type = mTypes.get(i);
            holder.nosearchLayout.setVisibility(mShowSearch ? View.GONE : View.VISIBLE);
            holder.searchLayout.setVisibility(mShowSearch ? View.VISIBLE : View.GONE);
            if (mShowSearch) {
                holder.searchTypeLayout.setVisibility(View.GONE);
                holder.searchNameView.setText(location.name);
                holder.searchNameView.setTextColor(mContext.getResources().getColor(R.color.color_2b));
            } else {
                // Only rows with a label in mTypes show the label strip; in nearby mode that is
                // position 0 alone.
                if (type == null) {
                    holder.nosearchTypeLayout.setVisibility(View.GONE);
                } else {
                    holder.nosearchTypeLayout.setVisibility(View.VISIBLE);
                    holder.nosearchTypeView.setText(type);
                    holder.nosearchTypeIcon.setBackgroundResource(R.drawable.ic_image_search_location);
                }
                holder.nosearchNameView.setText(location.name);
            }
            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            mLocations.clear();
            mTypes.clear();
            if (mSearchKey == null || mSearchKey.length() == 0) {
                mLocations.addAll(ChannelLocationChooseActivity.this.mSearchLocations);
                // The label goes in only when there are results, so an empty list shows no label
                // strip.
                if (mLocations.size() > 0) {
                    mTypes.put(0, "高德地图提供数据");
                }
                mShowSearch = false;
            } else {
                mLocations.addAll(ChannelLocationChooseActivity.this.mSearchLocations);
                mShowSearch = true;
            }
            ChannelLocationChooseActivity.this.mListView.setBackgroundResource(mShowSearch ? R.color.white : R.color.alpha_80_black);
            if (mShowSearch) {
                mLocationLayout.setVisibility(View.GONE);
            } else if (!mShowSearch) {
                mLocationLayout.setVisibility(View.VISIBLE);
            }
            super.notifyDataSetChanged();
        }
    }

    /**
     * Moves the map to the bound item, hides the list and dismisses the keyboard. The chosen point
     * and address are then left to the map-settle path rather than taken from the row.
     */
    class LocationListener implements View.OnClickListener {
        Location location;
        Context context;

        public LocationListener(Context context) {
            this.context = context;
        }

        public void bindLocation(Location location) {
            this.location = location;
        }

        @Override
        public void onClick(View view) {
            if (location != null) {
                // Search coordinates pass through ToolUtils.convertCoord before they are used on
                // the Baidu map.
                mMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ToolUtils.convertCoord(location.latitude, location.longitude)));
                // INVISIBLE keeps the list's layout space; touching the search field makes it
                // visible again.
                mListView.setVisibility(View.INVISIBLE);
                hideKeyBoard();
            }
        }
    }

    /**
     * Plain row model filled only from POI results. The address is stored but the rows display
     * only the name.
     */
    class Location {

        String address;
        String cityCode;
        double latitude;
        double longitude;
        String name;

    }

    /**
     * Caches child views of both row styles, so getView does no lookups once a view is recycled.
     */
    class ViewHolder {

        View searchLayout;
        TextView searchTypeView;
        TextView searchNameView;
        View searchTypeLayout;
        View searchContentLayout;
        View nosearchLayout;

        View nosearchTypeIcon;
        TextView nosearchTypeView;
        TextView nosearchNameView;
        View nosearchTypeLayout;
        View nosearchContentLayout;

        LocationListener locationListener;
    }

    /**
     * The MapView must receive these lifecycle calls from its Activity to pause and resume
     * rendering.
     */
    @Override
    protected void onResume() {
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
        // Dropping queued messages first keeps a pending settle from reading the projection of a
        // destroyed map.
        mHandler.removeCallbacksAndMessages(null);
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        mMapView.onDestroy();
        super.onDestroy();
    }
}
