/*
 * Shows the user's favorite moments in two tabs: a grid with three moments per row, and a list.
 * Each tab has its own page counter, moment list, refresh layout and empty view. onCreate calls
 * initActionBar, initViews and initEvents in that order. initViews shows cached lists from
 * ObjectDBOperator and then requests page 1 for both tabs through updateMoment. Pulling to refresh
 * resets a tab to page 1, and a bottom click moves it forward one page. updateMoment replaces or
 * appends the data, caches page 1 and undoes the page step on failure. In the list, like and
 * favorite toggles change the Moment at once and flip back if their request fails.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.http.RequestManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.pair.Moment;
import com.dalvinix.core.model.pair.MomentList;
import com.dalvinix.core.utils.Api;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.model.MomentOptionClickListener;
import com.dalvinix.pair.model.MomentType;
import com.dalvinix.pair.request.api.MomentRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.adapter.MomentHeadAdapter;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class FavoriteChannelActivity extends BaseActivity implements AdapterView.OnItemClickListener, MomentOptionClickListener<Moment> {
    private Toolbar mToolbar;
    private ViewPager mViewPager;
    private ViewPagerAdapter mViewPagerAdapter;
    private TabLayout mTabLayout;

    private PullListView mGridView;
    private PullListView mListView;
    private View mGridEmptyView;
    private View mListEmptyView;
    private GridAdapter mGridAdapter;
    private MomentHeadAdapter mListAdapter;

    private VerticalSwipeRefreshLayout mGridRefreshLayout;
    private VerticalSwipeRefreshLayout mListRefreshLayout;

    private View mGridPageView;
    private View mListPageView;

    /**
     * The next page each tab requests, starting at 1. A refresh sets it back to 1 and a bottom
     * click adds one. A failed request takes one back off, but never below 1.
     */
    private int mGridPage = 1;
    private int mListPage = 1;

    /**
     * Backing data for GridAdapter, which reads this field on every call, so reassigning it in
     * initViews is seen. mListMoments is passed to mListAdapter in initViews, and updateMoment
     * changes it in place before notifying that adapter.
     */
    private List<Moment> mGridMoments = new ArrayList<>();
    private List<Moment> mListMoments = new ArrayList<>();

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void initActionBar() {
        mToolbar = (Toolbar) findViewById(R.id.actionBar);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setTitle("我的收藏");

        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_favorite_channel_layout);
        // initViews must run before initEvents, because initEvents registers listeners on the
        // adapters and views that initViews creates.
        initActionBar();
        initViews();
        initEvents();
    }

    @Override
    protected void initEvents() {
        mListAdapter.setOnItemOptionClick(this);
        mGridRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 makes onSuccess clear the grid list and cache the new result, so a
                // refresh replaces the data instead of adding to it.
                mGridPage = 1;
                updateMoment(true);
            }
        });
        mListRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mListPage = 1;
                updateMoment(false);
            }
        });

        mGridView.setOnBottomClickListener(new PullListView.OnBottomClickListener() {
            @Override
            public void onBottomClick(PullListView view) {
                // The counter moves forward before the request. updateMoment moves it back if the
                // request fails or returns a non-zero code.
                mGridPage++;
                updateMoment(true);
            }
        });
        mListView.setOnBottomClickListener(new PullListView.OnBottomClickListener() {
            @Override
            public void onBottomClick(PullListView view) {
                mListPage++;
                updateMoment(false);
            }
        });
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void initViews() {
        // Cached lists are read first so both tabs show the data they had before while the network
        // requests run. These assignments replace the empty ArrayLists set in the field
        // declarations.
        mListMoments = ObjectDBOperator.getInstance().getMomentList(MomentType.FAVORITE_L);
        mGridMoments = ObjectDBOperator.getInstance().getMomentList(MomentType.FAVORITE_T);

        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        // The pages are inflated without a parent. ViewPagerAdapter adds them to the pager when it
        // needs them.
        mGridPageView = LayoutInflater.from(mContext).inflate(R.layout.view_grid_tab_layout, null);
        mListPageView = LayoutInflater.from(mContext).inflate(R.layout.view_list_tab_layout, null);

        // The grid page is index 0 and the list page is index 1. The tab icons and the initial
        // selection below rely on this order.
        mViewPagerAdapter = new ViewPagerAdapter(new View[]{mGridPageView, mListPageView});

        mViewPager.setAdapter(mViewPagerAdapter);
        // This creates the tabs from the pager adapter, so getTabAt(0) and getTabAt(1) exist only
        // after this call.
        mTabLayout.setupWithViewPager(mViewPager);

        // Both page layouts use the same ids, so each lookup is scoped to its own page view.
        mGridView = (PullListView) mGridPageView.findViewById(R.id.id_stickynavlayout_listview);
        mListView = (PullListView) mListPageView.findViewById(R.id.id_stickynavlayout_listview);
        mGridEmptyView = mGridPageView.findViewById(android.R.id.empty);
        mListEmptyView = mListPageView.findViewById(android.R.id.empty);
        mGridRefreshLayout = (VerticalSwipeRefreshLayout) mGridPageView.findViewById(R.id.refreshLayout);
        mListRefreshLayout = (VerticalSwipeRefreshLayout) mListPageView.findViewById(R.id.refreshLayout);

        mGridAdapter = new GridAdapter();
        mListAdapter = new MomentHeadAdapter(mContext);
        mListAdapter.setMoments(mListMoments);

        mGridView.setAdapter(mGridAdapter);
        mListView.setAdapter(mListAdapter);

        mTabLayout.getTabAt(0).setIcon(R.drawable.img_grid_bg);
        mTabLayout.getTabAt(1).setIcon(R.drawable.img_list_bg);

        // Tab 1 is selected and then tab 0, so the grid tab is selected at the end.
        mTabLayout.getTabAt(1).select();
        mTabLayout.getTabAt(0).select();

        // Both spinners are shown before the two page-1 requests. Each is stopped in its own
        // callback.
        mGridRefreshLayout.setRefreshing(true);
        mListRefreshLayout.setRefreshing(true);
        updateMoment(true);
        updateMoment(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Bundle extras = new Bundle();
            extras.putString("momentId", mListAdapter.getItem(position).getMomentId());
            SysApplication.startActivity(mContext, ImageInfoActivity.class, extras);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The grid flag chooses the type argument ("1" for the grid, "0" for the list), the page
     * counter, the backing list, the cache key and the views to update. Example: the grid is on
     * page 2 and the request fails. mGridPage drops back to 1, so the next bottom click asks for
     * page 2 again.
     */
    private void updateMoment(final boolean grid) {
        MomentRequest.getInstance().getMyFavoriteMoments(grid ? "1" : "0", grid ? mGridPage : mListPage, new RequestManager.RequestListener<MomentList>() {
            @Override
            public void onRequest() {
            }

            @Override
            public void onSuccess(MomentList result, String hint, int requestType, Class cls) {
                // Any code other than 0 is handled as a failure, the same way as onError apart
                // from the toast text.
                if (result.getCode() == 0) {
                    if (grid) {
                        if (mGridPage == 1) {
                            mGridMoments.clear();
                            // Only the first page is written to the cache, so the cache always
                            // holds the latest first page shown to the user.
                            ObjectDBOperator.getInstance().putMomentList(MomentType.FAVORITE_T, result.getData());
                        }
                        mGridMoments.addAll(result.getData());
                        // Passes whether the server has more pages, so the list knows if another
                        // bottom click can load more.
                        mGridView.onOperateComplete(result.isHasMore());
                        mGridRefreshLayout.setRefreshing(false);

                        mGridAdapter.notifyDataSetChanged();
                        // The empty view is shown only when nothing is left after the update,
                        // counting the pages that were kept.
                        mGridEmptyView.setVisibility(mGridMoments.size() <= 0 ? View.VISIBLE : View.GONE);
                    } else {
                        if (mListPage == 1) {
                            mListMoments.clear();
                            ObjectDBOperator.getInstance().putMomentList(MomentType.FAVORITE_L, result.getData());
                        }
                        mListMoments.addAll(result.getData());
                        mListView.onOperateComplete(result.isHasMore());
                        mListRefreshLayout.setRefreshing(false);

                        mListAdapter.notifyDataSetChanged();
                        mListEmptyView.setVisibility(mListMoments.size() <= 0 ? View.VISIBLE : View.GONE);
                    }
                } else {
                    ToastUtils.showToast(mContext, "获取动态信息失败");
                    if (grid) {
                        // Undoes the increment made by the bottom click. A failed page-1 request
                        // leaves the counter at 1.
                        if (mGridPage > 1) {
                            mGridPage--;
                        }
                        // Ends the loading state without a has-more value. On success, the
                        // has-more value from the result is used instead.
                        mGridView.onOperateComplete();
                        mGridRefreshLayout.setRefreshing(false);
                    } else {
                        if (mListPage > 1) {
                            mListPage--;
                        }
                        mListView.onOperateComplete();
                        mListRefreshLayout.setRefreshing(false);
                    }
                }
            }

            @Override
            public void onError(String msg, String error_type, int requestType) {
                // Shows the error message, then undoes the page step and stops the loading
                // indicators in the same way as a non-zero code.
                ToastUtils.showToast(mContext, msg);
                if (grid) {
                    if (mGridPage > 1) {
                        mGridPage--;
                    }
                    mGridView.onOperateComplete();
                    mGridRefreshLayout.setRefreshing(false);
                } else {
                    if (mListPage > 1) {
                        mListPage--;
                    }
                    mListView.onOperateComplete();
                    mListRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onFavorite(View favorite, Moment moment) {
        moment.setFavorite(!moment.getFavorite());
        favorite.setSelected(moment.getFavorite());
        doFavorite(moment, moment.getFavorite());
    }

    @Override
    public void onLikeClick(final Moment item, View like, int position) {
        // Flips the like state and the view's selected state before the request, then plays the
        // praise animation on the child view with the id praise.
        item.setLikeStatus(!item.getLikeStatus());
        like.setSelected(item.getLikeStatus());

        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.praise_anim);
        like.findViewById(R.id.praise).startAnimation(anim);
        // The count moves by one with the new state and is clamped at 0. Example: a count of 5
        // goes to 6 when liked. A count of 0 that is unliked stays at 0, because max(-1, 0) = 0.
        item.setLikes_count(Math.max(item.getLikeStatus() ? item.getLikes_count() + 1 : item.getLikes_count() - 1, 0));
        doLike(item, item.getLikeStatus());
    }

    @Override
    public void onCommentClick(View comment, int position) {
        Bundle extras = new Bundle();
        extras.putString("momentId", mListAdapter.getItem(position).getMomentId());
        extras.putBoolean("comment", true);
        SysApplication.startActivity(mContext, ImageInfoActivity.class, extras);
    }

    @Override
    public void onUserAvatarClick(View avatar, User creater) {
        try {
            Bundle extras = new Bundle();
            extras.putString("user", Utils.json(creater));
            SysApplication.startActivity(mContext, UserInfoActivity.class, extras);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onMenuClick(View menu, Moment item) {

    }

    /**
     * like chooses the add or remove favorite operation. On success, a toast is shown only when
     * the moment is now a favorite. On error, the flag is flipped back and the list is redrawn so
     * the view shows the restored state.
     */
    private void doFavorite(final Moment item, boolean like) {
        MomentRequest.getInstance().runMomentOperation(like ? Api.momentfavorite : Api.momentDelFavorite, item.getMomentId(), new RequestManager.RequestListener() {
            @Override
            public void onRequest() {

            }

            @Override
            public void onSuccess(Object result, String hint, int requestType, Class cls) {
                if (item.getFavorite()) {
                    ToastUtils.showToast(mContext, "收藏成功");
                }
            }

            @Override
            public void onError(String msg, String error_type, int requestType) {
                item.setFavorite(!item.getFavorite());
                mListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The like status is reverted on error, together with the count that onLikeClick changed.
     */
    private void doLike(final Moment item, boolean like) {
        MomentRequest.getInstance().runMomentAction(like ? Api.likeMoment : Api.dislikeMoment, item.getMomentId(), new RequestManager.RequestListener() {
            @Override
            public void onRequest() {
            }

            @Override
            public void onSuccess(Object result, String hint, int requestType, Class cls) {
            }

            @Override
            public void onError(String msg, String error_type, int requestType) {
                // The status is restored first, and the count is then recalculated from it.
                // Example: a like took the count from 5 to 6. The status goes back to false, so
                // the count goes back to 6 - 1 = 5.
                item.setLikeStatus(!item.getLikeStatus());
                item.setLikes_count(Math.max(item.getLikeStatus() ? item.getLikes_count() + 1 : item.getLikes_count() - 1, 0));
                mListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Serves a fixed array of pages that were inflated before. Each page view is also its own key:
     * instantiateItem adds the view and returns it, isViewFromObject compares by identity, and
     * destroyItem removes the same view.
     */
    class ViewPagerAdapter extends PagerAdapter {

        private View[] mViews;

        public ViewPagerAdapter(View[] views) {
            this.mViews = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViews[position]);
        }

        @Override
        public int getCount() {
            return mViews.length;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViews[position]);
            return mViews[position];
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Holds the three cells of one grid row, each with an image, a distance text and a distance
     * layout. ButterKnife.inject fills these fields in the constructor.
     */
    static class ViewHolder {
        @InjectView(R.id.imageView1)
        SimpleDraweeView imageView1;
        @InjectView(R.id.distance_text1)
        TextView distanceText1;
        @InjectView(R.id.distanceLayout1)
        LinearLayout distanceLayout1;
        @InjectView(R.id.imageView2)
        SimpleDraweeView imageView2;
        @InjectView(R.id.distance_text2)
        TextView distanceText2;
        @InjectView(R.id.distanceLayout2)
        LinearLayout distanceLayout2;
        @InjectView(R.id.imageView3)
        SimpleDraweeView imageView3;
        @InjectView(R.id.distance_text3)
        TextView distanceText3;
        @InjectView(R.id.distanceLayout3)
        LinearLayout distanceLayout3;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    // Each row of the grid shows up to three moments.
    class GridAdapter extends BaseAdapter {

        /**
         * One listener is shared by all cells. It finds the clicked moment from the view's tag,
         * not from the row position.
         */
        MomentClickListener momentClickListener = new MomentClickListener();

        @Override
        public int getCount() {
            // The number of rows is the count divided by three, rounded up. Example: 7 moments
            // make 7 / 3 = 2 full rows plus 1 row for the remainder, so 3 rows.
            return mGridMoments.size() / 3 + (mGridMoments.size() % 3 > 0 ? 1 : 0);
        }

        @Override
        public List<Moment> getItem(int position) {
            // Returns that row's part of mGridMoments as a subList view. Example: with 7 moments,
            // row 2 is subList(6, 7), which holds one moment.
            return mGridMoments.subList(position * 3, Math.min(mGridMoments.size(), (position + 1) * 3));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder = null;

            // The holder is built and the listeners are attached only when a new row is inflated.
            // A recycled row reuses the holder stored in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_label_moment_grid_layout, null);

                mViewHolder = new ViewHolder(convertView);

                mViewHolder.imageView1.setOnClickListener(momentClickListener);
                mViewHolder.imageView2.setOnClickListener(momentClickListener);
                mViewHolder.imageView3.setOnClickListener(momentClickListener);

                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            List<Moment> column = getItem(position);
            if (column.size() > 0) {
                // The tag carries the moment for MomentClickListener, and it is set again on every
                // bind so a recycled cell opens the right moment.
                mViewHolder.imageView1.setTag(column.get(0));
                mViewHolder.imageView1.setVisibility(View.VISIBLE);
                bindDistance(mViewHolder.distanceLayout1, mViewHolder.distanceText1, column.get(0));
                // A moment with no images, or with a bad URL, has its image cleared so the recycled
                // view does not keep the previous picture.
                try {
                    mViewHolder.imageView1.setImageURI(Uri.parse(column.get(0).getImages().get(0).getOne_third()));
                } catch (Exception e) {
                    mViewHolder.imageView1.setImageURI((Uri) null);
                }
            } else {
                // An unused cell clears its tag so a click on it is ignored. INVISIBLE keeps the
                // cell's space, so the filled cells keep their positions in a short last row.
                mViewHolder.imageView1.setTag(null);
                mViewHolder.imageView1.setVisibility(View.INVISIBLE);
                mViewHolder.distanceLayout1.setVisibility(View.GONE);
            }

            if (column.size() > 1) {
                mViewHolder.imageView2.setTag(column.get(1));
                mViewHolder.imageView2.setVisibility(View.VISIBLE);
                bindDistance(mViewHolder.distanceLayout2, mViewHolder.distanceText2, column.get(1));
                try {
                    mViewHolder.imageView2.setImageURI(Uri.parse(column.get(1).getImages().get(0).getOne_third()));
                } catch (Exception e) {
                    mViewHolder.imageView2.setImageURI((Uri) null);
                }
            } else {
                mViewHolder.imageView2.setTag(null);
                mViewHolder.imageView2.setVisibility(View.INVISIBLE);
                mViewHolder.distanceLayout2.setVisibility(View.GONE);
            }

            if (column.size() > 2) {
                mViewHolder.imageView3.setTag(column.get(2));

                mViewHolder.imageView3.setVisibility(View.VISIBLE);
                bindDistance(mViewHolder.distanceLayout3, mViewHolder.distanceText3, column.get(2));
                try {
                    mViewHolder.imageView3.setImageURI(Uri.parse(column.get(2).getImages().get(0).getOne_third()));
                } catch (Exception e) {
                    mViewHolder.imageView3.setImageURI((Uri) null);
                }
            } else {
                mViewHolder.imageView3.setTag(null);
                mViewHolder.imageView3.setVisibility(View.INVISIBLE);
                mViewHolder.distanceLayout3.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Shows the distance only when the moment has one. Both cases set the visibility, because
         * a recycled row may still show the previous moment's distance.
         */
        private void bindDistance(View distanceLayout, TextView distance_text, Moment item) {
            if (!ToolUtils.isEmpty((CharSequence) item.getDistance())) {
                distance_text.setText(item.getDistance());
                distanceLayout.setVisibility(View.VISIBLE);
            } else {
                distanceLayout.setVisibility(View.GONE);
            }
        }
    }

    class MomentClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens a moment only for views tagged with a Moment, so cleared cells do nothing. The
            // instanceof test is already false for a null tag.
            if (v.getTag() != null && v.getTag() instanceof Moment) {
                Moment tagMoment = (Moment) v.getTag();
                Intent intent = new Intent(mContext, ImageInfoActivity.class);
                intent.putExtra("momentId", tagMoment.getMomentId());
                SysApplication.startActivity(mContext, intent);
            }
        }
    }
}
