/*
 * Shows the moments for one tag in two tabs, a list and a three-column image grid, each paged from
 * the server and first filled from a local database cache. onCreate parses the tag, decides
 * whether the place-style store layout applies, and then runs initActionBar, initViews and
 * initEvents in that order, because each step uses the tag or views set up by the one before.
 * updateMoment serves both tabs: its boolean picks the grid or list page counter, moment list,
 * refresh layout and adapter. Like and favorite taps change the moment locally first, then send
 * the request and undo the change on error. In store mode the screen also shows distance and
 * address and links to the location screen.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.pair.Moment;
import com.dalvinix.core.model.pair.MomentList;
import com.dalvinix.core.model.pair.Tag;
import com.dalvinix.core.utils.Api;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.library.dragtoplayout.DragTopLayout;
import com.dalvinix.library.dragtoplayout.ViewArrayPagerAdapter;
import com.dalvinix.library.parallaxscroll.ScrollUtils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.model.MomentOptionClickListener;
import com.dalvinix.pair.model.ObjectType;
import com.dalvinix.pair.request.api.MomentRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.adapter.MomentHeadAdapter;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the item listener for the list tab and as the option listener for the list adapter's
 * like, favorite, comment and avatar taps.
 */
public class LabelMomentActivity extends BaseActivity implements AdapterView.OnItemClickListener, MomentOptionClickListener<Moment> {

    /**
     * Number of image cells in one grid row; GridAdapter uses it to group moments into rows.
     */
    private final int COLUMN = 3;

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private Tag mTag;
    private GridAdapter mGridAdapter;
    private View mGridPageView;
    private View mListPageView;
    private PullListView mGridView;
    private PullListView mListView;
    private MomentHeadAdapter mListAdapter;

    /**
     * Page counters are 1-based. Pull-to-refresh resets them to 1, a bottom click raises them by
     * one, and a failed load lowers them again.
     */
    private int mGridPage = 1;
    private int mListPage = 1;
    private ViewPagerAdapter mViewPagerAdapter;

    VerticalSwipeRefreshLayout mGridRefreshLayout;
    VerticalSwipeRefreshLayout mListRefreshLayout;
    private List<Moment> mGridMoments = new ArrayList<>();
    private List<Moment> mListMoments = new ArrayList<>();
    private Toolbar mToolbar;

    private TextView mDistanceView;
    private TextView mAddressView;
    private View mLocationView;
    private DragTopLayout mDragLayout;

    /**
     * Sends the favorite or unfavorite request for a moment whose flag onFavorite has already
     * flipped, so isFavorite is the new state.
     */
    private void doFavorite(final Moment moment, boolean isFavorite){
        MomentRequest.getInstance().runMomentOperation(isFavorite ? Api.momentfavorite : Api.momentDelFavorite, moment.getMomentId(),new RequestManager.RequestListener() {
            @Override
            public void onRequest() {
            }

            @Override
            public void onSuccess(Object data, String message, int code, Class clz) {
                // The toast shows only when the moment ended up favorited; a successful unfavorite
                // is silent.
                if(moment.getFavorite()){
                    ToastUtils.showToast(mContext, "收藏成功");
                }
            }
            @Override
            public void onError(String message, String errorType, int code) {
                // Undoes the flip made in onFavorite and redraws the list so the star matches the
                // server again.
                moment.setFavorite(!moment.getFavorite());
                mListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sends the like or dislike request for a moment whose status and count onLikeClick has
     * already changed.
     */
    private void doLike(final Moment moment, boolean isLike){
        MomentRequest.getInstance().runMomentAction(isLike ? Api.likeMoment : Api.dislikeMoment, moment.getMomentId(),new RequestManager.RequestListener() {
            @Override
            public void onRequest() {
            }

            @Override
            public void onSuccess(Object data, String message, int code, Class clz) {
            }
            @Override
            public void onError(String message, String errorType, int code) {
                // Reverts the like status and the like count set in onLikeClick.
                moment.setLikeStatus(!moment.getLikeStatus());
                // Example: a moment at 5 likes becomes liked with 6. On error the status flips
                // back to not liked, so this line takes the minus branch and gives 5. The count
                // never drops below 0.
                moment.setLikes_count(Math.max(moment.getLikeStatus() ? moment.getLikes_count() + 1 : moment.getLikes_count() - 1, 0));
                mListAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * True only when the tag has GPS text and its type is "place". It chooses the layout and
     * whether the distance, address and drag views exist.
     */
    private boolean mStoreMode;

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void initActionBar() {
        // Runs before initViews but already needs mTag, which onCreate parses before calling this.
        mToolbar = (Toolbar) findViewById(R.id.actionBar);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setTitle(mTag.getTag());
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initEvents() {
        // The location, distance and drag views are only looked up in store mode, so this block
        // must stay behind the same flag.
        if(mStoreMode) {
            // One listener is shared by the location, distance and address views. It opens
            // LocationDisplayActivity with the whole tag as JSON under "tag".
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, LocationDisplayActivity.class);
                    intent.putExtra("tag", Utils.json(mTag));
                    SysApplication.startActivity(mContext, intent);
                }
            };
            mLocationView.setOnClickListener(onClickListener);
            mDistanceView.setOnClickListener(onClickListener);
            mAddressView.setOnClickListener(onClickListener);
            // The drag listener is registered 300 ms after setup rather than at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDragLayout.listener(new DragTopLayout.SimplePanelListener() {
                        @Override
                        public void onSliding(float ratio) {
                            // Toolbar alpha is 1 - ratio. For example, ratio 0.25 gives a toolbar
                            // that is 75% opaque in the default color.
                            mToolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(1 - ratio,
                                    getResources().getColor(R.color.default_color)));
                        }
                    });
                }
            }, 300);
        }
        mListAdapter.setOnItemOptionClick(this);
        /** grid view events */
        mGridRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads from page 1; updateMoment then clears the grid list and rewrites
                // its cache.
                mGridPage = 1;
                updateMoment(true);
            }
        });
        /** list view events */
        mListRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mListPage = 1;
                updateMoment(false);
            }
        });
        mGridView.setOnBottomClickListener(new PullListView.OnBottomClickListener() {
            @Override
            public void onBottomClick(PullListView listView) {
                // The page is raised before the request. If the load fails, updateMoment lowers it
                // again so the next click asks for the same page.
                mGridPage ++;
                updateMoment(true);
            }
        });
        mListView.setOnBottomClickListener(new PullListView.OnBottomClickListener() {
            @Override
            public void onBottomClick(PullListView listView) {
                mListPage ++;
                updateMoment(false);
            }
        });
        // Item clicks on the list open the moment; grid cells use MomentClickListener instead.
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void initViews() {
        // try to get data from database
        mListMoments = ObjectDBOperator.getInstance().getLabelMomentList(ObjectType.LABEL_MOMENTS, mTag.getTagId());
        // Both tabs start from their cached first page for this tag. These lists are replaced in
        // place by later server results.
        mGridMoments = ObjectDBOperator.getInstance().getLabelMomentList(ObjectType.LABEL_TABLE_MOMENTS, mTag.getTagId());
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
        if(mStoreMode) {
            mDragLayout = (DragTopLayout) findViewById(R.id.drag_layout);
            mDistanceView = (TextView) findViewById(R.id.distance);
            mAddressView = (TextView) findViewById(R.id.address);
            mLocationView = findViewById(R.id.location);
            try{
                // Both GPS strings are split on a comma. The second part goes first into the
                // coordinate, so each string stores longitude then latitude. The tag's point also
                // passes through ToolUtils.convertCoord, but the device point does not.
                String[] data = mTag.getGps().split(",");
                LatLng me = ToolUtils.convertCoord(Double.parseDouble(data[1]), Double.parseDouble(data[0]));
                String[] myData = AppCache.instance().getGps().split(",");
                LatLng compareGps = new LatLng(Double.parseDouble(myData[1]), Double.parseDouble(myData[0]));
                double distance = DistanceUtil.getDistance(me, compareGps);
                // Whole meters. Over 1000 they shown as whole kilometers by integer division, so
                // 2500 gives "2公里" and exactly 1000 stays "1000米".
                int i = (int)distance;
                mDistanceView.setText(i > 1000 ?
                        i/1000 + "公里" : i + "米");
                mAddressView.setText(mTag.getAddress());
                // Starts a reverse geocode that can later replace the stored tag address set just
                // above.
                gpsToAddress(me);

            }catch (Exception e){
                // A missing GPS value, too few comma parts or bad numbers all end here. Distance
                // then shows as unknown and only the stored address is shown.
                e.printStackTrace();
                mDistanceView.setText("未知");
                mAddressView.setText(mTag.getAddress());
            }
        }

        mGridPageView = LayoutInflater.from(mContext).inflate(R.layout.view_grid_tab_layout, null);
        mListPageView = LayoutInflater.from(mContext).inflate(R.layout.view_list_tab_layout, null);
        // Page 0 is the list and page 1 is the grid. The tab icons below are set in the same
        // order.
        mViewPagerAdapter = new ViewPagerAdapter(new View[]{mListPageView, mGridPageView});
        mViewPager.setAdapter(mViewPagerAdapter);
        // Keeps both pages attached so neither tab's list or refresh state is lost when switching.
        mViewPager.setOffscreenPageLimit(2);
        mTabLayout.setupWithViewPager(mViewPager);

        mGridView = (PullListView) mGridPageView.findViewById(R.id.id_stickynavlayout_listview);
        mListView = (PullListView) mListPageView.findViewById(R.id.id_stickynavlayout_listview);
        mGridRefreshLayout = (VerticalSwipeRefreshLayout)mGridPageView.findViewById(R.id.refreshLayout);
        mListRefreshLayout = (VerticalSwipeRefreshLayout)mListPageView.findViewById(R.id.refreshLayout);


        // Looked up again outside store mode too, so these fields are set whenever the layout
        // holds those ids.
        mDistanceView = (TextView) findViewById(R.id.distance);
        mAddressView = (TextView) findViewById(R.id.address);


        /**
         * Grid view
         */
        mGridAdapter = new GridAdapter();

        /**
         * List view
         */
        mListAdapter = new MomentHeadAdapter(mContext);
        mListAdapter.setMoments(mListMoments);

        mGridView.setAdapter(mGridAdapter);
        mListView.setAdapter(mListAdapter);
        mTabLayout.getTabAt(0).setIcon((R.drawable.img_list_bg));
        mTabLayout.getTabAt(1).setIcon((R.drawable.img_grid_bg));
        // Both tabs are selected in turn, ending on the list tab.
        mTabLayout.getTabAt(1).select();
        mTabLayout.getTabAt(0).select();

        // Both tabs show their spinners and load page 1 right away, on top of the cached data
        // already shown.
        mGridRefreshLayout.setRefreshing(true);
        mListRefreshLayout.setRefreshing(true);
        updateMoment(true);
        updateMoment(false);
    }

    @Override
    public void onCommentClick(View view, int position) {
        Bundle extras = new Bundle();
        // Position indexes the list adapter directly. The "comment" flag tells ImageInfoActivity
        // the comment tap opened it.
        extras.putString("momentId", mListAdapter.getItem(position).getMomentId());
        extras.putBoolean("comment", true);
        SysApplication.startActivity(mContext, ImageInfoActivity.class, extras);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "tag" extra must hold the tag as JSON. Every later step reads mTag.
        mTag = Utils.parse(getIntent().getStringExtra("tag"), Tag.class);
        mStoreMode = ToolUtils.isEmpty(mTag.getGps()) == false && "place".equals(mTag.getType());
        if(mStoreMode) {
            setContentView(R.layout.activity_label_store_mode_layout);
            // The map SDK is initialized only in store mode, which is also the only mode that
            // calls DistanceUtil and GeoCoder.
            SDKInitializer.initialize(SysApplication.getInstance());
        }
        else
            setContentView(R.layout.activity_label_moment_layout);
        initActionBar();
        initViews();
        initEvents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Same test as store mode, so the location menu item appears exactly when the store layout
        // is used.
        if(mTag.getType() != null && mTag.getType().equals("place") && ToolUtils.isEmpty(mTag.getGps()) == false){
            getMenuInflater().inflate(R.menu.location_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onFavorite(View view, Moment moment) {
        // Changes the moment and the tapped view at once; doFavorite reverts the flag if the
        // request fails.
        moment.setFavorite(!moment.getFavorite());
        view.setSelected(moment.getFavorite());
        doFavorite(moment, moment.getFavorite());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any failure while reading the moment or starting the screen is printed and the click is
        // ignored.
        try {
            Bundle extras = new Bundle();
            extras.putString("momentId", mListAdapter.getItem(position).getMomentId());
            SysApplication.startActivity(mContext, ImageInfoActivity.class, extras);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLikeClick(Moment moment, View view, int position) {
        // Optimistic update: status, selected state, animation and count change before the server
        // replies, and doLike undoes them on error.
        moment.setLikeStatus(!moment.getLikeStatus());
        view.setSelected(moment.getLikeStatus());
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.praise_anim);
        view.findViewById(R.id.praise).startAnimation(anim);
        // Example: liking a moment with 0 likes gives 1. Unliking at 0 stays at 0 because of the
        // clamp.
        moment.setLikes_count(Math.max(moment.getLikeStatus() ? moment.getLikes_count() + 1 : moment.getLikes_count() - 1, 0));
        doLike(moment, moment.getLikeStatus());
    }

    @Override
    public void onMenuClick(View view, Moment moment) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_location) {
            Intent intent = new Intent(mContext, LocationDisplayActivity.class);
            intent.putExtra("tag", Utils.json(mTag));
            SysApplication.startActivity(mContext, intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUserAvatarClick(View view, User user) {
        try {
            Bundle extras = new Bundle();
            // The user object is passed whole as JSON under "user", not as an id.
            extras.putString("user", Utils.json(user));
            SysApplication.startActivity(mContext, UserInfoActivity.class, extras);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each adapter row holds up to COLUMN moments. Rows are slices of mGridMoments, so the adapter
     * itself keeps no copy of the data.
     */
    class GridAdapter extends BaseAdapter {

        MomentClickListener momentClickListener = new MomentClickListener();

        @Override
        public int getCount() {
            // Rounds up. For example, 7 moments give 7/3 = 2 full rows plus 1 row for the
            // remainder, so 3 rows.
            int size = mGridMoments.size() / COLUMN;
            return size + (mGridMoments.size() % COLUMN > 0 ? 1 : 0);
        }

        @Override
        public List<Moment> getItem(int position) {
            // Returns a subList view over mGridMoments. For 7 moments, row 2 is subList(6, 7) and
            // holds one moment.
            List<Moment> moments = mGridMoments.subList(position * COLUMN , Math.min(mGridMoments.size(), (position + 1) * COLUMN));
            return moments;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The three cells and their shared click listener are set up only when a new row view
            // is inflated; reused rows keep them.
            GridViewHolder viewHolder = null;
            if(convertView == null) {
                viewHolder = new GridViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_label_moment_grid_layout, null);
                viewHolder.imageView1 = (SimpleDraweeView)convertView.findViewById(R.id.imageView1);
                viewHolder.imageView2 = (SimpleDraweeView)convertView.findViewById(R.id.imageView2);
                viewHolder.imageView3 = (SimpleDraweeView)convertView.findViewById(R.id.imageView3);

                viewHolder.imageView1.setOnClickListener(momentClickListener);
                viewHolder.imageView2.setOnClickListener(momentClickListener);
                viewHolder.imageView3.setOnClickListener(momentClickListener);

                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (GridViewHolder) convertView.getTag();
            }

            List<Moment> moments = getItem(position);

            if(moments.size() > 0) {
                // The moment is stored as the cell tag so the shared MomentClickListener can tell
                // which moment was tapped.
                viewHolder.imageView1.setTag(moments.get(0));
                viewHolder.imageView1.setVisibility(View.VISIBLE);
                try {
                    // A moment without an image, or with a bad URI, leaves the cell visible with
                    // its image cleared.
                    viewHolder.imageView1.setImageURI(Uri.parse(moments.get(0).getImages().get(0).getOne_third()));
                }catch (Exception e) {
                    viewHolder.imageView1.setImageURI((Uri) null);
                }
            }
            else {
                // Empty cells in a short last row are hidden and their tag is cleared. A reused
                // row then cannot open a stale moment.
                viewHolder.imageView1.setTag(null);
                viewHolder.imageView1.setVisibility(View.INVISIBLE);
            }
            // Same handling as the first cell, for the second moment of the row.
            if(moments.size() > 1){
                viewHolder.imageView2.setTag(moments.get(1));
                viewHolder.imageView2.setVisibility(View.VISIBLE);
                try {
                    viewHolder.imageView2.setImageURI(Uri.parse(moments.get(1).getImages().get(0).getOne_third()));
                }catch (Exception e) {
                    viewHolder.imageView2.setImageURI((Uri) null);
                }
            }
            else {
                viewHolder.imageView2.setTag(null);
                viewHolder.imageView2.setVisibility(View.INVISIBLE);
            }
            // Same handling as the first cell, for the third moment of the row.
            if(moments.size() > 2){
                viewHolder.imageView3.setTag(moments.get(2));
                viewHolder.imageView3.setVisibility(View.VISIBLE);
                try {
                    viewHolder.imageView3.setImageURI(Uri.parse(moments.get(2).getImages().get(0).getOne_third()));
                }catch (Exception e) {
                    viewHolder.imageView3.setImageURI((Uri) null);
                }
            }
            else {
                viewHolder.imageView3.setTag(null);
                viewHolder.imageView3.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    class GridViewHolder{
        SimpleDraweeView imageView1;
        SimpleDraweeView imageView2;
        SimpleDraweeView imageView3;
    }

    /**
     * Reverse-geocodes the tag's point and, if an address comes back, shows it in place of the
     * stored tag address.
     */
    private void gpsToAddress(LatLng curr) {
        final GeoCoder geoCoder = GeoCoder.newInstance();
        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
        reverseGeoCodeOption.location(curr);
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // The geocoder is released as soon as its single answer arrives, before the result
                // is checked.
                geoCoder.destroy();
                // A null result or address leaves the address view as initViews set it.
                if(reverseGeoCodeResult == null || reverseGeoCodeResult.getAddress() == null)
                    return;
                mAddressView.setText(reverseGeoCodeResult.getAddress());
            }
        });
        geoCoder.reverseGeoCode(reverseGeoCodeOption);
    }

    /**
     * isTagModel true works on the grid tab and sends "1" to the server; false works on the list
     * tab and sends "0".
     */
    private void updateMoment(final boolean isTagModel) {
        // The page is captured when the request starts, so the reply is handled by the page it
        // asked for even if the counter changes meanwhile.
        final int updatePage = isTagModel ? mGridPage : mListPage;
        MomentRequest.getInstance().getTagMoments(mTag.getTagId(), isTagModel ? "1" : "0",
                updatePage, new RequestManager.RequestListener<MomentList>() {
                    @Override
                    public void onRequest() {
                    }

                    @Override
                    public void onSuccess(MomentList data, String message, int code, Class clz) {
                        // A reply code of 0 means success; any other code is handled like a
                        // request error, apart from the message shown.
                        if (data.getCode() == 0) {
                            if (isTagModel) {
                                // Only a page-1 reply replaces the shown list and the database
                                // cache. Later pages are appended and never cached.
                                if (updatePage == 1) {
                                    mGridMoments.clear();
                                    ObjectDBOperator.getInstance().putLabelMomentList(ObjectType.LABEL_TABLE_MOMENTS,
                                            mTag.getTagId(), data.getData());
                                }
                                mGridMoments.addAll(data.getData());
                                // hasMore tells the list view whether to keep offering the bottom
                                // load action.
                                mGridView.onOperateComplete(data.isHasMore());
                                mGridRefreshLayout.setRefreshing(false);
                                mGridAdapter.notifyDataSetChanged();

                            } else {
                                if (updatePage == 1) {
                                    mListMoments.clear();
                                    ObjectDBOperator.getInstance().putLabelMomentList(ObjectType.LABEL_MOMENTS,
                                            mTag.getTagId(), data.getData());
                                }
                                mListMoments.addAll(data.getData());
                                mListView.onOperateComplete(data.isHasMore());
                                mListRefreshLayout.setRefreshing(false);
                                mListAdapter.notifyDataSetChanged();
                            }
                        } else {
                            ToastUtils.showToast(mContext, "获取动态信息失败");
                            if (isTagModel) {
                                // Undoes the increment from the bottom click. For example, a
                                // failed page 3 sets the counter back to 2. Page 1 stays at 1.
                                if (mGridPage > 1)
                                    mGridPage--;
                                mGridView.onOperateComplete();
                                mGridRefreshLayout.setRefreshing(false);

                            } else {
                                if (mListPage > 1)
                                    mListPage--;
                                mListView.onOperateComplete();
                                mListRefreshLayout.setRefreshing(false);
                            }
                        }
                    }

                    @Override
                    public void onError(String message, String errorType, int code) {
                        // Shows the request's own error message, then rolls back the page and
                        // stops the spinner as in the failed-code branch above.
                        ToastUtils.showToast(mContext, message);
                        if (isTagModel) {
                            if (mGridPage > 1)
                                mGridPage--;
                            mGridView.onOperateComplete();
                            mGridRefreshLayout.setRefreshing(false);

                        } else {
                            if (mListPage > 1)
                                mListPage--;
                            mListView.onOperateComplete();
                            mListRefreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * One instance serves every grid cell. It reads the moment from the tapped view's tag, so
     * hidden cells with a null tag do nothing.
     */
    class MomentClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            if(view.getTag() != null && view.getTag() instanceof Moment){
                Moment moment = (Moment)view.getTag();
                Intent intent = new Intent(mContext, ImageInfoActivity.class);
                intent.putExtra("momentId", moment.getMomentId());
                SysApplication.startActivity(mContext, intent);
            }
        }
    }

    /**
     * view pager adapter
     */
    class ViewPagerAdapter extends ViewArrayPagerAdapter {

        /**
         * Fixed pages given at construction; getCount is their number and positions index this
         * array.
         */
        private View[] mViews;

        public ViewPagerAdapter(View[] views){
            super();
            mViews = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the page's view. The same view object is added back in instantiateItem, so
            // its state is kept.
            container.removeView(mViews[position]);
        }

        @Override
        public int getCount() {
            return mViews.length;
        }

        @Override
        public View getItem(int position) {
            return mViews[position];
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * Returns the view itself as the page key, which is why isViewFromObject compares by
         * identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViews[position]);
            return mViews[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
