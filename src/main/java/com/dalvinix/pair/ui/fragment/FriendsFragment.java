/*
 * Shows the weekend match status and two activity cards, and routes taps to the matching screens.
 * onCreateView builds the views from a cached module copy, then update() fetches fresh module data
 * for the current city code, saves it and redraws through updateView(). updateView() shows either
 * the default pictures or the current user beside a paired user or a rotating candidate, depending
 * on whether the stored match is still inside its match period. City-change events from EventBus
 * trigger a refetch or a switch prompt, and mNoCity and mCityChanged hold that work until it can
 * run.
 */
package com.dalvinix.pair.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.core.model.common.User;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.im.manager.ServerTimeManager;
import com.dalvinix.pair.model.MatchInfo;
import com.dalvinix.pair.model.ObjectType;
import com.dalvinix.pair.model.PhotoType;
import com.dalvinix.pair.model.RequestResult;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.request.api.PairRequest;
import com.dalvinix.pair.ui.activity.CityEventActivity;
import com.dalvinix.pair.ui.activity.MainActivity;
import com.dalvinix.pair.ui.activity.PotluckActivity;
import com.dalvinix.pair.ui.activity.WeekendMatchActivity;
import com.dalvinix.pair.ui.activity.WishChooseActivity;
import com.dalvinix.pair.ui.views.avatar.UserHeadView;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;
import com.dalvinix.pair.util.DateUtils2;
import com.dalvinix.pair.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Random;

/**
 * 发起交友
 * 
 * 
 */
public class FriendsFragment extends BaseFragment {

	/**
	 * Borrowed from the host MainActivity, so it stays null when the host is another activity;
	 * setOptionMenuVisibleHint checks for that.
	 */
	private Toolbar mToolbar;

	private View mMatchLayout;
	private UserHeadView mLeftHeadView;
	private UserHeadView mRightHeadView;
	private TextView mWeekendView;
	private SimpleDraweeView mPotluckImageView;
	private SimpleDraweeView mCityEventImageView;
	private TextView mPotluckTextView;
	private TextView mCityEventTextView;

	/**
	 * Starts as the cached copy read in initViews and is replaced on each successful fetch; both
	 * updateView and the rotation runnable read it.
	 */
	private RequestResult.WeekendAndModule mWeekendAndModule;

	/**
	 * Set when a city change arrives while the fragment is hidden; onHiddenChanged shows the
	 * prompt later and clears the flag.
	 */
	private boolean mCityChanged;
	/**
	 * Set when update had no current city, so the next city-change event fetches at once instead
	 * of prompting.
	 */
	private boolean mNoCity;

	/**
	 * 初始化控件
	 */
	private void initViews(View mContentView) {
		// May be null on a first run; it lets onResume draw something before the network answer
		// arrives.
		mWeekendAndModule = ObjectDBOperator.getInstance().getObject("friends", ObjectType.FRIENDS_MODULE, RequestResult.WeekendAndModule.class);
		mMatchLayout = mContentView.findViewById(R.id.matchLayout);
		mLeftHeadView = (UserHeadView) mContentView.findViewById(R.id.leftHeadView);
		mRightHeadView = (UserHeadView) mContentView.findViewById(R.id.rightHeadView);
		mWeekendView = (TextView) mContentView.findViewById(R.id.weekendView);
		mWeekendView.setText("约个吃货过周末");
		mPotluckImageView = (SimpleDraweeView) mContentView.findViewById(R.id.potluckImageView);
		mCityEventImageView = (SimpleDraweeView) mContentView.findViewById(R.id.cityEventImageView);

		mPotluckTextView = (TextView) mContentView.findViewById(R.id.potluckTextView);
		mCityEventTextView = (TextView) mContentView.findViewById(R.id.cityEventTextView);
		// toolbar就是在actionbar上放自定义视图
		if (getActivity() instanceof MainActivity) {
			mToolbar = ((MainActivity) getActivity()).getToolbar();
		}

		// The request is asynchronous; views are filled only later, from onSuccess through
		// updateView.
		update();
	}

	private void showCityChanged() {
		final CityInfo cityInfo = AppCache.instance().getCityInfo();
		if (cityInfo != null) {
			final String city = cityInfo.getName();
			final CityInfo eventCityInfo = AppCache.instance().getChooseCityInfo();
			// The prompt appears only when the located city differs by name from the chosen one,
			// or nothing is chosen. For example, located "A" and chosen "B" shows it, while "A"
			// and "A" does not.
			if (eventCityInfo == null || !city.equals(eventCityInfo.getName())) {
				new DialogWrapper(mContext).title(R.string.prompt).message("当前定位城市是" + city + "，是否切换？").positiveText(android.R.string.ok).negativeText(android.R.string.cancel).setCancelable(false)
						.callback(new DialogWrapper.ButtonCallback() {
							@Override
							public void onPositive() {
								// With no chosen city there is no object to overwrite, so
								// confirming only triggers the refetch.
								if (eventCityInfo != null) {
									eventCityInfo.setName(city);
									eventCityInfo.setCityCode(cityInfo.getCityCode());
									AppCache.instance().setChooseCityInfo(eventCityInfo);
								}
								FriendsFragment.this.update();
							}
						}).show();
			}
		}
	}

	private void update() {
		CityInfo cityInfo = AppCache.instance().getCurCityInfo();
		if (cityInfo != null) {
			PairRequest.getInstance().getEventModule(cityInfo.getCityCode(), new RequestManager.RequestListener<RequestResult.WeekendAndModuleList>() {

				@Override
				public boolean isValid() {
					// Drops the callback after logout or once the fragment is detached or its
					// activity is finishing, so no toast or view update hits a dead screen.
					return AppCache.instance().isLogged() && isAdded() && !getActivity().isFinishing();
				}

				@Override
				public void onError(String data, String url, int code) {
					ToastUtils.showToast(mContext, "获取交友信息失败：" + data);
				}

				@Override
				public void onRequest() {

				}

				@Override
				public void onSuccess(RequestResult.WeekendAndModuleList data, String url, int code, Class clazz) {
					// Only the first list element is used; an empty list or a non-zero code counts
					// as failure.
					if (data.getCode() == 0 && data.getData().size() > 0) {
						mWeekendAndModule = data.getData().get(0);
						if (mWeekendAndModule != null) {
							// Saved under the same key and type that initViews reads, so the next
							// start begins from this copy.
							ObjectDBOperator.getInstance().putObject("friends", mWeekendAndModule, ObjectType.FRIENDS_MODULE, Long.MAX_VALUE);
						}
						updateView();
					} else {
						ToastUtils.showToast(mContext, "获取交友信息失败");
					}
				}
			});
		} else {
			// No city is known yet; the next CITY_CHANGE event fetches directly.
			mNoCity = true;
		}
	}

	/**
	 * While a match waits for a pair, the right avatar shows a random candidate, picked by
	 * nextInt(size) from 0 to size-1. It is rescheduled every 30 s only when there are two or more
	 * candidates; with one it is drawn once and stops.
	 */
	private Runnable mUpdateRightUserRunnable = new Runnable() {

		@Override
		public void run() {
			if (mWeekendAndModule != null) {
				List<User> users = mWeekendAndModule.getWeekends() == null ? null : mWeekendAndModule.getWeekends().getUsers();
				if (users != null && users.size() > 0) {
					mRightHeadView.show(mWeekendAndModule.getWeekends().getUsers().get(new Random().nextInt(users.size())), PhotoType.Type.LARGE);
					if (users.size() > 1) {
						mMatchLayout.postDelayed(mUpdateRightUserRunnable, 30000L);
					}
				}
			}
		}
	};

	private void updateView() {
		MatchInfo matchInfo = AppCache.instance().getMatchInfo();
		// Removed first because both onResume and a finished fetch call this, and repeated posts
		// would stack rotation loops.
		mMatchLayout.removeCallbacks(mUpdateRightUserRunnable);
		// A match counts as active only with a wish set and its time inside the match period by
		// server time; otherwise the stored match is cleared.
		if (matchInfo == null || matchInfo.getWish() == null || !DateUtils2.isInMatchPeriod(matchInfo.getTime(), ServerTimeManager.getInstance().getServerTime())) {
			AppCache.instance().setMatchInfo(null);
			// The placeholder pair is drawn only when exactly two pictures are present, one for
			// each side.
			if (mWeekendAndModule != null && mWeekendAndModule.getWeekends() != null && mWeekendAndModule.getWeekends().getPics() != null && mWeekendAndModule.getWeekends().getPics().size() == 2) {
				mLeftHeadView.setImageURI(Uri.parse(mWeekendAndModule.getWeekends().getPics().get(0)));
				mRightHeadView.setImageURI(Uri.parse(mWeekendAndModule.getWeekends().getPics().get(1)));
			}
		} else {
			if (matchInfo.getPair() == null) {
				matchInfo.setPair(null);
				AppCache.instance().setMatchInfo(matchInfo);
				mLeftHeadView.show(AppCache.instance().getCurUser(), PhotoType.Type.LARGE);
				mMatchLayout.post(mUpdateRightUserRunnable);
			} else {
				mLeftHeadView.show(AppCache.instance().getCurUser(), PhotoType.Type.LARGE);
				mRightHeadView.show(matchInfo.getPairedUser(), PhotoType.Type.LARGE);
			}
		}

		// The two cards are filled whatever the match state is.
		if (mWeekendAndModule != null) {
			mPotluckImageView.setImageURI(Uri.parse(mWeekendAndModule.getPotluckModule().getBackground()));
			mCityEventImageView.setImageURI(Uri.parse(mWeekendAndModule.getEventModule().getBackground()));
			mPotluckTextView.setText(mWeekendAndModule.getPotluckModule().getTitle());
			mCityEventTextView.setText(mWeekendAndModule.getEventModule().getTitle());
		}

	}

	/**
	 * 设置监听器
	 */
	@Override
	protected void initEvents() {
		mPotluckImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SysApplication.startActivity(mContext, PotluckActivity.class);
			}
		});

		mCityEventImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SysApplication.startActivity(mContext, CityEventActivity.class);
			}
		});
		mMatchLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MatchInfo info = AppCache.instance().getMatchInfo();
				// Uses the same activeness test as updateView; a stale match is quit on the server
				// before the cache is cleared and wish choice starts.
				if (info == null || info.getWish() == null || !DateUtils2.isInMatchPeriod(info.getTime(), ServerTimeManager.getInstance().getServerTime())) {
					if (info != null) {
						PairRequest.getInstance().quitPair(null);
					}
					AppCache.instance().setMatchInfo(null);
					Intent intent = new Intent(mContext, WishChooseActivity.class);
					intent.putExtra("launch", true);
					SysApplication.startActivity(mContext, intent);
				} else {
					SysApplication.startActivity(mContext, WeekendMatchActivity.class);
				}
			}
		});
		// Balanced by the unregister in onDestroyView, so each created view registers once.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mToolbar = ((MainActivity) getActivity()).getToolbar();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mContentView = inflater.inflate(R.layout.fragment_friends_layout, container, false);
		// initViews must run before initEvents, because the listeners are attached to views it
		// looks up.
		initViews(mContentView);
		initActionBar();
		initEvents();
		return mContentView;
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		mMatchLayout.removeCallbacks(mUpdateRightUserRunnable);
		super.onDestroyView();
	}

	/**
	 * EventBus calls this on the main thread, so it can touch views and show dialogs directly.
	 */
	public void onEventMainThread(MessageEvent event) {
		if ("android.intent.action.CITY_CHANGE_CATION".equals(event.getEventType())) {
			// After a missing city the next event fetches without asking; when visible the user is
			// prompted; when hidden the prompt waits for onHiddenChanged.
			if (mNoCity) {
				mNoCity = false;
				update();
			} else if (isVisible()) {
				showCityChanged();
			} else {
				mCityChanged = true;
			}
		} else if ("android.intent.action.EVENT_CITY_CHANGE_CATION".equals(event.getEventType())) {
			// A change of the chosen city refetches straight away, without a prompt.
			mNoCity = false;
			update();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		setOptionMenuVisibleHint(hidden);
		if (!hidden && mCityChanged) {
			showCityChanged();
			mCityChanged = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws from cached data and the stored match each time the fragment resumes, for
		// example after returning from the match screen.
		updateView();
	}

	@Override
	protected void setOptionMenuVisibleHint(boolean hidden) {
		if (mToolbar != null) {
			mToolbar.setVisibility(View.VISIBLE);
			// When shown, the toolbar takes this screen's title; when hidden, its menu is cleared.
			if (!hidden) {
				mToolbar.setLogo(null);
				mToolbar.setTitle("吃货活动");
			} else {
				mToolbar.getMenu().clear();
			}
		}
	}
}
