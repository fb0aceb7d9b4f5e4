/*
 * Lets the user pick a place and return it to the caller. On open it locates the device once, then
 * searches the resolved city either with a map POI search or with a business request, chosen by
 * mDianPing. Both paths turn their replies into Tag objects in the shared mSearchLocations list.
 * LocationAdapter rebuilds its own rows from that list and the current search key each time
 * notifyDataSetChanged runs. Typing reruns the search, the city can be changed through a chooser
 * under request code 100, and tapping a row returns its Tag as JSON and closes.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.baidu.mapapi.model.LatLng;
import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.core.model.pair.Tag;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.model.Business;
import com.dalvinix.pair.model.BusinessList;
import com.dalvinix.pair.request.api.DianpingBusinessRequest;
import com.dalvinix.pair.request.api.UserRequest;
import com.dalvinix.pair.tool.LocationHelper;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.SearchView;

import java.util.ArrayList;
import java.util.List;

public class ImageLocationActivity extends BaseActivity {
	private View mLocationLayout;
	private TextView mLocationView;
	/**
	 * Start time of the current location request, used to keep the locating label up for at least
	 * one second.
	 */
	private long mLocationTime;
	private View mCityLayout;
	private TextView mCityView;

	private SearchView mSearchView;
	private TextView mCancelView;
	private ListView mListView;
	private View mHeadView;

	private LocationAdapter mBusinessAdapter;
	/**
	 * Most recent POI search; replies from any earlier search are ignored by comparing against
	 * this field.
	 */
	private PoiSearch mPoiSearch;
	private PoiSearch.Query mQuery;
	/**
	 * City all searches run in; null until the first location callback or a city chosen in the
	 * chooser.
	 */
	private CityInfo mCityInfo;
	/**
	 * Trimmed text of the search box; empty selects browse mode in the adapter, non-empty selects
	 * search mode.
	 */
	private String mSearchKey;
	/**
	 * Picks searchBusinesses over searchAmapLocations; searchBusinesses sets it to false when the
	 * service returns an error.
	 */
	private boolean mDianPing = false;
	/**
	 * Latest results, shared by both search paths and the adapter; each completed reply replaces
	 * the whole list.
	 */
	private List<Tag> mSearchLocations = new ArrayList<Tag>();

	/**
	 * Builds a query on the key and the city code, first page of at most 20 items; with an empty
	 * key the fixed type code is passed so an empty box still lists places. Needs mCityInfo to be
	 * non-null, which every shown caller ensures.
	 */
	private void searchAmapLocations() {
		// A null key becomes empty so the query and the extra test below get a string.
		if (mSearchKey == null) mSearchKey = "";
		boolean extra = mSearchKey == null || mSearchKey.length() <= 0;
		mQuery = new PoiSearch.Query(mSearchKey, extra ? "050000" : "", mCityInfo.getCityCode());

		mQuery.setPageSize(20);// 设置每页最多返回多少条POIItem
		mQuery.setPageNum(0);// 设置查第一页

		// The local copy lets each callback check that its search is still the newest, so a reply
		// to an older query typed moments before cannot overwrite newer results.
		final PoiSearch search = new PoiSearch(this, mQuery);
		mPoiSearch = search;
		mPoiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {

			@Override
			public void onPoiSearched(PoiResult result, int rcode) {
				if (mPoiSearch == search) mPoiSearchListener.onPoiSearched(result, rcode);
			}

			@Override
			public void onPoiItemDetailSearched(PoiItemDetail detail, int rcode) {
				if (mPoiSearch == search) mPoiSearchListener.onPoiItemDetailSearched(detail, rcode);
			}
		});
		mPoiSearch.searchPOIAsyn();
	}
	
	/**
	 * Shared handler for the newest search, converting each POI item into a "place" Tag in the
	 * current city.
	 */
	private PoiSearch.OnPoiSearchListener mPoiSearchListener = new PoiSearch.OnPoiSearchListener() {
		
		@Override
		public void onPoiSearched(PoiResult result, int rcode) {
			// The old results are dropped even when the search returns nothing, so an empty or
			// failed reply leaves an empty list.
			mSearchLocations.clear();
			if (result != null) {
				List<PoiItem> pois = result.getPois();
				if (pois != null && pois.size() > 0) {
					for (PoiItem item : pois) {
						Tag tag = new Tag();
						tag.setTag(item.getTitle());
						tag.setType("place");
						tag.setAddress(item.getSnippet());
						tag.setCityCode(mCityInfo.getCityCode());
						// Stored as longitude then latitude, e.g. longitude 116.4 and latitude
						// 39.9 give "116.4,39.9", the same order searchBusinesses uses.
						tag.setGps(item.getLatLonPoint().getLongitude() + "," + item.getLatLonPoint().getLatitude());
						mSearchLocations.add(tag);
					}
				}
			}
			// The adapter's override copies mSearchLocations into its rows before the list
			// redraws.
			mBusinessAdapter.notifyDataSetChanged();
		}
		
		@Override
		public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
			
		}
	};
	
	/**
	 * Asks for businesses by key and city name; an "OK" status replaces the results, an error
	 * object is reported and triggers the map search, and a failed request empties the list. Any
	 * other reply leaves the list as it was.
	 */
	private void searchBusinesses() {
		String key = mSearchKey;
		DianpingBusinessRequest.getInstance().findBusinesses(key, mCityInfo.getName(), new RequestManager.RequestListener<BusinessList>() {
			
			@Override
			public void onSuccess(BusinessList object, String rawJson, int httpCode, Class clazz) {
				if (object != null) {
					if ("OK".equals(object.status)) {
						mSearchLocations.clear();
						for (Business business : object.businesses) {
							Tag tag = new Tag();
							// A branch name is appended in parentheses, e.g. name "A" with branch
							// "B" gives "A(B)".
							if (ToolUtils.isEmpty((CharSequence) business.branch_name)) {
								tag.setTag(business.name);
							} else {
								tag.setTag(business.name + "(" + business.branch_name + ")");
							}
							tag.setType("place");
							tag.setGps(business.longitude + "," + business.latitude);
							tag.setSource("dianping");
							tag.setAddress(business.address);
							tag.setCityCode(mCityInfo.getCityCode());
							tag.setBusiness_id(String.valueOf(business.business_id));
							mSearchLocations.add(tag);
						}
						mBusinessAdapter.notifyDataSetChanged();
					} else if (object.error != null) {
						// report the service error and fall back to the map search
						RequestMap params = new RequestMap();
						params.put("code", object.error.errorCode);
						params.put("source", "dianping");
						params.put("content", object.error.errorMessage);
						UserRequest.getInstance().sendError(params, null);
						// Cleared before searching so this and every later search go through the
						// map path.
						mDianPing = false;
						searchAmapLocations();
					}
				}
			}

			@Override
			public void onRequest() {
			}

			@Override
			public void onError(String rawJson, String url, int httpCode) {
				mSearchLocations.clear();
				mBusinessAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Disables the location row while a one-shot location request runs; on the result it takes the
	 * cached city, drops a trailing 市 from its name and shows the full name. The search is delayed
	 * so the locating label stays at least one second: a callback after 300 ms waits 700 ms, one
	 * after 1500 ms waits max(0, -500) = 0.
	 */
	private void startLocation() {
		mLocationView.setText("正在定位");
		mLocationLayout.setEnabled(false);
		mLocationTime = System.currentTimeMillis();
		LocationHelper.getInstance().startLocationOnce(new LocationHelper.LocationCallback() {
			
			@Override
			public void onLocation(LatLng location, String cityCode, String cityName) {
				mCityInfo = AppCache.instance().getCityInfo();
				if (cityName.endsWith("市")) mCityInfo.setName(cityName.substring(0, cityName.length() - 1));
				mCityView.setText(cityName);
				mLocationView.postDelayed(new Runnable() {

					@Override
					public void run() {
						mLocationView.setText("重新定位");
						mLocationLayout.setEnabled(true);
						if (mDianPing) {
							searchBusinesses();
						} else {
							searchAmapLocations();
						}
					}
				}, Math.max(0, 1000 - (System.currentTimeMillis() - mLocationTime)));
				
			}
		});
	}

	/**
	 * Exit animation paired with the slide-in set in onCreate.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.stay, R.anim.out_to_bottom);
	}
	
	@Override
	protected void initEvents() {
		mLocationLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startLocation();
			}
		});
		mCityLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Opens the city chooser with the current city preselected; the pick comes back in
				// onActivityResult under request code 100.
				Intent intent = new Intent(mContext, ChooseCityActivity.class);
				intent.putExtra("choose", true);
				if (mCityInfo != null) intent.putExtra("select", mCityInfo.getName());
				SysApplication.startActivityForResult(mContext, intent, 100);
			}
		});

		mSearchView.getInputView().addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			
			@Override
			public void afterTextChanged(Editable editor) {
				// Without a city no search runs, but the key is kept and used by the search the
				// location callback starts.
				mSearchKey = editor.toString().trim();
				if (mCityInfo != null) {
					if (mDianPing) {
						searchBusinesses();
					} else {
						searchAmapLocations();
					}
					// Refreshes at once so the header rows and the create row follow the new key
					// before the asynchronous reply arrives, still using the previous results.
					mBusinessAdapter.notifyDataSetChanged();
				}
			}
		});
		
		mCancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initViews() {
		mListView = (ListView) findViewById(R.id.listView);
		mBusinessAdapter = new LocationAdapter();
		mSearchView = (SearchView) findViewById(R.id.searchView);
		mSearchView.getInputView().setHint("请输入地点名称");
		mSearchView.getInputView().setBackgroundResource(R.drawable.img_search_bg);
		
		mCancelView = (TextView) findViewById(R.id.cancelView);
		
		// Header holding the location row and the city row; the adapter shows one of them
		// depending on mode.
		mHeadView = LayoutInflater.from(mContext).inflate(R.layout.view_image_location_head_layout, null);
		mLocationLayout = mHeadView.findViewById(R.id.locationLayout);
		mLocationView = (TextView) mHeadView.findViewById(R.id.locationView);
		mCityLayout = mHeadView.findViewById(R.id.cityLayout);
		mCityView = (TextView) mHeadView.findViewById(R.id.cityView);
		// The header is added before setAdapter, which older platform releases require.
		mListView.addHeaderView(mHeadView);
		mListView.setAdapter(mBusinessAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == RESULT_OK) {
			// The chooser can return before location resolves, so a fresh city object is created
			// in that case.
			if (mCityInfo == null) mCityInfo = new CityInfo();
			mCityInfo.setCityCode(data.getStringExtra("city_code"));
			mCityInfo.setName(data.getStringExtra("content"));
			mCityView.setText(mCityInfo.getName());
			if (mDianPing) {
				searchBusinesses();
			} else {
				searchAmapLocations();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Slide-in from the bottom, paired with the exit animation in finish.
		overridePendingTransition(R.anim.in_from_bottom, R.anim.stay);
		setContentView(R.layout.activity_image_location_layout);
		initActionBar();
		initViews();
		initEvents();
		// Location starts at once; the first search runs only when it resolves.
		startLocation();
	}

	/**
	 * Holds the displayed rows built from mSearchLocations and renders each in one of two layouts,
	 * browse or search, using one recycled view per row.
	 */
	class LocationAdapter extends BaseAdapter {
		private boolean mContainCreate;
		private boolean mShowSearch;
		/**
		 * One reused Tag whose text is replaced by the key on every refresh, so tapping the create
		 * row returns the typed name as a place.
		 */
		private Tag mCreateLocation = new Tag();
		/**
		 * Source label keyed by row position; notifyDataSetChanged sets one only for position 0 in
		 * browse mode.
		 */
		private SparseArray<String> mTypes = new SparseArray<String>();
		private List<Tag> mLocations = new ArrayList<Tag>();
		
		public LocationAdapter() {
			mCreateLocation.setType("place");
		}

		@Override
		public int getCount() {
			return mLocations.size();
		}

		@Override
		public Tag getItem(int arg0) {
			return mLocations.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Inflates the row and its holder once per recycled view, then fills it for the current
		 * position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image_location_layout, null);
				holder.searchTypeView = (TextView) convertView.findViewById(R.id.searchTypeView);
				holder.searchNameView = (TextView) convertView.findViewById(R.id.searchNameView);
				holder.searchTypeLayout = convertView.findViewById(R.id.searchTypeLayout);
				holder.searchContentLayout = convertView.findViewById(R.id.searchContentLayout);
				holder.searchLayout = convertView.findViewById(R.id.searchLayout);
				holder.nosearchTypeIcon = convertView.findViewById(R.id.nosearchTypeIcon);
				holder.nosearchTypeView = (TextView) convertView.findViewById(R.id.nosearchTypeView);
				holder.nosearchNameView = (TextView) convertView.findViewById(R.id.nosearchNameView);
				holder.nosearchTypeLayout = convertView.findViewById(R.id.nosearchTypeLayout);
				holder.nosearchContentLayout = convertView.findViewById(R.id.nosearchContentLayout);
				holder.nosearchLayout = convertView.findViewById(R.id.nosearchLayout);
				holder.locationListener = new LocationListener(mContext);
				holder.searchContentLayout.setOnClickListener(holder.locationListener);
				holder.nosearchContentLayout.setOnClickListener(holder.locationListener);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Tag tag = getItem(position);
			// Rebinding on each call is needed because views are recycled; without it a tap would
			// return the Tag of an earlier row.
			holder.locationListener.bindLocation(tag);
			String type = mTypes.get(position);
			
			holder.nosearchLayout.setVisibility(mShowSearch ? View.GONE : View.VISIBLE);
			holder.searchLayout.setVisibility(mShowSearch ? View.VISIBLE : View.GONE);
			
			if (mShowSearch) {
				// Position 0 is the create row only when notifyDataSetChanged prepended it.
				if (position == 0 && mContainCreate) {
					holder.searchNameView.setText("添加一个新地址：" + tag.getTag());
					holder.searchNameView.setTextColor(mContext.getResources().getColor(R.color.default_color));
					holder.searchTypeLayout.setVisibility(View.GONE);
				} else {
					// In search mode the source label goes on position 1 whenever mDianPing is
					// set, whether or not a create row sits at position 0.
					if (position == 1 && mDianPing) {
						holder.searchTypeView.setText("大众点评提供数据");
						holder.searchTypeLayout.setVisibility(View.VISIBLE);
					} else {
						holder.searchTypeLayout.setVisibility(View.GONE);
					}
					holder.searchNameView.setText(tag.getTag());
					holder.searchNameView.setTextColor(mContext.getResources().getColor(R.color.color_2b));
				}
			} else {
				// In browse mode only the first row has a label, so only it shows the source
				// header and icon.
				if (type == null) {
					holder.nosearchTypeLayout.setVisibility(View.GONE);
				} else {
					holder.nosearchTypeLayout.setVisibility(View.VISIBLE);
					holder.nosearchTypeView.setText(type);
					holder.nosearchTypeIcon.setBackgroundResource(mDianPing ? R.drawable.ic_image_search_dianping : R.drawable.ic_image_search_location);
				}
				holder.nosearchNameView.setText(tag.getTag());
			}
			return convertView;
		}

		/**
		 * Rebuilds rows from mSearchLocations. With an empty key it copies the results and labels
		 * row 0 with the source. Otherwise it prepends the create row unless some result title
		 * equals the key exactly: key "Cafe" with results "Cafe Bar" and "Cafe" adds none, with
		 * only "Cafe Bar" it gives "Cafe", "Cafe Bar". It also sets the list background and which
		 * header row shows.
		 */
		@Override
		public void notifyDataSetChanged() {
			mLocations.clear();
			mTypes.clear();
			mContainCreate = false;
			if (mSearchKey == null || mSearchKey.length() == 0) {
				mLocations.addAll(mSearchLocations);
				if (mLocations.size() > 0) mTypes.put(0, mDianPing ? "大众点评提供数据" : "高德地图提供数据");
				mShowSearch = false;
			} else {
				boolean contain = false;
				for (Tag tag : mSearchLocations) {
					if (mSearchKey.equals(tag.getTag())) {
						contain = true;
						break;
					}
				}
				if (!contain) {
					mCreateLocation.setTag(mSearchKey);
					mLocations.add(mCreateLocation);
					mContainCreate = true;
				}
				mLocations.addAll(mSearchLocations);
				mShowSearch = true;
			}
			mListView.setBackgroundResource(mShowSearch ? R.color.white : R.color.alpha_80_black);
			if (mShowSearch) {
				mLocationLayout.setVisibility(View.GONE);
				mCityLayout.setVisibility(View.VISIBLE);
			} else if (!mShowSearch) {
				mLocationLayout.setVisibility(View.VISIBLE);
				mCityLayout.setVisibility(View.GONE);
			}
			// Notifies the list only after the rows are rebuilt, so it never reads a half-filled
			// list.
			super.notifyDataSetChanged();
		}
	}
	
	/**
	 * Row click handler that puts the bound Tag as JSON under "tag" in a RESULT_OK intent and
	 * closes; it does nothing when no Tag is bound.
	 */
	class LocationListener implements View.OnClickListener {
		Tag location;
		Context context;

		public LocationListener(Context context) {
			this.context = context;
		}
		
		public void bindLocation(Tag location) {
			this.location = location;
		}

		@Override
		public void onClick(View v) {
			if (location != null) {
				Intent intent = new Intent();
				intent.putExtra("tag", Utils.json(location));
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
	
	/**
	 * Cached views of the search and browse row layouts plus the row's click listener, stored on
	 * the row with setTag.
	 */
	class ViewHolder {
		TextView searchTypeView;
		TextView searchNameView;
		View searchTypeLayout;
		View searchContentLayout;
		View searchLayout;

		View nosearchTypeIcon;
		TextView nosearchTypeView;
		TextView nosearchNameView;
		View nosearchTypeLayout;
		View nosearchContentLayout;
		View nosearchLayout;
		LocationListener locationListener;
	}
}
