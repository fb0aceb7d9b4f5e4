/*
 * Shows a paged list of potlucks: either a city feed ordered by one of the Type values, or one
 * user's own list. Pull-to-refresh reloads it, and a footer click loads the next page. initEvents
 * picks the city code, seeds the list from the database cache and posts a first refresh. Every
 * fetch goes through getPotlucks, and one shared listener receives the results: it clears the list
 * on page 1, appends rows, then updates the footer, spinner and empty view. mPage is shared state:
 * refreshes reset it to 1 and footer clicks raise it. setPotluckType must run before the first
 * refresh, because the city request reads mPotluckType.name().
 */
package com.dalvinix.pair.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.core.model.pair.Potluck;
import com.dalvinix.core.model.pair.PotluckList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.model.PotluckType;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.request.api.PotluckRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.activity.ChooseChannelActivity;
import com.dalvinix.pair.ui.activity.ChooseCityActivity;
import com.dalvinix.pair.ui.activity.PotluckInfoActivity;
import com.dalvinix.pair.ui.adapter.PotluckAdapter;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PotluckListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, PotluckAdapter.ShareListener {

	/**
	 * For city feeds the constant name is sent as the "get" value, so renaming a constant changes
	 * the request. self_list selects the per-user request instead.
	 */
	public enum Type {
		nearby,
		time,
		heat,
		self_list
	}

	/**
	 * Package-private so the generated injector in this package can assign these fields directly.
	 */
	@InjectView(R.id.id_stickynavlayout_listview)
	PullListView listView;
	@InjectView(R.id.refresh_layout)
	VerticalSwipeRefreshLayout refreshLayout;

	private Type mPotluckType;
	private PotluckAdapter mAdapter;
	private View mEmptyView;
	private ViewStub mEmptyViewStub;

	private String mCityCode;
	private List<Potluck> mPotluckList = new ArrayList<Potluck>();

	/**
	 * One-based page of the most recent request. When a response arrives with this at 1, the held
	 * rows are replaced instead of extended.
	 */
	private int mPage = 1;

	/**
	 * The "values" argument is read back only for self_list, where it is passed as the first
	 * argument of getUserPotlucks.
	 */
	public static PotluckListFragment newInstance(String values) {
		PotluckListFragment f = new PotluckListFragment();
		Bundle args = new Bundle();
		args.putString("values", values);
		f.setArguments(args);
		return f;
	}

	/**
	 * One listener serves every request and ignores requestCode. Each response is therefore
	 * interpreted by whatever mPage holds when it arrives.
	 */
	private RequestManager.RequestListener<PotluckList> mRequestListener = new RequestManager.RequestListener<PotluckList>() {

		@Override
		public void onError(String error, String code, int requestCode) {
			onOperateComplete(false);
		}

		@Override
		public void onSuccess(PotluckList data, String metadata,
				int requestCode, Class<PotluckList> clazz) {
			switch (data.getCode()) {
			case 0:
				if (mPage == 1) {
					mPotluckList.clear();
					// Only the nearby feed's first page is cached. initEvents reloads this NORMAL
					// cache on start whatever this fragment's type is.
					if(mPotluckType == Type.nearby)ObjectDBOperator.getInstance()
							.putPotluckList(PotluckType.NORMAL,
									data.getData());
				}

				smoothScrollToTop();

				break;
			default:
				break;
			}

			// Appends for any response code. With mPage at 2, for example, the new rows follow the
			// page-1 rows already held.
			mPotluckList.addAll(data.getData());
			mAdapter.setData(mPotluckList);

			// The server's has-more flag becomes hasNext for the footer; onError always passes
			// false.
			onOperateComplete(data.isHasMore());
		}
	};

	private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// A pull always restarts from the first page, so the next response replaces the list.
			mPage = 1;
			getPotlucks();
		}
	};

	/**
	 * Sends one request for the current mPage. For example, page 3 of the time feed sends get=time
	 * and p=3 together with cityCode. gps is added only when the cache holds a non-empty value.
	 */
	private void getPotlucks() {
		if (mPotluckType == Type.self_list) {
			PotluckRequest.getInstance().getUserPotlucks(
					String.valueOf(getArguments().get("values")),
					String.valueOf(mPage), mRequestListener);
		} else {
			RequestMap requestMap = new RequestMap();
			requestMap.put("get", mPotluckType.name());
			requestMap.put("p", String.valueOf(mPage));
			requestMap.put("cityCode", mCityCode);
			if(!ToolUtils.isEmpty(AppCache.instance().getGps())){
				requestMap.put("gps", AppCache.instance().getGps());
			}
			PotluckRequest.getInstance().getCityPotlucks(requestMap,
					mRequestListener);
		}
	}

	private void onOperateComplete(boolean hasNext) {
		// Any exception is printed and swallowed. This covers a response arriving after
		// onDestroyView has nulled the injected views.
		try {
			listView.onOperateComplete(hasNext);
			refreshLayout.setRefreshing(false);
			showEmpty();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initEvents() {
		// With no cached city code, a city picker is started for request code 100. A fixed
		// fallback code is set so the first refresh still has a city to send.
		if (ToolUtils.isEmpty(AppCache.instance().getCityCode())) {
			Intent intent = new Intent(mContext, ChooseCityActivity.class);
			intent.putExtra("choose", true);
			getActivity().startActivityForResult(intent, 100);
			ToastUtils.showToast(mContext, "当前定位失败.需要手动选择城市.");
			mCityCode = "010";
		}else{
			mCityCode = AppCache.instance().getCityCode();
		}
		refreshLayout.setOnRefreshListener(onRefreshListener);

		// Cached rows are shown right away, before the network response replaces them.
		mPotluckList.addAll(ObjectDBOperator.getInstance().getPotluckList(
				PotluckType.NORMAL));
		mAdapter = new PotluckAdapter(mContext, false);
		mAdapter.setData(mPotluckList);

		listView.setAdapter(mAdapter);
		listView.setMode(PullListView.Mode.ONLY_FOOTER);
		listView.addFootDivideView(ToolUtils.dpToPx(mContext, 40));

		mAdapter.setShareListener(this);

		// The first network refresh runs 300 ms after setup rather than inline.
		refreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				onSwipe();
			}
		}, 300);
		listView.setOnItemClickListener(this);
		listView.setOnBottomClickListener(new PullListView.OnBottomClickListener() {
			@Override
			public void onBottomClick(PullListView listView) {
				// Each footer click requests the page after the last one.
				mPage++;
				getPotlucks();
			}
		});

		// Registered once per created view and unregistered in onDestroyView, so the two calls
		// stay paired.
		EventBus.getDefault().register(this);
	}

	/**
	 * The empty view is inflated lazily by showEmpty. Resetting it here forces a new inflate from
	 * this view's stub.
	 */
	protected void initViews(View rootView) {
		mEmptyViewStub = (ViewStub) rootView.findViewById(R.id.empty);
		mEmptyView = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_potluck_list_layout, container, false);
		ButterKnife.inject(this, rootView);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.reset(this);
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(CityInfo city) {
		// Null city events are ignored; any other city switches the code and reloads from page 1.
		if (city != null) {
			mCityCode = city.getCityCode();
			onSwipe();
		}
	}

	public void onEventMainThread(MessageEvent event) {
		Logger.log(event.getEventType());
		// Only this exact event type triggers a reload; all other MessageEvents are just logged.
		if ("android.intent.action.UPDATE_POTLUCK_LIST_ACTION".equals(event
				.getEventType())) {
			onSwipe();
		}
	}

	/**
	 * Inflates the stub only the first time the adapter is empty, then toggles that one view
	 * between VISIBLE and GONE.
	 */
	private void showEmpty() {
		if (mAdapter.isEmpty()) {
			if (mEmptyView == null)
				mEmptyView = mEmptyViewStub.inflate();
			mEmptyView.setVisibility(View.VISIBLE);
		} else if (mEmptyView != null) {
			mEmptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// With a header present, the position is shifted back by the header count before the list
		// lookup, and the catch absorbs an index out of range.
		position = listView.getHeaderViewsCount() > 0 ? position - listView.getHeaderViewsCount()
				: position;
		try {
			Bundle bundle = new Bundle();
			bundle.putString("potluck",
					Utils.json(mPotluckList.get(position)));
			SysApplication.startActivity(mContext,
					PotluckInfoActivity.class, bundle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void smoothScrollToTop() {
		if (listView != null)
			listView.setSelection(0);
	}

	public void onSwipe() {
		// Shows the spinner, then takes the same path as a user pull: page 1 of the current type
		// and city. Failures are printed and swallowed.
		try {
			refreshLayout.setRefreshing(true);
			onRefreshListener.onRefresh();
			smoothScrollToTop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// initViews runs first so the empty-view stub is found before any response can reach
		// showEmpty.
		initViews(view);
		initEvents();
	}

	public void scrollToTop() {
		if (listView != null)
			listView.scrollToTop();
	}

	public void setPotluckType(Type type) {
		mPotluckType = type;
	}

	@Override
	public void share(int position) {
		Bundle bundle = new Bundle();
		bundle.putString("sourceId", mAdapter.getItem(position)
				.getPotluckId());
		bundle.putString("source", "potluck");
		SysApplication.startActivity(mContext,
				ChooseChannelActivity.class, bundle);
	}
}
