/*
 * Shows the home screen: a view pager of three child feed fragments bound to a tab strip, plus a
 * custom city and search bar placed inside the host activity's toolbar. EventBus messages drive
 * city handling: a location-change event either prompts at once or sets mCityChanged, so that
 * onHiddenChanged prompts when the fragment is shown again; a city-selection event relabels the
 * city and asks every page to reload. The custom toolbar content is built on the first call of
 * setOptionMenuVisibleHint(false), and after that it is only shown or hidden as the fragment is
 * hidden or revealed. The fragment and HomePagerAdapter share mFragments, which the adapter
 * refills and keeps pointed at the live page instances.
 */
package com.dalvinix.pair.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.activity.ChooseCityActivity;
import com.dalvinix.pair.ui.activity.MainActivity;
import com.dalvinix.pair.ui.activity.QrCodeCaptureActivity;
import com.dalvinix.pair.ui.activity.SearchActivity;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;
import com.dalvinix.pair.ui.views.tab.TabLayout;
import com.dalvinix.pair.ui.views.tab.TabViewPager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment {

    /**
     * Duration in milliseconds of each toolbar slide-in in startIntroAnimation; the three parts
     * are staggered by start delays of 100, 200 and 300 ms.
     */
    private static final int ANIM_DURATION_TOOLBAR = 400;

    private TabLayout mTabLayout;
    private TabViewPager mViewPager;
    private HomePagerAdapter mViewPagerAdapter;
    private Toolbar mToolbar;
    private View mSearchView;
    /**
     * Custom view added inside mToolbar that holds the city picker and the search box; it stays
     * null until the menu is first shown, and that null check gates the one-time setup.
     */
    private View mHomeToolBar;

    private RelativeLayout mCityLayout;
    private TextView mCityView;
    private ImageView mCityArrowView;

    /**
     * Page fragments in tab order, so index equals pager position; HomePagerAdapter fills the
     * list, and event handling and scrollToTop read it.
     */
    private ArrayList<BaseFragment> mFragments = new ArrayList<>();
    /**
     * Set when a location-change event arrives while the fragment is not visible, so the prompt is
     * put off until onHiddenChanged(false).
     */
    private boolean mCityChanged;

    /**
     * The adapter must exist before setAdapter, and an off-screen limit of 3 keeps all three pages
     * attached, so the mFragments entries stay live when tabs are switched.
     */
    private void initViews(View view) {
        mTabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        mViewPager = (TabViewPager) view.findViewById(R.id.viewPager);
        mViewPagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setOffscreenPageLimit(3);

        mViewPager.bindTabLayout(mTabLayout);
        mTabLayout.addTab(0, "推荐");
        mTabLayout.addTab(0, "最新");
        mTabLayout.addTab(0, "征集");

        // The toolbar belongs to the activity; under any other host mToolbar stays null and
        // setOptionMenuVisibleHint does nothing.
        if (getActivity() instanceof MainActivity) {
            mToolbar = ((MainActivity) getActivity()).getToolbar();
        }

        // The argument acts as "hidden", so false installs the home menu and the custom bar when
        // the view is first created.
        setOptionMenuVisibleHint(false);
    }

    /**
     * Serves pages from mFragments; its constructor resets the list to a new recommend, fresh and
     * recruit fragment, so the list holds its three pages only after the adapter has been created.
     */
    public class HomePagerAdapter extends FragmentPagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);

            mFragments.clear();
            mFragments.add(new HomeRecommendFragment());
            mFragments.add(ChannelRecruitFragment.instance("fresh"));
            mFragments.add(ChannelRecruitFragment.instance("recruit"));
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        /**
         * FragmentPagerAdapter may hand back a fragment it already holds instead of the one from
         * getItem; writing it back keeps mFragments pointing at the instance actually on screen,
         * which the refresh and scroll calls depend on.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
            mFragments.set(position, fragment);
            return fragment;
        }
    }

    @Override
    protected void initEvents() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate until onDestroy, so events also arrive while the fragment is
        // hidden; this is why onEventMainThread checks isVisible().
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_layout, null);
        initViews(view);
        initEvents();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called by EventBus on the main thread. A location-change action shows the switch-city prompt
     * now, or defers it through mCityChanged when the fragment is not visible; a city-choice
     * action updates the label and reloads every page.
     */
    public void onEventMainThread(MessageEvent event) {
        final String action = event.getEventType();
        if ("android.intent.action.CITY_CHANGE_CATION".equals(action)) {
            if (isVisible()) {
                showCityChanged();
            } else {
                mCityChanged = true;
            }
        } else if ("android.intent.action.EVENT_CITY_CHANGE_CATION".equals(action)) {
            updateCityView();
            for (BaseFragment fragment : mFragments) {
                resetRefreshData(fragment);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // The custom bar lives in the activity's shared toolbar, so it has to be hidden explicitly
        // when this fragment is hidden.
        if (hidden && mHomeToolBar != null) {
            mHomeToolBar.setVisibility(View.GONE);
        }

        // Passing hidden straight through clears the menu when hidden and reinstalls the menu and
        // bar when shown.
        setOptionMenuVisibleHint(hidden);
        // The deferred prompt is shown once and the flag is then cleared, so revealing the
        // fragment again does not repeat it.
        if (!hidden && mCityChanged) {
            showCityChanged();
            mCityChanged = false;
        }
    }

    /**
     * Sends a reload to the page according to its type; other types are ignored. Exceptions are
     * caught and printed, so one failing page does not stop the loop in onEventMainThread.
     */
    private void resetRefreshData(BaseFragment fragment) {
        try {
            if (fragment instanceof HomeRecommendFragment) {
                ((HomeRecommendFragment) fragment).resetRefreshData();
            } else if (fragment instanceof HomeEventFragment) {
                ((HomeEventFragment) fragment).resetRefreshData();
            } else if (fragment instanceof ChannelRecruitFragment) {
                ((ChannelRecruitFragment) fragment).resetRefreshData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks each page to scroll its list back to the top; fragments of any other type are skipped.
     */
    public void scrollToTop() {
        for (BaseFragment fragment : mFragments) {
            if (fragment instanceof HomeRecommendFragment) {
                ((HomeRecommendFragment) fragment).scrollToTop();
            } else if (fragment instanceof HomeEventFragment) {
                ((HomeEventFragment) fragment).scrollToTop();
            } else if (fragment instanceof ChannelRecruitFragment) {
                ((ChannelRecruitFragment) fragment).scrollToTop();
            }
        }
    }

    /**
     * Compares the located city (getCityInfo) with the chosen city (getChooseCityInfo) by name,
     * and asks only when they differ or no city has been chosen. Example: located A and chosen B
     * shows the dialog; located A and chosen A does nothing. The dialog cannot be cancelled, so
     * the user must press OK or Cancel.
     */
    private void showCityChanged() {
        final CityInfo cityInfo = AppCache.instance().getCityInfo();
        if (cityInfo != null) {
            final String city = cityInfo.getName();
            final CityInfo eventCityInfo = AppCache.instance().getChooseCityInfo();
            if (eventCityInfo == null || !city.equals(eventCityInfo.getName())) {
                new DialogWrapper(mContext).title(R.string.prompt)
                                           .message("当前定位城市是" + city + "，是否切换？")
                                           .positiveText(android.R.string.ok)
                                           .negativeText(android.R.string.cancel)
                                           .setCancelable(false)
                                           .callback(new DialogWrapper.ButtonCallback() {
                                               @Override
                                               public void onPositive() {
                                                   // On OK, the existing chosen-city object takes the
                                                   // located name and code and is stored again; if no
                                                   // city was chosen, nothing is stored, but the page
                                                   // at index 1 is still reloaded.
                                                   if (eventCityInfo != null) {
                                                       eventCityInfo.setName(city);
                                                       eventCityInfo.setCityCode(cityInfo.getCityCode());
                                                       AppCache.instance().setChooseCityInfo(eventCityInfo);
                                                   }

                                                   // 最新频道
                                                   resetRefreshData(mFragments.get(1));
                                               }
                                           })
                                           .show();
            }
        }
    }

    /**
     * With true, the toolbar menu is cleared; with false, the menu is inflated and the logo and
     * title are cleared on every call. The custom bar is inflated, wired and animated only while
     * mHomeToolBar is still null; later calls just make it visible again. The toolbar itself is
     * made visible in both cases.
     */
    @Override
    protected void setOptionMenuVisibleHint(boolean isVisibleHint) {
        if (mToolbar != null) {
            mToolbar.setVisibility(View.VISIBLE);
            if (isVisibleHint) {
                mToolbar.getMenu().clear();
            } else {
                mToolbar.inflateMenu(R.menu.home_menu);
                mToolbar.setLogo(null);
                mToolbar.setTitle("");

                if (mHomeToolBar == null) {
                    mHomeToolBar = LayoutInflater.from(mContext).inflate(R.layout.view_home_custom_toolbar_layout, null);
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    mToolbar.addView(mHomeToolBar, lp);
                    mCityLayout = (RelativeLayout) mHomeToolBar.findViewById(R.id.cityLayout);
                    mCityView = (TextView) mHomeToolBar.findViewById(R.id.cityView);
                    mCityArrowView = (ImageView) mHomeToolBar.findViewById(R.id.arrowView);
                    mSearchView = mHomeToolBar.findViewById(R.id.searchView);

                    // From Lollipop the city area uses a ripple drawable; older versions hide the
                    // corner view and use a state list that shows a see-through ripple colour only
                    // while pressed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mCityLayout.setBackgroundResource(R.drawable.mth_tab_widget_background_ripple);
                    } else {
                        mHomeToolBar.findViewById(R.id.toolbar_corner).setVisibility(View.GONE);
                        StateListDrawable bg = new StateListDrawable();
                        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.ripple_material_dark));
                        bg.addState(new int[] { android.R.attr.state_pressed }, colorDrawable);
                        // Alpha 180 out of 255 keeps the pressed colour partly transparent.
                        bg.setAlpha(180);
                        // setBackground exists only from API 16, so older devices need the
                        // deprecated setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            mCityLayout.setBackground(bg);
                        } else {
                            mCityLayout.setBackgroundDrawable(bg);
                        }
                    }

                    updateCityView();
                    mCityLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SysApplication.startActivity(mContext, ChooseCityActivity.class);
                        }
                    });

                    // Opens search on touch-down rather than on click; returning false lets the
                    // view handle the event as usual.
                    mSearchView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                SysApplication.startActivity(mContext, SearchActivity.class);
                            }

                            return false;
                        }
                    });
                    startIntroAnimation();
                } else {
                    mHomeToolBar.setVisibility(View.VISIBLE);
                }

                // Set each time the menu is installed; every item is reported as handled by
                // returning true, but only the QR code item starts an activity.
                mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.action_qrcode) {
                            SysApplication.startActivity(mContext, QrCodeCaptureActivity.class);
                        }
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Slides the toolbar, the custom bar and the city area down from one action-bar height (48 dp)
     * above, each over 400 ms with start delays of 100, 200 and 300 ms. Skipped when the host
     * MainActivity reports a splash launch.
     */
    private void startIntroAnimation() {
        if (getActivity() == null || !((MainActivity) getActivity()).isSplashLaunch()) {
            int actionbarSize = ToolUtils.dpToPx(mContext, 48);
            mToolbar.setTranslationY(-actionbarSize);
            mHomeToolBar.setTranslationY(-actionbarSize);
            mCityLayout.setTranslationY(-actionbarSize);
            mCityLayout.animate().translationY(0).setDuration(ANIM_DURATION_TOOLBAR).setStartDelay(100);
            mToolbar.animate().translationY(0).setDuration(ANIM_DURATION_TOOLBAR).setStartDelay(200);
            mHomeToolBar.animate().translationY(0).setDuration(ANIM_DURATION_TOOLBAR).setStartDelay(300);
        }
    }

    /**
     * Shows the current city's name, or a choose-city placeholder when no current city is cached.
     */
    private void updateCityView() {
        CityInfo cityInfo = AppCache.instance().getCurCityInfo();
        mCityView.setText(cityInfo == null ? "选择城市" : cityInfo.getName());
    }
}
