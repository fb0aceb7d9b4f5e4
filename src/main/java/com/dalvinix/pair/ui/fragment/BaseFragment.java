/*
 * Base for the app's fragments. On create it caches the host activity, the screen density and the
 * current user from the app cache. On resume and on pause it reports page start and page end to
 * two analytics services, using a key made of the class's simple name plus getPageMark(). The init
 * and menu methods are empty hooks for subclasses to override.
 */
package com.dalvinix.pair.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.dalvinix.core.model.common.User;
import com.dalvinix.pair.AppCache;

public class BaseFragment extends Fragment {
	protected FragmentActivity mContext;
	/**
	 * The first page number used by paging subclasses.
	 */
	protected static final int START_PAGE = 1;

	protected float mDensity;
	protected User mCurUser;

	/**
	 * 初始化控件事件
	 */
	protected void initEvents() {
	}

	/**
	 * 初始化传值
	 */
	protected void initArguments() {
	}

	protected void initActionBar() {
	}

	protected void setOptionMenuVisibleHint(boolean b) {
	}

	/**
	 * An empty mark makes the analytics key just the class name. Override it to tell apart screens
	 * that share one fragment class.
	 */
	protected String getPageMark() {
		return "";
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext, mDensity and mCurUser stay unset until this runs, so subclasses must not read
		// them before onCreate.
		mContext = getActivity();
		DisplayMetrics metric = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(metric);
		mDensity = metric.density;
		mCurUser = AppCache.instance().getCurUser();
	}



	@Override
	public void onPause() {
		super.onPause();
		// Start and end are matched by key, so getPageMark should return the same value in
		// onResume and in onPause.
		StatService.onPageEnd(mContext, getClass().getSimpleName()
				+ getPageMark());
		MobclickAgent.onPageEnd(getClass().getSimpleName() + getPageMark());
	}



	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(mContext, getClass().getSimpleName()
				+ getPageMark());
		MobclickAgent.onPageStart(getClass().getSimpleName() + getPageMark());
	}
}
