/*
 * Lets the user pick a place on a Baidu map and returns it to the caller as an activity result.
 * The map centre is the pick: each time the map stops moving, a debounced handler reads the centre
 * point and reverse-geocodes it through Baidu to show an address. A search box drives an AMap POI
 * search in the current city code, and the results fill a list. Tapping a result pans the map
 * there, which then triggers the same centre lookup. The choose button asks AMap for the centre's
 * city code, then returns the point as JSON along with the address and city code. The callbacks
 * share the fields mLatLng, mAddress, mCityCode, mSearchKey and mSearchLocations.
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

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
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
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.tool.LocationHelper;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.dialog.WaitingDialog;
import com.dalvinix.pair.ui.views.SearchView;
import com.dalvinix.pair.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class PotluckLocationChooseActivity extends BaseActivity {

	// search
	private InputMethodManager mInputMethodManager;
	private ListView mListView;
	private LocationAdapter mBusinessAdapter;
	private SearchView mSearchView;
	private TextView mCancelView;
	private View mLocationLayout;
	private TextView mLocationView;
	private View mCityLayout;
	private TextView mCityView;
	private View mHeadView;

	private TextView mAddressView;
	private MapView mMapView;
	private BaiduMap mMap;
	private ImageView mGpsView;
	private TextView mChooseView;

	private LocationClient mLocationClient;
	/**
	 * The currently picked point in the map's coordinates. It is set from the "gps" extra, then
	 * from the map centre after each move.
	 */
	private LatLng mLatLng;
	/**
	 * Text shown in mAddressView and returned as "address". It is the first POI name from the last
	 * reverse geocode, or that geocode's formatted address.
	 */
	private String mAddress;
	/**
	 * Scopes POI searches and is returned to the caller. It is seeded from the intent or AppCache
	 * and replaced by the AMap lookup in cityCode.
	 */
	private String mCityCode;

	/**
	 * Packs the result: mLatLng serialised by Utils.json, plus the address and city code as
	 * strings. It then sets RESULT_OK and closes. It is reached only from the cityCode callback.
	 */
	private void backResult() {
		Intent intent = new Intent();
		intent.putExtra("latlng", Utils.json(mLatLng));
		intent.putExtra("address", mAddress);
		intent.putExtra("cityCode", mCityCode);
		System.out.println(mLatLng.toString() + "  " + mAddress + "  "
				+ mCityCode);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Looks up the AMap city code for the point and returns the result once the answer arrives.
	 * The point goes through ToolUtils.offsetCoord first because the query declares AMap
	 * coordinates. The waiting dialog shown here is dismissed in the callback.
	 */
	private void cityCode(LatLng latLng) {
		WaitingDialog.showWaitingDialog(mContext);
		double[] doubles = ToolUtils.offsetCoord(latLng.latitude,
				latLng.longitude);
		GeocodeSearch geocodeSearch = new GeocodeSearch(this);
		geocodeSearch
				.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

					@Override
					public void onRegeocodeSearched(RegeocodeResult regeocodeResult,
							int resultCode) {
						WaitingDialog.dismissWaitingDialog();
						// On a null result or address, mCityCode keeps its earlier value and the
						// activity still returns.
						if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
							mCityCode = regeocodeResult.getRegeocodeAddress().getCityCode();
						}
						backResult();
					}

					@Override
					public void onGeocodeSearched(GeocodeResult geocodeResult,
							int resultCode) {

					}
				});
		// 200 is the search radius in metres around the point.
		RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(
				doubles[0], doubles[1]), 200,
				GeocodeSearch.AMAP);
		geocodeSearch.getFromLocationAsyn(query);
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideKeyBoard() {
		mInputMethodManager.hideSoftInputFromWindow(mSearchView
				.getInputView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		mSearchView.getInputView().clearFocus();
	}

	/**
	 * Turns a Baidu point into display text with Baidu's geocoder. The coder is final so the
	 * callback can destroy it after its single answer. The callback also closes the waiting dialog
	 * that the handler opened.
	 */
	private void reverseGeoCode(LatLng latLng) {
		final GeoCoder geoCoder = GeoCoder.newInstance();
		ReverseGeoCodeOption option = new ReverseGeoCodeOption();
		option.location(latLng);
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				geoCoder.destroy();
				WaitingDialog.dismissWaitingDialog();
				// On failure a toast is shown, and mAddress and the address text keep their
				// earlier values.
				if (result == null || result.getAddress() == null) {
					ToastUtils.showToast(mContext,
							getString(R.string.get_location_info_fail));
					return;
				}

				// A nearby POI name, when one exists, is preferred over the street address.
				if (result.getPoiList() != null
						&& result.getPoiList().size() > 0) {
					mAddress = result.getPoiList().get(0).name;
				} else {
					mAddress = result.getAddress();
				}
				mAddressView.setText(mAddress);
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {

			}
		});
		geoCoder.reverseGeoCode(option);
	}

	/**
	 * Plain row value for the list. Latitude and longitude come straight from AMap POI points and
	 * are converted only when the map is panned.
	 */
	class Location {
		String name;
		double latitude;
		double longitude;
		String address;
		String cityCode;
	}

	/**
	 * Trimmed search text. Null or empty means browse mode and a category search instead of a
	 * keyword search.
	 */
	private String mSearchKey;
	private PoiSearch mPoiSearch;
	private PoiSearch.Query mQuery;

	/**
	 * Rows from the latest POI answer. The adapter copies from this list on each
	 * notifyDataSetChanged.
	 */
	private List<Location> mSearchLocations = new ArrayList<PotluckLocationChooseActivity.Location>();

	/**
	 * Starts an asynchronous AMap POI search limited to mCityCode and the first page of 20 items.
	 * The answer lands in mPoiSearchListener. Each call builds a fresh PoiSearch with the same
	 * listener.
	 */
	private void searchAmapLocations() {
		if (mSearchKey == null) {
			mSearchKey = "";
		}
		// without a keyword, search the default POI category
		mQuery = new PoiSearch.Query(mSearchKey,
				(mSearchKey == null || mSearchKey.length() <= 0) ? "050000"
						: "", mCityCode);
		mQuery.setPageSize(20);
		mQuery.setPageNum(0);
		mPoiSearch = new PoiSearch(this, mQuery);
		mPoiSearch.setOnPoiSearchListener(mPoiSearchListener);
		mPoiSearch.searchPOIAsyn();
	}

	private PoiSearch.OnPoiSearchListener mPoiSearchListener = new PoiSearch.OnPoiSearchListener() {

		@Override
		public void onPoiItemDetailSearched(PoiItemDetail result, int resultCode) {

		}

		@Override
		public void onPoiSearched(PoiResult result, int resultCode) {
			// The list is cleared whenever a result arrives, so an empty search leaves no old
			// rows. The adapter is still refreshed either way.
			if (result != null) {
				// Only a non-null result clears and refills the list; a null one keeps the old
				// rows.
				List<PoiItem> infos = result.getPois();
				mSearchLocations.clear();
				if (infos != null && infos.size() > 0) {
					for (PoiItem info : infos) {
						Location location = new Location();
						location.address = info.getSnippet();
						// The city code is copied from the current mCityCode, not read from the
						// POI.
						location.cityCode = mCityCode;
						location.latitude = info.getLatLonPoint().getLatitude();
						location.longitude = info.getLatLonPoint()
								.getLongitude();
						location.name = info.getTitle();
						mSearchLocations.add(location);
					}
				}
			}
			// Called even when result is null, so the adapter re-reads mSearchLocations and the
			// current search mode.
			mBusinessAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Click handler for one list row. One instance lives in each ViewHolder and is rebound to the
	 * row's Location in getView, so a recycled row view opens the item it now shows.
	 */
	class LocationListener implements View.OnClickListener {

		Context context;
		Location location;

		public LocationListener(Context context) {
			this.context = context;
		}

		public void bindLocation(Location location) {
			this.location = location;
		}

		@Override
		public void onClick(View v) {
			// Panning only moves the map; mLatLng and the address update later through the
			// map-change handler. ToolUtils.convertCoord turns the AMap POI point into a LatLng
			// for the Baidu map.
			if (location != null) {
				mMap.animateMapStatus(
						MapStatusUpdateFactory
								.newLatLng(ToolUtils.convertCoord(
										location.latitude, location.longitude)));
				// Hides the list so the map shows again. Touching or typing in the search box
				// makes it visible again.
				mListView.setVisibility(View.INVISIBLE);
				hideKeyBoard();
			}
		}
	}

	/**
	 * Holds both row variants of item_channel_location_layout: the search views used while a
	 * keyword is set, and the nosearch views used otherwise. getView shows one variant and hides
	 * the other.
	 */
	class ViewHolder {
		// search
		View searchTypeLayout;
		View searchContentLayout;
		TextView searchTypeView;
		TextView searchNameView;
		View searchLayout;
		// no search
		View nosearchTypeIcon;
		TextView nosearchTypeView;
		TextView nosearchNameView;
		View nosearchTypeLayout;
		View nosearchContentLayout;
		View nosearchLayout;

		LocationListener locationListener;
	}

	/**
	 * Adapter over its own copy of mSearchLocations. notifyDataSetChanged reads mSearchKey to pick
	 * search or browse mode, and getView draws each row in that mode.
	 */
	class LocationAdapter extends BaseAdapter {

		/**
		 * Section labels keyed by row position. Only position 0 ever gets one, and only in browse
		 * mode.
		 */
		private SparseArray<String> mTypes;
		private List<Location> mLocations;

		private boolean mShowSearch;

		public LocationAdapter() {
			this.mTypes = new SparseArray<String>();
			this.mLocations = new ArrayList<PotluckLocationChooseActivity.Location>();
		}

		@Override
		public int getCount() {
			return this.mLocations.size();
		}

		@Override
		public Location getItem(int position) {
			return mLocations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when given. The ViewHolder stored as its tag, including its click
		 * listener, is made once per inflated view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_channel_location_layout, null);
				viewHolder.searchTypeView = (TextView) convertView
						.findViewById(R.id.searchTypeView);
				viewHolder.searchNameView = (TextView) convertView
						.findViewById(R.id.searchNameView);
				viewHolder.searchTypeLayout = convertView
						.findViewById(R.id.searchTypeLayout);
				viewHolder.searchContentLayout = convertView
						.findViewById(R.id.searchContentLayout);
				viewHolder.searchLayout = convertView
						.findViewById(R.id.searchLayout);

				viewHolder.nosearchTypeIcon = convertView
						.findViewById(R.id.nosearchTypeIcon);
				viewHolder.nosearchTypeView = (TextView) convertView
						.findViewById(R.id.nosearchTypeView);
				viewHolder.nosearchNameView = (TextView) convertView
						.findViewById(R.id.nosearchNameView);
				viewHolder.nosearchTypeLayout = convertView
						.findViewById(R.id.nosearchTypeLayout);
				viewHolder.nosearchContentLayout = convertView
						.findViewById(R.id.nosearchContentLayout);
				viewHolder.nosearchLayout = convertView
						.findViewById(R.id.nosearchLayout);
				viewHolder.locationListener = new LocationListener(mContext);
				viewHolder.searchContentLayout
						.setOnClickListener(viewHolder.locationListener);
				viewHolder.nosearchContentLayout
						.setOnClickListener(viewHolder.locationListener);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Location location = getItem(position);
			viewHolder.locationListener.bindLocation(location);
			// Null for every row except a labelled first row, so browse mode shows the label only
			// above the first result.
			String type = this.mTypes.get(position);
			viewHolder.nosearchLayout.setVisibility(mShowSearch ? View.GONE
					: View.VISIBLE);
			viewHolder.searchLayout.setVisibility(mShowSearch ? View.VISIBLE
					: View.GONE);

			if (mShowSearch) {
				viewHolder.searchTypeLayout.setVisibility(View.GONE);
				viewHolder.searchNameView.setText(location.name);
				viewHolder.searchNameView.setTextColor(mContext.getResources()
						.getColor(R.color.color_2b));
			} else {
				if (type == null) {
					viewHolder.nosearchTypeLayout.setVisibility(View.GONE);
				} else {
					viewHolder.nosearchTypeLayout.setVisibility(View.VISIBLE);
					viewHolder.nosearchTypeView.setText(type);
					viewHolder.nosearchTypeIcon
							.setBackgroundResource(R.drawable.ic_image_search_location);
				}
				viewHolder.nosearchNameView.setText(location.name);
			}
			return convertView;
		}

		/**
		 * Rebuilds the rows before telling the list: it copies mSearchLocations, sets the mode
		 * from mSearchKey, then updates the list background and the header's locate row. Callers
		 * only need to change the shared fields and call this.
		 */
		@Override
		public void notifyDataSetChanged() {
			this.mLocations.clear();
			this.mTypes.clear();
			// Example: an empty key with 5 results gives 5 rows, the label on row 0, a dark
			// translucent background and a visible locate row. The key "cafe" gives the same rows
			// with no label, a white background and the locate row hidden.
			if (mSearchKey == null || mSearchKey.length() == 0) {
				this.mLocations.addAll(PotluckLocationChooseActivity.this.mSearchLocations);
				if (mLocations.size() > 0) {
					mTypes.put(0, "高德地图提供数据");
				}
				mShowSearch = false;
			} else {
				mShowSearch = true;
				this.mLocations.addAll(PotluckLocationChooseActivity.this.mSearchLocations);
			}
			mListView.setBackgroundResource(mShowSearch ? R.color.white
					: R.color.alpha_80_black);

			if (mShowSearch) {
				mLocationLayout.setVisibility(View.GONE);
			} else {
				if (!mShowSearch) {
					mLocationLayout.setVisibility(View.VISIBLE);
				}
			}
			super.notifyDataSetChanged();
		}
	}

	/**
	 * Asks LocationHelper for one fix. When it arrives, the city name is stored in AppCache and
	 * shown, then a POI search runs. The header row is disabled meanwhile so it cannot start a
	 * second request.
	 */
	private void startLocation() {
		mLocationView.setText("正在定位");
		mLocationLayout.setEnabled(false);
		mLocationTime = System.currentTimeMillis();

		LocationHelper.getInstance().startLocationOnce(new LocationHelper.LocationCallback() {

			@Override
			public void onLocation(LatLng ll, String address, String city) {
				CityInfo city_info = AppCache.instance().getCityInfo();
				// A trailing 市 is dropped for the stored name, but the view below shows the city
				// unchanged. A city without that suffix leaves the stored name as it was.
				if(city.endsWith("市"))
					city_info.setName(city.substring(0, city.length() - 1));
				mCityView.setText(city);
				// keep the "locating" state visible for at least one second
				mLocationView.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Runs after the delay: a fix after 300 ms waits 700 ms more, while one
						// after 1500 ms runs at once. The header then works again, and the search
						// uses whatever mCityCode holds.
						mLocationView.setText("重新定位");
						mLocationLayout.setEnabled(true);
						searchAmapLocations();
					}
				}, Math.max(0 , 1000 - (System.currentTimeMillis() - mLocationTime)));
			}
		});
	}

	/**
	 * Start time of the current locate request, read by the delay in startLocation.
	 */
	private long mLocationTime;

	/**
	 * Handles message 0, which the map listener posts 500 ms after the map stops. It plays the
	 * pin's finish animation and turns the map view's centre pixel into a LatLng through the
	 * projection. It stores that point as mLatLng and reverse-geocodes it; the geocode callback
	 * closes the dialog shown here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			TranslateAnimation mFinish = (TranslateAnimation) AnimationUtils.loadAnimation(mContext, R.anim.location_finish);
			mGpsView.startAnimation(mFinish);
			mLatLng = mMap.getProjection().fromScreenLocation(
					new Point(mMapView.getWidth() / 2, mMapView
							.getHeight() / 2));
			reverseGeoCode(mLatLng);
			WaitingDialog.showWaitingDialog(mContext);
		}
	};

	@Override
	protected void initEvents() {
		mMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus status) {

			}

			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				// Removing the pending message first debounces: if the map stops twice within 500
				// ms, only the second stop reads the centre.
				mHandler.removeMessages(0);
				mHandler.sendEmptyMessageDelayed(0, 500);
			}

			@Override
			public void onMapStatusChange(MapStatus status) {

			}
		});

		mLocationLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startLocation();
			}
		});
		mSearchView.getInputView().addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				mListView.setVisibility(View.VISIBLE);
				// Every edit starts a new search. The adapter is refreshed right away so the mode
				// switches before the answer, showing the previous rows until it arrives.
				mSearchKey = s.toString().trim();
				searchAmapLocations();
				mBusinessAdapter.notifyDataSetChanged();
			}
		});
		mSearchView.getInputView().setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						mListView.setVisibility(View.VISIBLE);
						// Returning false lets the edit box still handle the touch, so it gains
						// focus as usual.
						return false;
					}
				});

		mCancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves the result as RESULT_CANCELED.
				finish();
			}
		});
		mChooseView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The returned point is the last centre read by the handler, not a fresh one.
				cityCode(mLatLng);
			}
		});
	}

	/**
	 * Binds the views and reads the starting place from the intent. When no place is given, it
	 * falls back to the cached location and starts a live location client.
	 */
	@Override
	protected void initViews() {
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mListView = (ListView) findViewById(R.id.listView);
		mBusinessAdapter = new LocationAdapter();

		mSearchView = (SearchView) findViewById(R.id.searchView);
		mSearchView.getInputView().setHint("请输入地点名称");
		mSearchView.getInputView().setBackgroundResource(R.drawable.img_search_bg);
		mCancelView = (TextView) findViewById(R.id.cancelView);
		mHeadView = LayoutInflater.from(mContext).inflate(
				R.layout.view_image_location_head_layout, null);
		mLocationLayout = mHeadView.findViewById(R.id.locationLayout);
		mLocationView = (TextView) mHeadView.findViewById(R.id.locationView);
		mCityLayout = mHeadView.findViewById(R.id.cityLayout);
		mCityView = (TextView) mHeadView.findViewById(R.id.cityView);
		// The header is added before setAdapter, which older Android versions require.
		mListView.addHeaderView(mHeadView);
		mListView.setAdapter(mBusinessAdapter);

		// map
		mAddressView = (TextView) findViewById(R.id.addressView);
		mChooseView = (TextView) findViewById(R.id.chooseView);
		mMapView = (MapView) findViewById(R.id.mapView);
		mMap = mMapView.getMap();
		mGpsView = (ImageView) findViewById(R.id.iv_location);
		final ImageView mCoordinateView = (ImageView) findViewById(R.id.iv_coordinate);
		// Posted so it runs after layout, when mGpsView has a measured height. The coordinate
		// marker gets half of it, for example 40 px for an 80 px pin.
		mGpsView.post(new Runnable() {
			@Override
			public void run() {
				ViewGroup.LayoutParams params = mCoordinateView.getLayoutParams();
				params.height = mGpsView.getHeight() / 2;
				mCoordinateView.setLayoutParams(params);
			}
		});


		String gps = getIntent().getStringExtra("gps");
		mAddress = getIntent().getStringExtra("address");
		mCityCode = getIntent().getStringExtra("cityCode");
		boolean isLocation = false;
		// With no gps extra, the cached gps and current city code are used, and isLocation turns
		// on the location client below. Otherwise the passed address is shown.
		if (ToolUtils.isEmpty(gps)) {
			gps = AppCache.instance().getGps();
			mCityCode = AppCache.instance().getCurCityInfo().getCityCode();
			isLocation = true;
		} else {
			mAddressView.setText(mAddress);
		}
		// gps is "longitude,latitude", so "116.4,39.9" gives LatLng(39.9, 116.4). Any other number
		// of parts leaves mLatLng unchanged and only sets the zoom.
		String[] gpsList = gps.split(",");
		int lgZoom = 17;
		if (gpsList.length == 2) {

			mLatLng = new LatLng(Double.parseDouble(gpsList[1]),
					Double.parseDouble(gpsList[0]));
			mMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(mLatLng,
					lgZoom));
		} else {
			mMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(lgZoom));
		}
		mMap.setMyLocationEnabled(true);

		mMapView.showZoomControls(false);

		if (isLocation) {
			// The client is not stopped after the first fix, so each fix moves the my-location dot
			// and recentres the map. Each recentre then goes through the handler's address lookup.
			// The client is stopped in onDestroy.
			mLocationClient = new LocationClient(getApplicationContext());

			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

			// bd09ll asks for Baidu coordinates, matching the Baidu map's own.
			option.setCoorType("bd09ll");

			option.setIsNeedAddress(true);
			mLocationClient.setLocOption(option);
			mLocationClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation bdLocation) {
					if(bdLocation != null) {
						LatLng ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
						MyLocationData locData = new MyLocationData.Builder()
								.latitude(bdLocation.getLatitude())
								.longitude(bdLocation.getLongitude())

								.build();

						mMap.setMyLocationData(locData);

						mMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
					}
				}
			});
			mLocationClient.start();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu SDK must be initialised before the layout holding the MapView is inflated.
		// initViews must then run before initEvents, which uses the views and map it binds.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_potluck_location_choose_layout);

		initViews();
		initEvents();
		startLocation();
	}

	@Override
	protected void onResume() {
		// The MapView is told of each lifecycle step, as the Baidu map SDK requires.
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
		// Pending handler messages are dropped first so a delayed centre read cannot run against
		// the destroyed map.
		mHandler.removeCallbacksAndMessages(null);
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		mMapView.onDestroy();
		super.onDestroy();
	}
}
