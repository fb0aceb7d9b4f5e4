/*
 * Builds the home event screen: a list whose header holds a category grid, a hot-event gallery and
 * one of three weekend panels (wish, unmatched, matched), with recommended events paged in below.
 * At startup the hot and recommended lists are filled from the object database. A delayed refresh
 * then fetches page one from EventRequest, replaces both lists, writes them back to the database
 * and stores the weekend data in AppCache. A footer tap increments mPage and appends the next page
 * from NearbyRequest, and each failure path decrements mPage to undo that step. The weekend panel
 * is chosen from the cached MatchInfo on every resume and on pair-change bus messages; initEvents
 * registers with EventBus and onDestroyView unregisters.
 */
package com.dalvinix.pair.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.core.model.common.Event;
import com.dalvinix.core.model.common.EventList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.DateUtils2;
import com.dalvinix.pair.util.NetworkUtil;
import com.dalvinix.pair.util.ImageLoaderUtils;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.im.manager.ServerTimeManager;
import com.dalvinix.pair.model.EventType;
import com.dalvinix.pair.model.MatchInfo;
import com.dalvinix.pair.model.PhotoType;
import com.dalvinix.pair.model.RequestResult;
import com.dalvinix.pair.model.Weekends;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.model.event.EventCategory;
import com.dalvinix.pair.request.api.EventRequest;
import com.dalvinix.pair.request.api.NearbyRequest;
import com.dalvinix.pair.request.api.WishRequest;
import com.dalvinix.pair.ui.activity.CategoryEventActivity;
import com.dalvinix.pair.ui.activity.EventInfoActivity;
import com.dalvinix.pair.ui.activity.MatchSuccessActivity;
import com.dalvinix.pair.ui.activity.WeekendMatchActivity;
import com.dalvinix.pair.ui.adapter.RecommendEventAdapter;
import com.dalvinix.pair.ui.views.Gallery;
import com.dalvinix.pair.ui.views.GridView;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.avatar.UserHeadView;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 首页约会主界面
 * 
 */
public class HomeEventFragment extends BaseFragment {

    private TextView mWeekView;//第几周
    private TextView mUnmatchWishView;// 心愿
    private TextView mMatchWishView;// 心愿类别 已配对状态下
    private UserHeadView mUnmatchUserView;// 用户头像 未配对状态下
    private UserHeadView mMatchLeftUserView;// 用户头像 已配对状态下
    private UserHeadView mMatchRightUserView;// 用户头像 已配对状态下
    private TextView mMoviesView;// 推荐电影 无配对状态下
    private TextView mCookiesView;// 推荐美食 无配对状态下
    private TextView mUnmatchStatusView;

    private GridView mHeadGridView;
    private Gallery mHeadGalleryView;
    private PullListView mListView;
    private VerticalSwipeRefreshLayout mRefreshLayout;
    private HeadGridAdapter mHeadGridAdapter;
    private HeadPagerAdapter mHeadPagerAdapter;
    private RecommendEventAdapter mEventListAdapter;
    /**
     * Snapshot of the cached match info, read again from AppCache by updatePairView and by the
     * pair-change bus handler, so it never drifts far from the cache.
     */
    private MatchInfo mMatchInfo;
    private SimpleDraweeView mMatchBackground;
    /**
     * Set to 1 by refresh and resetRefreshData; the footer handler increments it before a request,
     * and updateEvents decrements it on every failure so the same page is asked for again.
     */
    private int mPage;// 页码
    /**
     * Backing list of HeadPagerAdapter and of the gallery click handler; it is changed in place so
     * both see refreshed data.
     */
    private List<Event> mHotEvents = new ArrayList<Event>();
    /**
     * Passed to RecommendEventAdapter and mutated in place, so notifyDataSetChanged is enough to
     * show appended or replaced items.
     */
    private List<Event> mRecommendEvents = new ArrayList<Event>();
    private View mMatchLayout;
    private View mUnmatchLayout;
    private View mWishLayout;
    /**
     * Weekend data with background, movies and cookies text; may be null until AppCache or a
     * page-one response supplies it.
     */
    private Weekends mWeekends;
    /**
     * Stays null until initStatus succeeds once; after that updateUnmatchLayout reuses it instead
     * of asking the server again.
     */
    private String mWishStatus;// 心愿状态

    /**
     * 获取心愿状态并显示
     */
    private void initStatus() {
        // Results are ignored on error, so mWishStatus stays null and the next updateUnmatchLayout
        // call tries again.
        RequestManager.RequestListener<RequestResult.StatusList> listener = new RequestManager.RequestListener<RequestResult.StatusList>() {

            @Override
            public void onRequest() {

            }

            @Override
            public void onSuccess(RequestResult.StatusList result, String url, int flag, Class cls) {
                // Drops the reply once the host activity is finishing, so views of a closing
                // screen are left untouched.
                if (mContext.isFinishing()) return;
                // Only the first status entry is used, and only when the code is 0 and the list is
                // not empty.
                if (result.getCode() == 0 && result.getData().size() > 0) {
                    RequestResult.Status status = result.getData().get(0);
                    mWishStatus = status.getStatus();
                    mUnmatchStatusView.setText(mWishStatus);
                }
            }

            @Override
            public void onError(String url, String info, int what) {

            }
        };

        // Needs a non-null mMatchInfo with a wish; the only caller runs from the updatePairView
        // branch that has checked both.
        WishRequest.getInstance().getWishStatus(mMatchInfo.getWish().getId(), listener);
    }

    private void initViews(View rootView) {
        // Cached state is loaded before the adapters are built, so the list and gallery first show
        // what the last refresh stored.
        mWeekends = AppCache.instance().getWeekends();
        mMatchInfo = AppCache.instance().getMatchInfo();
        mHotEvents.addAll(ObjectDBOperator.getInstance().getEventList(EventType.HOT));
        mRecommendEvents.addAll(ObjectDBOperator.getInstance().getEventList(EventType.RECOMMEND));
        mListView = (PullListView) rootView.findViewById(R.id.listView);
        // The header becomes list position 0, which is why the list item click handler subtracts
        // one from the position.
        View headView = LayoutInflater.from(mContext).inflate(R.layout.view_home_event_head_layout, null);

        mHeadGridView = (GridView) headView.findViewById(R.id.gridView);
        mHeadGalleryView = (Gallery) headView.findViewById(R.id.galleryView);
        mMatchBackground = (SimpleDraweeView) headView.findViewById(R.id.matchBackgroundView);
        // The background is set from the cache only when weekend data exists; otherwise it waits
        // for a page-one response.
        if (mWeekends != null) {
            mMatchBackground.setImageURI(Uri.parse(mWeekends.getBackground()));
        }
        mWishLayout = headView.findViewById(R.id.wishLayout);
        mMatchLayout = headView.findViewById(R.id.matchLayout);
        mUnmatchLayout = headView.findViewById(R.id.unmatchLayout);

        mMoviesView = (TextView) headView.findViewById(R.id.moviesView);
        mCookiesView = (TextView) headView.findViewById(R.id.cookiesView);
        mWeekView = (TextView) headView.findViewById(R.id.weekView);
        mUnmatchWishView = (TextView) headView.findViewById(R.id.unmatchWishView);
        mUnmatchStatusView = (TextView) headView.findViewById(R.id.unmatchStatusView);
        mMatchWishView = (TextView) headView.findViewById(R.id.matchWishView);
        mUnmatchUserView = (UserHeadView) headView.findViewById(R.id.unmatchUserView);
        mMatchLeftUserView = (UserHeadView) headView.findViewById(R.id.leftUserView);
        mMatchRightUserView = (UserHeadView) headView.findViewById(R.id.rightUserView);

        mListView.addHeaderView(headView);
        mHeadGridAdapter = new HeadGridAdapter();
        mHeadPagerAdapter = new HeadPagerAdapter();
        mEventListAdapter = new RecommendEventAdapter(mContext, mRecommendEvents);

        mListView.setAdapter(mEventListAdapter);
        // Loading more happens through the footer, while pull-to-refresh is handled by the
        // surrounding refresh layout.
        mListView.setMode(PullListView.Mode.ONLY_FOOTER);
        mListView.setFadingEdgeLength(0);
        mHeadGridView.setAdapter(mHeadGridAdapter);
        mHeadGalleryView.setAdapter(mHeadPagerAdapter);

        mRefreshLayout = (VerticalSwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        mRefreshLayout.setInterceptHorizontalView(mHeadGalleryView);
    }

    /**
     * Resets paging to the first page before reloading, so the next footer tap asks for page 2.
     */
    private void refresh() {
        mPage = 1;
        updateFirstPageEvents();
    }

    /**
     * 加载邀约信息
     */
    private void updateEvents(final int page) {
        CityInfo cityInfo = AppCache.instance().getCurCityInfo();
        if (cityInfo == null) {
            mListView.onOperateComplete();
            mPage--;
            return;
        }
        // The caller has already raised mPage, so each early exit lowers it again. For example,
        // mPage 1 becomes 2 on a tap; with no network it drops back to 1 and the next tap asks for
        // page 2 again.
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            RequestMap params = new RequestMap();
            params.put("city", cityInfo.getName());
            params.put("subscribe", "1"); //订阅事件
            params.put("cityCode", AppCache.instance().getCityCode()); //城市ID
            params.put("gps", AppCache.instance().getGps()); //gps
            params.put("recommend", "1"); //推荐事件
            // The requested page number is sent as "p"; city, city code and gps come from
            // AppCache.
            params.put("p", String.valueOf(page));

            NearbyRequest.getInstance().getEvents(params, new RequestManager.RequestListener<EventList>() {

                @Override
                public void onRequest() {
                }

                @Override
                public void onSuccess(EventList result, String url, int flag, Class cls) {

                    // A code of 0 with an empty page keeps the page count, because the request
                    // itself succeeded.
                    if (result.getCode() == 0) {
                        if (result.getData().size() > 0) {
                            mRecommendEvents.addAll(result.getData());
                            mEventListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        mPage--;
                    }
                    // hasMore from the reply tells the list whether its footer may load further
                    // pages.
                    mListView.onOperateComplete(result.isHasMore());
                }

                @Override
                public void onError(String info, String url, int what) {
                    ToastUtils.showToast(info);
                    mListView.onOperateComplete();
                    mPage--;
                }
            });
        } else {
            ToastUtils.showToast(mContext, "未连接网络");
            mListView.onOperateComplete();
            mPage--;
        }
    }

    /**
     * 加载第一页邀约信息及推荐
     */
    private void updateFirstPageEvents() {
        // Page one does not touch mPage; every exit path stops both the footer and the swipe
        // spinner.
        CityInfo cityInfo = AppCache.instance().getCurCityInfo();

        if (cityInfo == null) {
            mListView.onOperateComplete();
            mRefreshLayout.setRefreshing(false);
            return;
        }

        if (NetworkUtil.isNetworkAvailable(mContext)) {
            RequestMap params = new RequestMap();
            params.put("city", cityInfo.getName());
            params.put("cityCode", cityInfo.getCityCode());
            // The reply's first data element carries the hot list, the recommend list and the
            // weekend data together.
            EventRequest.getInstance().explodeEvent(params, new RequestManager.RequestListener<RequestResult.ExplodeEventList>() {

                @Override
                public void onRequest() {

                }

                @Override
                public void onSuccess(RequestResult.ExplodeEventList result, String url, int flag, Class cls) {

                    if (result.getCode() == 0) {
                        if (result.getData().size() > 0) {
                            // Both lists are cleared only when the reply has data, so an empty or
                            // failed reply keeps the current content; clearing makes a refresh
                            // replace items instead of appending them.
                            mRecommendEvents.clear();
                            mHotEvents.clear();
                            // The raw lists are stored so initViews can show them the next time
                            // the view is created.
                            ObjectDBOperator.getInstance().putEventList(EventType.HOT, result.getData().get(0).getHots());
                            ObjectDBOperator.getInstance().putEventList(EventType.RECOMMEND, result.getData().get(0).getRecommend());

                            mWeekends = result.getData().get(0).getWeekends();
                            // The movie and cookie lines belong to the wish panel, so they are
                            // redrawn only while that panel is on screen.
                            if (mWishLayout.isShown()) {
                                updateWishLayout();
                            }

                            // The cache takes the new weekend value even when it is null.
                            AppCache.instance().setWeekends(mWeekends);
                            // The background is updated only when the response contains weekend data.
                            if (mWeekends != null) {
                                mMatchBackground.setImageURI(Uri.parse(mWeekends.getBackground()));
                            }

                            List<Event> recommend = result.getData().get(0).getRecommend();
                            // Null lists in the reply are skipped, leaving the cleared list empty.
                            if (recommend != null) {
                                mRecommendEvents.addAll(recommend);
                            }

                            List<Event> hots = result.getData().get(0).getHots();
                            if (hots != null) {
                                mHotEvents.addAll(hots);
                            }

                            mEventListAdapter.notifyDataSetChanged();
                            mHeadGalleryView.notifyDataSetChanged();
                            // The gallery is hidden when the reply held no hot events.
                            mHeadGalleryView.setVisibility(mHotEvents.size() == 0 ? View.GONE : View.VISIBLE);
                        }
                    }
                    // Runs whether or not the code was 0, so the footer state and spinner always
                    // finish.
                    mListView.onOperateComplete(result.isHasMore());
                    mRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onError(String info, String url, int what) {
                    ToastUtils.showToast(info);
                    mListView.onOperateComplete();
                    mRefreshLayout.setRefreshing(false);
                }
            });
        } else {
            ToastUtils.showToast(mContext, "未连接网络");
            mListView.onOperateComplete();
            mRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * 延迟执行视图更新动作
     */
    private void updateListView(long delayMillis) {
        // Posting on the refresh layout runs the action on the UI thread after the given delay;
        // when offline nothing happens and no spinner appears.
        mRefreshLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (NetworkUtil.isNetworkAvailable(mContext)) {
                    // The spinner is turned on by hand because calling setRefreshing(true) in code
                    // does not call the OnRefreshListener, so refresh is called directly.
                    mRefreshLayout.setRefreshing(true);
                    refresh();
                }
            }
        }, delayMillis);
    }

    /**
     * Needs a MatchInfo with a paired user and a wish; updatePairView calls it only in that case.
     */
    private void updateMatchLayout() {

        updateWeekCount();

        mMatchLeftUserView.show(AppCache.instance().getCurUser(), PhotoType.Type.SMALL);
        mMatchRightUserView.show(mMatchInfo.getPairedUser(), PhotoType.Type.SMALL);
        mMatchWishView.setText("周末求勾搭（" + mMatchInfo.getWish().getVerbs() + "）");
    }

    /**
     * Chooses one of three panels. A match from the current server week shows the unmatched panel
     * when it has no pair and the matched panel when it does. Otherwise the cached match is
     * cleared and the wish panel is shown; for example, a match from last week fails isSameWeek
     * and is dropped.
     */
    private void updatePairView() {
        mMatchInfo = AppCache.instance().getMatchInfo();

        if (mMatchInfo != null &&
                mMatchInfo.getWish() != null &&
                DateUtils2.isSameWeek(mMatchInfo.getTime(), ServerTimeManager.getInstance()
                        .getTime())) { // 有过匹配历史
            if (mMatchInfo.getPair() == null) {
                mMatchInfo.setPair(null);
                AppCache.instance().setMatchInfo(mMatchInfo);
                // Visibility is set before the panel is filled because updateWeekCount reads the
                // wish panel's visibility to choose its label.
                mMatchLayout.setVisibility(View.GONE);
                mUnmatchLayout.setVisibility(View.VISIBLE);
                mWishLayout.setVisibility(View.GONE);
                updateUnmatchLayout();
            } else {
                mMatchLayout.setVisibility(View.VISIBLE);
                mUnmatchLayout.setVisibility(View.GONE);
                mWishLayout.setVisibility(View.GONE);
                updateMatchLayout();
            }
        } else {
            // Clears a stale or incomplete match from the cache so other readers of AppCache see
            // no match either.
            AppCache.instance().setMatchInfo(null);
            mMatchLayout.setVisibility(View.GONE);
            mUnmatchLayout.setVisibility(View.GONE);
            mWishLayout.setVisibility(View.VISIBLE);
            updateWishLayout();
        }
    }

    private void updateUnmatchLayout() {
        updateWeekCount();

        mUnmatchUserView.show(AppCache.instance().getCurUser(), PhotoType.Type.SMALL);
        mUnmatchWishView.setText("周末求勾搭（" + mMatchInfo.getWish().getVerb() + "）");
        // The wish status is fetched only while unknown; afterwards the stored text is reused.
        if (mWishStatus == null) {
            initStatus();
        } else {
            mUnmatchStatusView.setText(mWishStatus);
        }
    }

    /**
     * 更新第几周或 一起度过的第几周
     */
    private void updateWeekCount() {
        // Server time is used instead of the device clock, so the week labels match the server's
        // idea of now.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ServerTimeManager.getInstance().getTime());

        if (mWishLayout.isShown()) {
            // Uses the default-locale Calendar for year and week of year.
            mWeekView.setText(calendar.get(Calendar.YEAR) + "年第" + calendar.get(Calendar.WEEK_OF_YEAR) + "周");
        } else {
            String time = AppCache.instance().getCurUser().getCtime();
            // ctime is in seconds, hence the multiply by 1000; one is added so a span of zero
            // whole weeks reads as week 1, and a missing ctime also gives "1". The current user is
            // assumed non-null.
            String week = time != null ? String.valueOf(DateUtils2.weeksBetween(Long.parseLong(time) * 1000, ServerTimeManager.getInstance().getTime()) + 1) : "1";
            mWeekView.setText("一同度过的第" + week + "周");
        }
    }

    private void updateWishLayout() {
        updateWeekCount();

        // With no weekend data the movie and cookie lines keep whatever text they had.
        if (mWeekends != null) {
            mMoviesView.setText("本周推荐电影：" + mWeekends.getMovies());
            mCookiesView.setText("本周推荐美死：" + mWeekends.getCookies());
        }
    }

    @Override
    protected void initEvents() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Swipe refresh always reloads page one and resets paging.
                refresh();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Removes the header row's offset; tapping the header itself gives -1 and is
                // ignored.
                position -= 1;
                if (position >= 0) {
                    Bundle data = new Bundle();
                    data.putString("event", Utils.json(mEventListAdapter.getItem(position)));
                    SysApplication.startActivity(mContext, EventInfoActivity.class, data);
                }
            }
        });

        mListView.setOnBottomClickListener(new PullListView.OnBottomClickListener() {

            @Override
            public void onBottomClick(PullListView listView) {
                // Raised before the request; updateEvents lowers it again if the load fails.
                mPage++;
                updateEvents(mPage);
            }
        });

        mHeadGalleryView.setOnItemClickListener(new Gallery.OnItemClickListener() {

            @Override
            public void onItemClick(Gallery parent, View view, int position) {
                // Gallery positions index mHotEvents directly, the same list the gallery adapter
                // reads.
                Event event = mHotEvents.get(position);
                Intent intent = new Intent(mContext, EventInfoActivity.class);
                intent.putExtra("event", Utils.json(event));
                SysApplication.startActivity(getActivity(), intent);
            }
        });

        mHeadGridView.setOnItemClickListener(new GridView.OnItemClickListener() {

            @Override
            public void onItemClick(GridView parent, View view, int position) {
                Intent intent = new Intent(mContext, CategoryEventActivity.class);
                // The chosen category is passed as JSON to the category screen.
                intent.putExtra("category", Utils.json(mHeadGridAdapter.getItem(position)));
                SysApplication.startActivity(mContext, intent);
            }
        });

        mMatchBackground.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, WeekendMatchActivity.class));
            }
        });

        // Runs once per view creation and is matched by the unregister in onDestroyView.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_event_layout, null);
        initViews(rootView);
        initEvents();

        // The first network refresh waits 800 ms, so cached content is shown first.
        updateListView(800);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * EventBus finds this handler by its name and runs it on the main thread.
     */
    public void onEventMainThread(MessageEvent event) {
        if ("android.intent.action.UPDATE_WEEKEND_PAIRED_ACTION".equals(event.getEventType())//
                || "android.intent.action.QUIT_WEEKEND_PAIRED_BY_MYSELF_ACTION".equals(event.getEventType())) {
            mMatchInfo = AppCache.instance().getMatchInfo();
            updatePairView();
            // The success screen opens only when a pair exists and the fragment is both visible
            // and resumed.
            if (mMatchInfo != null && mMatchInfo.getPair() != null && !isHidden() && isResumed()) {
                startActivity(new Intent(mContext, MatchSuccessActivity.class));
            }
        } else if ("android.intent.action.AVATAR_CHANGE_ACTION".equals(event.getEventType())) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so a match that has fallen out of the current week is cleared
        // when the user returns.
        updatePairView();
    }

    /**
     * Public entry for a full reload: resets paging, scrolls up and starts the refresh with no
     * delay.
     */
    public void resetRefreshData() {
        mPage = 1;
        scrollToTop();
        updateListView(0);
    }

    public void scrollToTop() {
        mListView.scrollToTop();
    }

    /**
     * Fixed set of eight categories in four columns, so the grid shows two rows.
     */
    class HeadGridAdapter extends GridView.GridAdapter {

        private List<EventCategory> mEventCategorys = new ArrayList<EventCategory>();

        public HeadGridAdapter() {
            mEventCategorys.add(EventCategory.音乐);
            mEventCategorys.add(EventCategory.电影);
            mEventCategorys.add(EventCategory.聚会);
            mEventCategorys.add(EventCategory.展览);
            mEventCategorys.add(EventCategory.旅行);
            mEventCategorys.add(EventCategory.运动);
            mEventCategorys.add(EventCategory.公益);
            mEventCategorys.add(EventCategory.其它);
        }

        @Override
        public boolean outHorizontalSpacing() {
            return true;
        }

        @Override
        public boolean outVerticalSpacing() {
            return true;
        }

        @Override
        public int getColumnCount() {
            return 4;
        }

        @Override
        public int getHorizontalSpacing() {
            return 1;
        }

        @Override
        public int getVerticalSpacing() {
            return 1;
        }

        @Override
        public int getCount() {
            return mEventCategorys.size();
        }

        @Override
        public EventCategory getItem(int position) {
            return mEventCategorys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_home_event_head_grid_layout, null);
            TextView nameView = (TextView) view.findViewById(R.id.nameView);
            // The label shown is the category's Chinese value.
            nameView.setText(getItem(position).getZhValues());
            return view;
        }
    }

    /**
     * Reads the live mHotEvents list, so the gallery's notifyDataSetChanged after a refresh shows
     * the new hot events.
     */
    class HeadPagerAdapter extends Gallery.GalleryAdapter {

        @Override
        public int getCount() {
            return mHotEvents.size();
        }

        @Override
        public Event getItem(int position) {
            return mHotEvents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_home_event_head_pager_layout, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            ImageLoaderUtils.displayImage(imageView, mHotEvents.get(position).getImage(), 0);
            return view;
        }

        /**
         * 5 dp converted to pixels for the device density; the right and centre spacing use the
         * same value.
         */
        @Override
        public int getLeftSpacing() {
            return ToolUtils.dpToPx(mContext, 5);
        }

        @Override
        public int getRightSpacing() {
            return ToolUtils.dpToPx(mContext, 5);
        }

        @Override
        public int getCenterSpacing() {
            return ToolUtils.dpToPx(mContext, 5);
        }
    }
}
