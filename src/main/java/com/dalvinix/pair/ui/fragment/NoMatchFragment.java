/*
 * Shows a pre-match screen with the current user's avatar, a week counter, the current city, a
 * total of people waiting, and a button that opens wish selection. onCreateView binds the views
 * and starts a hot-wish request; a successful reply is cached in AppCache and summed into the
 * waiting count. onResume reloads the city, week and count from that same cache. Events arrive
 * between initEvents and onDestroyView and either refresh the avatar, refresh the city and wishes,
 * or turn a chosen wish into a MatchInfo that is handed to the match controller.
 */
package com.dalvinix.pair.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.core.model.common.Wish;
import com.dalvinix.core.model.common.WishList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.util.DateUtils2;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.MessageDBOperator;
import com.dalvinix.pair.im.manager.ServerTimeManager;
import com.dalvinix.pair.model.MatchInfo;
import com.dalvinix.pair.model.PhotoType;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.request.api.WishRequest;
import com.dalvinix.pair.ui.activity.EventMatchActivity;
import com.dalvinix.pair.ui.activity.WalkMatchActivity;
import com.dalvinix.pair.ui.activity.WeekendMatchActivity;
import com.dalvinix.pair.ui.activity.WishChooseActivity;
import com.dalvinix.pair.ui.views.avatar.UserHeadView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class NoMatchFragment extends ChildFragment implements View.OnClickListener {

	/**
	 * Borrowed from the hosting activity. It stays null under any other host, which turns
	 * setOptionMenuVisibleHint into a no-op.
	 */
	private Toolbar mCustomBar;

	private UserHeadView mLeftUserView;
	private View mWaitUserView;
	private TextView mWeekDescView;
	private TextView mWaitDescView;
	private Button mMatchButton;
	private TextView mCityView;
	/**
	 * Snapshot refreshed by updateCityView. onClick needs it non-null before opening wish choice,
	 * so a tap before the city is known only shows a toast.
	 */
	private CityInfo mCityInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.nomatch_fragment_layout, container, false);
		initViews(view);
		initEvents();
		return view;
	}

	private void initViews(View view) {
		// Only these three host activity types supply a toolbar, and each cast is guarded by its
		// instanceof check.
		if (getActivity() instanceof WeekendMatchActivity) {
			mCustomBar = ((WeekendMatchActivity) getActivity()).getToolbar();
		} else if (getActivity() instanceof WalkMatchActivity) {
			mCustomBar = ((WalkMatchActivity) getActivity()).getToolbar();
		} else if (getActivity() instanceof EventMatchActivity) {
			mCustomBar = ((EventMatchActivity) getActivity()).getToolbar();
		}

		mMatchButton = (Button) view.findViewById(R.id.match);
		mCityView = (TextView) view.findViewById(R.id.city);
		mWeekDescView = (TextView) view.findViewById(R.id.weekDesc);
		mWaitDescView = (TextView) view.findViewById(R.id.waitDesc);
		mWaitUserView = view.findViewById(R.id.rightUser);
		mLeftUserView = (UserHeadView) view.findViewById(R.id.leftUser);
		mLeftUserView.show(AppCache.instance().getCurUser(), PhotoType.Type.MIDDLE);
		mWaitUserView.setOnClickListener(this);

		// The waiting count fills in asynchronously. Until the reply arrives, updateWishCount
		// shows whatever AppCache already holds.
		updateHotWishes();
	}

	private void updateHotWishes() {

		WishRequest.getInstance().getHotWishes("0", AppCache.instance()
				.getCityCode(), new RequestManager.RequestListener<WishList>() {

			@Override
			public void onSuccess(WishList result, String url, int code,
								  Class clazz) {

				// Only code 0 replaces the cached list. Other codes and errors leave both the
				// cache and the text as they were.
				if (result.getCode() == 0) {
					AppCache.instance().setWeekendWishes(result.getData());
					// The reply can arrive after the fragment is detached, so the text is touched
					// only while it is added.
					if (isAdded()) {
						updateWishCount();
					}
				}

			}

			@Override
			public void onError(String msg, String url, int code) {

			}

			@Override
			public void onRequest() {

			}
		});

	}

	/**
	 * Shows whole weeks since the account's ctime plus one, so an account created this week shows
	 * 1. A null ctime also shows 1.
	 */
	private void updateWeekCount() {
		String ctime = AppCache.instance().getCurUser().getCtime();
		String desc = "1";
		if (ctime != null) {
			// ctime is in seconds, so it is scaled to milliseconds first; for example 1400000000
			// becomes 1400000000000.
			long weeks = DateUtils2.getWeeksSince(1000 * Long.parseLong(ctime),
					ServerTimeManager.getInstance().getTimeZone());
			desc = String.valueOf(weeks + 1);
		}
		mWeekDescView.setText(desc);
	}

	/**
	 * Sums getPairingCount over the cached weekend wishes and returns that same total. A null or
	 * empty list gives 0, and wishes with counts 3 and 5 give 8.
	 */
	private int updateWishCount() {
		List<Wish> wishes = AppCache.instance().getWeekendWishes();
		int wishCount = 0;
		if (wishes != null && wishes.size() > 0) {
			for (Wish wish : wishes) {
				wishCount = wishCount + wish.getPairingCount();
			}
		}
		mWaitDescView.setText(wishCount + "人\n可以陪你过周末…");
		return wishCount;
	}

	@Override
	protected void initEvents() {
		mMatchButton.setOnClickListener(this);
		// Registration here pairs with the unregister in onDestroyView. That keeps one
		// registration per created view.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroyView() {
        // Unregistered before the view is released, so onEventMainThread never touches views that
        // are gone.
        EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		setOptionMenuVisibleHint(false);
		updateCityView();
		updateWeekCount();
		updateWishCount();
	}

	@Override
	protected void setOptionMenuVisibleHint(boolean set) {
		if (mCustomBar != null) {
			// Resets the shared toolbar only when asked to hide the menu and this fragment is not
			// hidden, so a hidden fragment leaves a sibling's toolbar alone.
			if (!set && !isHidden()) {
				mCustomBar.getMenu().clear();
				mCustomBar.setLogo(null);
				mCustomBar.setTitle(getString(R.string.app_name));
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void onEventMainThread(MessageEvent messageEvent) {
		if ("android.intent.action.AVATAR_CHANGE_ACTION".equals(messageEvent.getEventType())) {
			mLeftUserView.show(mCurUser, PhotoType.Type.MIDDLE);
		} else if ("android.intent.action.CITY_CHANGE_CATION".equals(messageEvent.getEventType())) {
			updateCityView();
			// A new city means a new city code, so the hot wishes are fetched again for it.
			updateHotWishes();
		} else if ("android.intent.action.WISH_CHANGE_CATION".equals(messageEvent.getEventType())) {
			// The event info is JSON for a Wish. It is stored as the current MatchInfo and, when a
			// controller exists, passed back as JSON under "wish" to show the matching screen. A
			// pairing message is then recorded from the current user to themselves, stamped with
			// server time.
			Wish wish = Utils.parse(messageEvent.getInfo(), Wish.class);
			MatchInfo matchInfo = new MatchInfo(wish);
			AppCache.instance().setMatchInfo(matchInfo);

			if (mMatchController != null) {
				Bundle arguments = new Bundle();
				arguments.putString("wish", Utils.json(wish));
				mMatchController.showDoMatch(arguments, true);
				MessageDBOperator.getInstance().createPairingMessage(AppCache.instance().getCurUser(), AppCache.instance().getCurUser(), ServerTimeManager.getInstance().getServerTime(), "欢迎加入“周末求勾搭”的狂欢^_^");

			}

		}
	}

	public void updateCityView() {
		mCityInfo = AppCache.instance().getCityInfo();
		if (mCityInfo != null) {
			mCityView.setText("当前城市："
					+ mCityInfo.getName());
		} else {
			mCityView.setText("定位中");
		}
	}

	@Override
	public void onClick(View view) {
		// The waiting placeholder and the button both open wish choice with request code 100.
		if (view == mWaitUserView || view == mMatchButton) {
			if (mCityInfo != null) {
				startActivityForResult(new Intent(mContext, WishChooseActivity.class), 100);
			} else {
				ToastUtils.showToast(mContext, "未定位到你所在城市");
			}

		}
	}

}
