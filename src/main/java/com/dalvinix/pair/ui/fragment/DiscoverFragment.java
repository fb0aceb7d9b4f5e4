/*
 * Shows a two-page event browser: page 0 holds recommended events and page 1 holds local-city
 * events, inside a ViewPager with a radio-button tab header injected into the host activity's
 * toolbar. The tabs and the pager drive each other, and mShowCity records whether page 1 is
 * selected, which decides whether the subscribe menu item is visible. City and subscription
 * changes arrive as EventBus messages and either prompt the user or reset the child pages' data.
 * onCreate registers for events, onCreateView builds the pager and takes the activity's toolbar,
 * then setOptionMenuVisibleHint(false) inflates the menu and, on its first run, builds the header.
 */
package com.dalvinix.pair.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.activity.ChooseCityActivity;
import com.dalvinix.pair.ui.activity.MainActivity;
import com.dalvinix.pair.ui.activity.QrCodeCaptureActivity;
import com.dalvinix.pair.ui.activity.SubscribeCategoryActivity;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DiscoverFragment extends BaseFragment {

    /**
     * Length in milliseconds of each slide-in animation in startIntroAnimation.
     */
    private static final int ANIM_DURATION_TOOLBAR = 400;
    private MenuItem mCityMenuItem;
	/**
	 * Set when a located-city change arrives while this fragment is not visible, so that
	 * onHiddenChanged can show the prompt once the fragment is shown again.
	 */
	private boolean mCityChanged;
    private View mDiscoverTab;
    private Toolbar mToolbar;

    ViewPager mViewPage;
    RadioGroup mRadioGroup;
    /**
     * Shared by the pager adapter: index 0 is the RecommendEventFragment and index 1 is the
     * LocalCityEventFragment, and other methods rely on index 1.
     */
    ArrayList<BaseFragment> mFragments = new ArrayList<BaseFragment>();
    private SectionsPagerAdapter mPagerAdapter;
    MenuItem mSubscribeMenuItem;
    /**
     * True while the local-city page is selected; copied into the subscribe item's visibility.
     */
    boolean mShowCity;
    private RelativeLayout mQrCodeView;

    public static class SectionsPagerAdapter extends FragmentPagerAdapter {

        private final DiscoverFragment discoverFragment;

        public SectionsPagerAdapter(DiscoverFragment discoverFragment, FragmentManager fm) {
            super(fm);
            this.discoverFragment = discoverFragment;
            // The shared list is filled only on the first call and reused afterwards.
            if (discoverFragment.mFragments.isEmpty()) {
                discoverFragment.mFragments.add(RecommendEventFragment.newInstance());
                discoverFragment.mFragments.add(LocalCityEventFragment.newInstance());
            }
        }

        @Override
        public Fragment getItem(int position) {
            return discoverFragment.mFragments.get(position);
        }

        @Override
        public int getCount() {
            return discoverFragment.mFragments.size();
        }

        /**
         * The FragmentManager may return an already attached fragment instead of the one built in
         * the constructor, for example after the fragment is recreated, so the list entry is
         * replaced to keep resetRefreshData and scrollToTop working on the live instance.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
            discoverFragment.mFragments.set(position, fragment);
            return fragment;
        }
    }

    /**
     * Dispatches by runtime type, because the two page classes share no refresh method in
     * BaseFragment; other types are ignored, and any exception is only printed so one failing page
     * does not stop the loop in onEventMainThread.
     */
    final void resetRefreshData(BaseFragment baseFragment) {
        try {
            if (baseFragment instanceof LocalCityEventFragment) {
                ((LocalCityEventFragment)baseFragment).resetRefreshData();
            } else if (baseFragment instanceof RecommendEventFragment) {
                ((RecommendEventFragment)baseFragment).resetRefreshData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Compares the located city with the city used for events; the dialog appears when no event
	 * city is stored or the two names differ.
	 */
	private void showCityChanged() {
        CityInfo cityInfo = AppCache.instance().getCityInfo();
        if (cityInfo != null) {
            final String city = cityInfo.getName();
            final CityInfo eventCityInfo = AppCache.instance().getEventCityInfo();
            if (eventCityInfo == null || !city.equals(eventCityInfo.getName())) {
                // The dialog is not cancelable, so it closes only through one of its two buttons.
                new DialogWrapper(mContext).title(R.string.common_tip).message("当前定位城市是" + city + "，是否切换？").positiveText(android.R.string.ok)
                        .negativeText(android.R.string.cancel).setCancelable(false).callback(new DialogWrapper.ButtonCallback() {
                    @Override
                    public void onPositive() {
                        // The stored event city is renamed only if one exists; either way the city
                        // tab is checked and page 1 reset.
                        if (eventCityInfo != null) {
                            eventCityInfo.setName(city);
                            AppCache.instance().setEventCityInfo(eventCityInfo);
                        }
                        mRadioGroup.check(R.id.event_tab_city);
                        resetRefreshData(mFragments.get(1));
                    }

                    @Override
                    public void onNegative() {
                    }
                }).show();
            }
        }
	}

    /**
     * Skipped when the activity reports a splash launch. Otherwise each view starts 48dp above its
     * place and slides down for 400 ms with staggered delays, so the QR view settles at 500 ms,
     * the toolbar at 600 ms and the tab header at 700 ms.
     */
    private void startIntroAnimation() {
        // The cast assumes that any attached activity is a MainActivity.
        if (getActivity() == null || !((MainActivity)getActivity()).isSplashLaunch()) {
            int actionbarSize = ToolUtils.dpToPx(mContext, 48);

            mToolbar.setTranslationY(-actionbarSize);
            mDiscoverTab.setTranslationY(-actionbarSize);

            mQrCodeView.setTranslationY(-actionbarSize);
            mQrCodeView.animate().translationY(0).setDuration(ANIM_DURATION_TOOLBAR).setStartDelay(100L);

            mToolbar.animate().translationY(0).setDuration(ANIM_DURATION_TOOLBAR).setStartDelay(200L);
            mDiscoverTab.animate().translationY(0).setDuration(ANIM_DURATION_TOOLBAR).setStartDelay(300L);
        }
    }

    /**
     * Title source: the event city first, then the located city, then a fixed placeholder when
     * neither is cached.
     */
    private void updateCityMenu() {
        CityInfo cityInfo = AppCache.instance().getEventCityInfo();
        if (cityInfo == null) {
            cityInfo = AppCache.instance().getCityInfo();
        }
        if (cityInfo == null) {
            mCityMenuItem.setTitle("选择城市");
        } else {
            mCityMenuItem.setTitle(cityInfo.getName());
        }
    }

    @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Paired with the unregister call in onDestroy, so this fragment receives events for
			// its whole lifetime, including while it is hidden.
			EventBus.getDefault().register(this);
		}
	
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
            // The adapter is built before the view is inflated; its constructor fills mFragments
            // only if it is empty.
            mPagerAdapter = new SectionsPagerAdapter(this, getChildFragmentManager());
			View view = inflater.inflate(R.layout.fragment_discover, container, false);

            mViewPage = (ViewPager) view.findViewById(R.id.view_pager);
            mViewPage.setAdapter(mPagerAdapter);
            mViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) { }

                @Override
                public void onPageSelected(int i) {
                    // Only positions 0 and 1 exist, since the adapter's list has two entries.
                    switch (i) {
                        case 0:
                            mShowCity = false;
                            mRadioGroup.check(R.id.event_tab_all);
                            break;
                        case 1:
                            mRadioGroup.check(R.id.event_tab_city);
                            mShowCity = true;
                            break;
                    }
                    mSubscribeMenuItem.setVisible(mShowCity);
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            // With any other host activity mToolbar stays null, and setOptionMenuVisibleHint then
            // does nothing.
            if (getActivity() instanceof MainActivity) {
                mToolbar = ((MainActivity)getActivity()).getToolbar();
            }

            setOptionMenuVisibleHint(false);
			return view;
		}
	
		@Override
		public void onDestroy() {
			super.onDestroy();
			EventBus.getDefault().unregister(this);
		}
	
		/**
		 * EventBus calls this on the main thread, so views can be changed here directly.
		 */
		public void onEventMainThread(MessageEvent messageEvent) {
			if ("android.intent.action.CITY_CHANGE_CATION".equals(messageEvent.getEventType())) {
				// A prompt is not shown while hidden; the flag defers it to onHiddenChanged.
				if (isVisible()) {
					showCityChanged();
				} else {
					mCityChanged = true;
				}
            } else if ("android.intent.action.EVENT_CITY_CHANGE_CATION".equals(messageEvent.getEventType())) {
                // Changing the event city invalidates both pages, so every page is reset, not just
                // the local one.
                updateCityMenu();
                for (BaseFragment baseFragment : mFragments) {
                    resetRefreshData(baseFragment);
                }
            } else if ("android.intent.action.SUBSCRIBE_CATEGORY_CHANGE_CATION".equals(messageEvent.getEventType())) {
                // A subscription change affects only the local-city page at index 1.
                mRadioGroup.check(R.id.event_tab_city);
                resetRefreshData(mFragments.get(1));
			}
		}
	
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The header lives inside the shared toolbar, so it has to be hidden here; it is shown
        // again by setOptionMenuVisibleHint.
        if (hidden && mDiscoverTab != null) {
            mDiscoverTab.setVisibility(View.GONE);
        }
        setOptionMenuVisibleHint(hidden);
        // The deferred prompt runs after the menu has been rebuilt, and the flag is cleared so it
        // shows only once.
        if (!hidden && mCityChanged) {
            showCityChanged();
            mCityChanged = false;
        }
    }

    public void scrollToTop() {
        for (BaseFragment baseFragment : mFragments) {
            if (baseFragment instanceof LocalCityEventFragment) {
                ((LocalCityEventFragment) baseFragment).scrollToTop();
            } else if (baseFragment instanceof RecommendEventFragment) {
                ((RecommendEventFragment) baseFragment).scrollToTop();
            }
        }
    }

    @Override
    protected void setOptionMenuVisibleHint(boolean hidden) {
        if (mToolbar != null) {
            mToolbar.setVisibility(View.VISIBLE);

            if (hidden) {
                mToolbar.getMenu().clear();
            } else {
                // The menu items must be looked up again after each inflation, because clearing
                // the menu drops the previous items.
                mToolbar.inflateMenu(R.menu.menu_event_city);
                mCityMenuItem = mToolbar.getMenu().findItem(R.id.menu_city);
                mSubscribeMenuItem = mToolbar.getMenu().findItem(R.id.menu_subscribe);
                mSubscribeMenuItem.setVisible(mShowCity);

                updateCityMenu();
                mToolbar.setLogo(null);
                mToolbar.setTitle("");

                // The header, tab listener and QR button are created only once, on the first
                // visible call; later calls only make the existing header visible again.
                if (mDiscoverTab == null) {
                    mDiscoverTab = LayoutInflater.from(mContext).inflate(R.layout.header_discover_title, null);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    mToolbar.addView(mDiscoverTab, layoutParams);
                    mRadioGroup = (RadioGroup)mDiscoverTab.findViewById(R.id.event_tab);
                    mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup radioGroup, int buttonId) {
                            // For the city tab mShowCity is not set here; when the page changes,
                            // onPageSelected sets it to true and updates the subscribe item
                            // afterwards.
                            switch (buttonId) {
                                case R.id.event_tab_all:
                                    mViewPage.setCurrentItem(0);
                                    mShowCity = false;
                                    break;
                                case R.id.event_tab_city:
                                    mViewPage.setCurrentItem(1);
                                    break;
                            }
                            mSubscribeMenuItem.setVisible(mShowCity);
                        }
                    });

                    mQrCodeView = (RelativeLayout)mDiscoverTab.findViewById(R.id.qr_code_layout);
                    // Below Lollipop, the QR area is narrowed to 48dp, its image is hidden, and a
                    // pressed-state color at alpha 180 of 255 is used instead of the circular
                    // ripple drawable.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        mQrCodeView.getLayoutParams().width = ToolUtils.dpToPx(mContext, 48);
                        mDiscoverTab.findViewById(R.id.qr_code_image).setVisibility(View.GONE);
                        StateListDrawable selectorDrawable = new StateListDrawable();
                        selectorDrawable.addState(new int[]{android.R.attr.state_pressed},
                                new ColorDrawable(getResources().getColor(R.color.theme_divider)));
                        selectorDrawable.setAlpha(180);
                        // setBackground only exists from API 16, so older versions use the
                        // deprecated setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            mQrCodeView.setBackgroundDrawable(selectorDrawable);
                        } else {
                            mQrCodeView.setBackground(selectorDrawable);
                        }
                    } else {
                        mQrCodeView.setBackgroundResource(R.drawable.x_selectable_item_background_circle);
                    }
                    mDiscoverTab.findViewById(R.id.qr_code_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SysApplication.startActivity(mContext, QrCodeCaptureActivity.class);
                        }
                    });

                    startIntroAnimation();
                } else {
                    mDiscoverTab.setVisibility(View.VISIBLE);
                }

                // 设置菜单项监听
                mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.menu_subscribe) {
                            // The fragment itself starts the activity with request code 120, so
                            // any result is delivered to this fragment.
                            startActivityForResult(new Intent(mContext, SubscribeCategoryActivity.class),
                                    120);
                        } else if (item.getItemId() == R.id.menu_city) {
                            SysApplication.startActivity(mContext, ChooseCityActivity.class);
                        }
                        // Returns true for every item, marking each click as handled here.
                        return true;
                    }
                });
            }
        }
    }
}
