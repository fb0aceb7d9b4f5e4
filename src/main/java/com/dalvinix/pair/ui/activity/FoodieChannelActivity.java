/*
 * Shows three tab pages in a pager linked to a tab layout under a toolbar whose back arrow
 * finishes the activity. Building HomePagerAdapter fills the shared mFragments list with one
 * recommend page and two recruit pages, created with "fresh" and "recruit". instantiateItem
 * replaces each entry with the fragment the manager actually attached. Double-tapping a tab calls
 * scrollToTop on the fragment at that index. onCreate must run initViews before initEvents, which
 * uses the mTabLayout it finds.
 */
package com.dalvinix.pair.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.dalvinix.pair.R;
import com.dalvinix.pair.ui.fragment.BaseFragment;
import com.dalvinix.pair.ui.fragment.ChannelRecruitFragment;
import com.dalvinix.pair.ui.fragment.HomeEventFragment;
import com.dalvinix.pair.ui.fragment.HomeRecommendFragment;
import com.dalvinix.pair.ui.views.tab.TabLayout;
import com.dalvinix.pair.ui.views.tab.TabViewPager;

import java.util.ArrayList;

public class FoodieChannelActivity extends BaseActivity {

    private Toolbar mToolbar;
    private TabLayout mTabLayout;
    private TabViewPager mViewPager;
    private HomePagerAdapter mViewPagerAdapter;

    /**
     * Filled only by the adapter's constructor, which initViews calls once, so it holds three
     * entries. Its order is the page order.
     */
    private ArrayList<BaseFragment> mFragments = new ArrayList<>();

    @Override
    protected void initActionBar() {
        mToolbar = (Toolbar) findViewById(R.id.actionBar);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setTitle("吃货主题社区");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FoodieChannelActivity.this.finish();
            }
        });

    }

    @Override
    protected void initEvents() {
        mTabLayout.setOnTabDoubleClickListener(new TabLayout.OnTabDoubleClickListener() {
            @Override
            public void onTabDoubleClick(TabLayout layout, View tabView, int position) {
                scrollToTop(position);
            }
        });
    }

    @Override
    protected void initViews() {
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mViewPager = (TabViewPager) findViewById(R.id.viewPager);
        mViewPagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);
        // With a limit of 3, all three pages stay alive after first creation, so their fragments
        // remain in mFragments and can be scrolled.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.bindTabLayout(mTabLayout);
        mTabLayout.addTab(0, "推荐");
        mTabLayout.addTab(0, "最新");
        mTabLayout.addTab(0, "招募");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foodie_channel_layout);
        initActionBar();
        initViews();
        initEvents();
    }


    public class HomePagerAdapter extends FragmentPagerAdapter {


        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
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

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
            // When the manager reattaches an existing fragment instead of calling getItem, such as
            // after a restore, this stores that instance. scrollToTop then reaches the fragment
            // actually on screen, not the one built in the constructor.
            mFragments.set(position, fragment);
            return fragment;
        }
    }

    public void scrollToTop(int position) {
        // position is the double-tapped tab index. The instanceof chain calls the matching
        // scrollToTop, and any other fragment type is ignored.
        BaseFragment fragment = mFragments.get(position);
        if (fragment instanceof HomeRecommendFragment) {
            ((HomeRecommendFragment) fragment).scrollToTop();
        } else if (fragment instanceof HomeEventFragment) {
            ((HomeEventFragment) fragment).scrollToTop();
        } else if (fragment instanceof ChannelRecruitFragment) {
            ((ChannelRecruitFragment) fragment).scrollToTop();
        }

    }


}
