/*
 * Hosts a two-page pager under tabs, a channel list and a moment list for followed users, and
 * takes over the activity's shared toolbar while it is visible. onCreateView builds the pager and
 * tabs, then wires the page and tab listeners. onHiddenChanged and setOptionMenuVisibleHint swap
 * the toolbar between an empty menu and the home menu with a custom search bar. The pages live in
 * mFragments, which the adapter fills once and then refreshes with the instance the pager actually
 * shows, so the scroll and selection calls reach the live pages. The create-channel item asks the
 * server first and acts on the result code.
 */
package com.dalvinix.pair.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.MessageDBOperator;
import com.dalvinix.pair.model.MomentType;
import com.dalvinix.pair.request.api.ChannelRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.activity.CreateChannelActivity;
import com.dalvinix.pair.ui.activity.MainActivity;
import com.dalvinix.pair.ui.activity.QrCodeCaptureActivity;
import com.dalvinix.pair.ui.activity.SearchActivity;
import com.dalvinix.pair.ui.activity.UserLevelActivity;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;
import com.dalvinix.pair.ui.views.tab.TabLayout;
import com.dalvinix.pair.ui.views.tab.TabViewPager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 主妞首页.
 */
public class FollowFragment extends BaseFragment {
    /**
     * Duration in ms of each toolbar slide-in in startIntroAnimation.
     */
    private static final int ANIM_DURATION_TOOLBAR = 400;
    private TabLayout mTabLayout;
    private TabViewPager mViewPager;
    private Toolbar mToolbar;
    /**
     * Custom search bar added inside mToolbar. It stays null until the first visible call of
     * setOptionMenuVisibleHint inflates it.
     */
    private View mHomeToolBar;
    /**
     * Pages in pager order: index 0 is the channel list and index 1 the moment list.
     * onPageSelected casts index 1 to MomentListFragment, so that order must hold.
     */
    private ArrayList<BaseFragment> mFragments = new ArrayList<>();
    private View mSearchView;

    public class PagerAdapter extends FragmentPagerAdapter {
        /**
         * Fragments are added to mFragments only when the list is empty, so a later adapter reuses
         * the same two pages.
         */
        public PagerAdapter(FragmentManager fm) {
            super(fm);
            if (mFragments.isEmpty()) {
                mFragments.add(new FollowChannelFragment());
                mFragments.add(MomentListFragment.newInstance(MomentType.USERFOLLOW.getType()));
            }
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter may return a fragment the FragmentManager already holds, such
            // as one restored after recreation, instead of calling getItem. Storing it keeps
            // mFragments pointing at the instance on screen.
            BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
            mFragments.set(position, fragment);
            return fragment;
        }
    }

    private void initViews(View rootView) {
        mViewPager = (TabViewPager) rootView.findViewById(R.id.viewPager);
        mTabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        // The child fragment manager makes this fragment, not the activity, the owner of the
        // pages.
        PagerAdapter pagerAdapter = new PagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.bindTabLayout(mTabLayout);
        mTabLayout.addTab(0, "主题社区");
        mTabLayout.addTab(0, "个人");
        // Refreshes the toolbar reference taken in onCreate. If the host is not a MainActivity,
        // the earlier reference is kept.
        if (getActivity() instanceof MainActivity) {
            mToolbar = ((MainActivity) getActivity()).getToolbar();
        }
        // Shows the home menu and custom bar straight away, as for a visible fragment.
        setOptionMenuVisibleHint(false);
    }

    private void startIntroAnimation() {
        // Skipped when the activity reports a splash launch. Both bars start 48dp above their
        // place and slide back to 0. The custom bar starts with a 300ms delay against the
        // toolbar's 200ms, so it trails by 100ms.
        if (getActivity() == null || !((MainActivity) getActivity()).isSplashLaunch()) {
            int actionbarSize = ToolUtils.dpToPx(mContext, 48);
            mToolbar.setTranslationY(-actionbarSize);
            mHomeToolBar.setTranslationY(-actionbarSize);
            mToolbar.animate().translationY(0f).setDuration(ANIM_DURATION_TOOLBAR).setStartDelay(200);
            mHomeToolBar.animate().translationY(0f).setDuration(ANIM_DURATION_TOOLBAR).setStartDelay(300);
        }
    }

    @Override
    protected void initEvents() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Tells the moment list whether it is the selected page: position 1 passes true and
            // position 0 passes false.
            @Override
            public void onPageSelected(int position) {
                ((MomentListFragment) mFragments.get(1)).setSelected(position == 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mTabLayout.setOnTabDoubleClickListener(new TabLayout.OnTabDoubleClickListener() {
            @Override
            public void onTabDoubleClick(TabLayout tab, View content, int position) {
                // The tapped tab's index is used directly as an index into mFragments.
                scrollToTop(position);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Casts the host to MainActivity, so the toolbar is known before onCreateView runs.
        mToolbar = ((MainActivity) getActivity()).getToolbar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_follow_layout, container, false);
        initViews(rootView);
        initActionBar();
        // initEvents must follow initViews, because it attaches listeners to the mViewPager and
        // mTabLayout that initViews creates.
        initEvents();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding takes the custom bar out of view. Showing again clears the stored follow
        // messages. In both cases the menu hint then clears or rebuilds the toolbar menu.
        if (hidden && mHomeToolBar != null)
            mHomeToolBar.setVisibility(View.GONE);
        if (!hidden)
            MessageDBOperator.getInstance().clearFollowMessage();
        setOptionMenuVisibleHint(hidden);
    }

    /**
     * 滑动到顶部
     */
    public void scrollToTop() {
        // Scrolls each page whose type is checked below; a page of any other type is skipped.
        for (BaseFragment fragment : mFragments) {
            if (fragment instanceof HomeRecommendFragment) {
                ((HomeRecommendFragment) fragment).scrollToTop();
            } else if (fragment instanceof MomentListFragment) {
                ((MomentListFragment) fragment).scrollToTop();
            }
        }
    }

    /**
     * 双击tab滑动到顶部
     */
    public void scrollToTop(int position) {
        // A position outside mFragments throws IndexOutOfBoundsException.
        BaseFragment fragment = mFragments.get(position);
        if (fragment instanceof FollowChannelFragment) {
            ((FollowChannelFragment) fragment).scrollToTop();
        } else if (fragment instanceof MomentListFragment) {
            ((MomentListFragment) fragment).scrollToTop();
        }
    }

    @Override
    protected void setOptionMenuVisibleHint(boolean hidden) {
        // Does nothing when no toolbar was obtained, for example when the host was not a
        // MainActivity in initViews.
        if (mToolbar != null) {
            mToolbar.setVisibility(View.VISIBLE);
            if (hidden) {
                // When hidden, only the menu is cleared here; the custom bar is hidden separately
                // in onHiddenChanged.
                mToolbar.getMenu().clear();
            } else {
                mToolbar.inflateMenu(R.menu.home_menu);
                mToolbar.setLogo(null);
                mToolbar.setTitle("");
                // The custom bar is inflated and added only once, and only that first time plays
                // the intro animation. Later calls just make it visible again.
                if (mHomeToolBar == null) {
                    mHomeToolBar = LayoutInflater.from(mContext).inflate(R.layout.view_home_custom_toolbar_layout, null);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    mToolbar.addView(mHomeToolBar, params);
                    mSearchView = mHomeToolBar.findViewById(R.id.searchView);
                    mSearchView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Opens search on the first touch-down. It returns false so the touch
                            // is not consumed.
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                SysApplication.startActivity(mContext, SearchActivity.class);
                            }
                            return false;
                        }
                    });
                    startIntroAnimation();
                } else
                    mHomeToolBar.setVisibility(View.VISIBLE);
                // The listener is set again on every show and is the only handler for the home
                // menu items. It returns true for any item, matched or not.
                mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.action_qrcode) {
                            SysApplication.startActivity(mContext, QrCodeCaptureActivity.class);
                        } else if (item.getItemId() == R.id.createChannel) {
                            checkCreate();
                        }
                        return true;
                    }
                });
            }
        }
    }

    private void checkCreate() {
        // Asks the server whether the user may create a channel, sending an empty parameter map.
        ChannelRequest.getInstance().checkCreate(new RequestMap(), new RequestManager.RequestListener<JSONData>() {
            @Override
            public boolean isValid() {
                // Returns true only when the user is logged in, this fragment is added and its
                // activity is not finishing. isAdded is checked first, so getActivity is not null
                // when isFinishing is called.
                return AppCache.instance().isLogged()
                        && FollowFragment.this.isAdded() && !getActivity().isFinishing();
            }

            @Override
            public void onError(String errorMsg, String requestTag, int errorCode) {
                ToastUtils.showToast(mContext, errorMsg);
            }

            @Override
            public void onRequest() {
            }

            @Override
            public void onSuccess(JSONData response, String requestTag, int requestCode, Class requestClass) {
                // Code 0 allows creation and opens CreateChannelActivity with the extra
                // from=normal.
                if (response.getCode() == 0) {
                    Intent intent = new Intent(mContext, CreateChannelActivity.class);
                    intent.putExtra("from", "normal");
                    SysApplication.startActivity(mContext, intent);
                } else {
                    // Any other code shows the server's message in a dialog. The code is copied to
                    // a final local so the button callback can read it.
                    final int resultCode = response.getCode();
                    new DialogWrapper(mContext)
                            .title(R.string.prompt)
                            .message(response.getMessage())
                            .positiveText(android.R.string.ok)
                            .callback(new DialogWrapper.ButtonCallback() {
                                @Override
                                public void onPositive() {
                                    // On OK, code 70023 opens UserLevelActivity. Codes 70021 and
                                    // 70022, like every other code, lead to no further action.
                                    if (resultCode == 70021 || resultCode == 70022) {

                                    } else if (resultCode == 70023) {
                                        SysApplication.startActivity(mContext, UserLevelActivity.class);
                                    }
                                }
                            })
                            .show();
                }
            }
        });
    }

}
