/*
 * Shows the current user's likes screen: a header with avatar, name, like count and three
 * statistics (events, weekends, popularity) above a paged list of the events the user has joined.
 * onCreate calls initViews, initActionBar and initEvents in that order, because the later two use
 * views found in initViews. Page 1 comes from the user-likes request, which replaces the list and
 * fills the statistics. Every later page comes from the self-events request and is appended to the
 * shared mEventList. The adapter reads that list directly, and EventBus registration lasts from
 * initEvents to onDestroy.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.dalvinix.core.model.common.Event;
import com.dalvinix.core.model.common.EventExpand;
import com.dalvinix.core.model.common.EventList;
import com.dalvinix.core.model.common.EventListExpand;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.DateUtils2;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.request.api.FriendRequest;
import com.dalvinix.pair.request.api.UserRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.avatar.UserHeadView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LikeAcquisitionActivity extends BaseActivity {

    private EventAdapter mAdapter;

    private UserHeadView mUserHeadView;

    /**
     * Statistic value views in the header; the trailing note labels the last one as the popularity
     * value.
     */
    private TextView mUserName, mLikeCountView, mEventCountView, mWeekendsView, mPopularityView; // 人气值

    private PullListView mPullListView;

    private View mHeadView;

    private Toolbar mToolbar;

    /**
     * mEmptyView is shown only when the first page returns no joined events.
     */
    private LinearLayout mEventCountLayout, mWeekendsLayout, mPopularityLayout, mEmptyView;

    private ProgressWheel mLoadProgressBar;

    private ImageView mPopularityIcon;

    private TextView mPopularityHint;

    /**
     * Backing store shared by both request callbacks and EventAdapter; page 1 clears it and later
     * pages append to it.
     */
    private List<Event> mEventList = new ArrayList<>();

    /**
     * One-based page counter; it is raised before a load-more request and lowered again if that
     * request fails.
     */
    private int mPage = 1;

    /**
     * Fills the header from the cached current user only once, from initViews, so later changes to
     * that user are not shown here.
     */
    private void loadHeadData() {
        User curUser = AppCache.instance().getCurUser();
        mUserName.setText(curUser.getName());
        mLikeCountView.setText(curUser.getGotLikes());
        mUserHeadView.show(curUser);
    }

    /**
     * Sets a counter's text and its colour in one step; color is a color resource id, resolved
     * through getResources.
     */
    private void setTimelyPlay(TextView textView, int color, String countStr) {
        textView.setText(countStr);
        textView.setTextColor(getResources().getColor(color));
    }

    /***
     * 更新数据统计
     */
    private void updateEventsStatistical(EventExpand eventExpand) {
        // Events and weekends always use the neutral colour, while popularity is highlighted with
        // like_popularity_color only when the server sent a non-empty value.
        setTimelyPlay(mEventCountView, R.color.color_ac, eventExpand.getEvents());
        setTimelyPlay(mWeekendsView, R.color.color_ac, eventExpand.getWeekends());
        setTimelyPlay(mPopularityView,
                !ToolUtils.isEmpty(eventExpand.getPopularity()) ? R.color.like_popularity_color : R.color.color_ac,
                eventExpand.getPopularity());
        // With no popularity value the icon is hidden and the hint changes to an encouraging
        // message at 10dip. In the else branch the icon is shown again, but the hint text is left
        // as it was.
        if (ToolUtils.isEmpty(eventExpand.getPopularity())) {
            mPopularityIcon.setVisibility(View.GONE);
            mPopularityHint.setText("您目前没有最受 \n 欢迎的活动要加油哦");
            mPopularityHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        } else
            mPopularityIcon.setVisibility(View.VISIBLE);
    }

    private void updateMembers() {
        // The first page and later pages use different endpoints. For example, the initial call
        // runs with mPage 1 and uses getUserLikesInfo, and a bottom click that raises mPage to 2
        // uses getSelfEventsByType instead.
        if (this.mPage == 1)
            UserRequest.getInstance().getUserLikesInfo(String.valueOf(mPage), new RequestManager.RequestListener<EventListExpand>() {

                @Override
                public void onRequest() {
                }

                @Override
                public void onSuccess(EventListExpand result, String msg, int code, Class<EventListExpand> clazz) {
                    mLoadProgressBar.setVisibility(View.GONE);
                    // A non-zero code hides the spinner but leaves the list, the statistics and
                    // the footer state unchanged.
                    if (result.getCode() == 0) {
                        // Clearing first makes a repeated page-1 load replace the rows instead of
                        // adding duplicates.
                        mEventList.clear();
                        // Only the first element of the data list is read; it holds both the
                        // joined events and the statistics.
                        EventExpand eventExpand = result.getData().get(0);
                        if (eventExpand == null || eventExpand.getJoins().isEmpty())
                            mEmptyView.setVisibility(View.VISIBLE);
                        else mEventList.addAll(eventExpand.getJoins());
                        if (eventExpand != null) updateEventsStatistical(eventExpand);
                        // Tells the list whether the footer should still offer more, using the
                        // server's hasMore flag.
                        mPullListView.onOperateComplete(result.isHasMore());
                        mAdapter.notifyDataSetChanged();
                    }

                }

                @Override
                public void onError(String error, String msg, int code) {
                    mLoadProgressBar.setVisibility(View.GONE);
                    // Undoes the increment from onBottomClick so the next click asks for the same
                    // page again. For example, if page 3 fails, mPage goes back to 2 and the next
                    // click requests 3 again.
                    if (mPage > 1) mPage--;
                    ToastUtils.showToast(mContext, error);
                }

            });
        else
            FriendRequest.getInstance().getSelfEventsByType(
                    "0", String.valueOf(mPage), true, new RequestManager.RequestListener<EventList>() {

                        @Override
                        public void onError(String error, String msg, int code) {
                            mLoadProgressBar.setVisibility(View.GONE);
                            if (mPage > 1) mPage--;
                            ToastUtils.showToast(mContext, error);
                        }

                        @Override
                        public void onRequest() {
                        }

                        @Override
                        public void onSuccess(EventList obj, String msg, int code, Class<EventList> cls) {
                            // Later pages are appended after the page-1 rows; nothing is cleared
                            // here.
                            mEventList.addAll(obj.getData());
                            mPullListView.onOperateComplete(obj.isHasMore());
                            mAdapter.notifyDataSetChanged();
                        }
                    }
            );
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        mToolbar = (Toolbar) findViewById(R.id.actionBar);
        // The back arrow in the toolbar just finishes the activity.
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setTitle("我的人气");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Runs after initViews, so mPullListView and every header field already exist here.
     */
    @Override
    protected void initEvents() {
        mAdapter = new EventAdapter(mContext);
        mPullListView.setAdapter(mAdapter);
        mPullListView.setOnBottomClickListener(new PullListView.OnBottomClickListener() {
            @Override
            public void onBottomClick(PullListView pullListView) {
                // The page is raised before the request starts; the error callbacks lower it
                // again.
                mPage++;
                updateMembers();
            }
        });
        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has a parallax header at index 0, so the adapter index is one less than
                // the list position. Any exception while the event is turned into JSON or the
                // activity is started is printed, and the click then does nothing.
                position = position - 1;
                try {
                    Intent intent = new Intent(mContext, EventSimpleInfoActivity.class);
                    intent.putExtra("event", Utils.json(mAdapter.getItem(position)));
                    SysApplication.startActivity(mContext, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Resets the three counters to "0" in the neutral colour until the first response calls
        // updateEventsStatistical.
        setTimelyPlay(mEventCountView, R.color.color_ac, "0");
        setTimelyPlay(mWeekendsView, R.color.color_ac, "0");
        setTimelyPlay(mPopularityView, R.color.color_ac, "0");

        // Each statistic block takes one third of the screen width along the bottom of the header.
        // The weekends block is placed left, popularity in the centre and the event count right,
        // whatever the parameter variable names say.
        RelativeLayout.LayoutParams eventCountParams = new RelativeLayout.LayoutParams(mScreenWidth/3, ViewGroup.LayoutParams.WRAP_CONTENT);
        eventCountParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        eventCountParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mWeekendsLayout.setLayoutParams(eventCountParams);

        RelativeLayout.LayoutParams popularityParams = new RelativeLayout.LayoutParams(mScreenWidth/3, ViewGroup.LayoutParams.WRAP_CONTENT);
        popularityParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        popularityParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mPopularityLayout.setLayoutParams(popularityParams);

        RelativeLayout.LayoutParams weekendsParams = new RelativeLayout.LayoutParams(mScreenWidth/3, ViewGroup.LayoutParams.WRAP_CONTENT);
        weekendsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        weekendsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mEventCountLayout.setLayoutParams(weekendsParams);

        // Starts the first load while mPage is still 1.
        updateMembers();

        // Registration is paired with the unregister in onDestroy; leaving out either one would
        // break delivery of onEventMainThread or keep the activity registered.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initViews() {
        // The content view must be set before findViewById, and the header is inflated separately
        // with no parent and added to the list below.
        setContentView(R.layout.activity_like_qcquisition);
        mPullListView = (PullListView) findViewById(R.id.list_view);
        mHeadView = LayoutInflater.from(mContext).inflate(R.layout.layout_like_count_header, null);
        mUserHeadView = (UserHeadView) mHeadView.findViewById(R.id.avatar);
        mUserName = (TextView) mHeadView.findViewById(R.id.name);
        mLikeCountView = (TextView) mHeadView.findViewById(R.id.like_count);
        mEventCountView = (TextView) mHeadView.findViewById(R.id.events);
        mWeekendsView = (TextView) mHeadView.findViewById(R.id.weekends);
        mPopularityView = (TextView) mHeadView.findViewById(R.id.popularity);

        mEventCountLayout = (LinearLayout) mHeadView.findViewById(R.id.events_layout);
        mWeekendsLayout = (LinearLayout) mHeadView.findViewById(R.id.weekends_layout);
        mPopularityLayout = (LinearLayout) mHeadView.findViewById(R.id.popularity_layout);
        mLoadProgressBar = (ProgressWheel) mHeadView.findViewById(R.id.load_progressBar);
        mEmptyView = (LinearLayout) mHeadView.findViewById(android.R.id.empty);
        mPopularityIcon = (ImageView) mHeadView.findViewById(R.id.popularity_icon);
        mPopularityHint = (TextView) mHeadView.findViewById(R.id.popularity_hint);

        // ONLY_FOOTER restricts paging to the bottom footer, whose clicks call onBottomClick.
        mPullListView.setMode(PullListView.Mode.ONLY_FOOTER);
        mPullListView.addParallaxedHeaderView(mHeadView);
        loadHeadData();
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        initViews();
        initActionBar();
        initEvents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * EventBus calls this on the main thread for each posted MessageEvent, and every call logs the
     * event's type and info.
     */
    public void onEventMainThread(MessageEvent messageEvent) {
        Logger.logError("EventSimpleInfo  MessageEvent  " + messageEvent.getEventType() + "   " + messageEvent.getInfo());
        if ("android.intent.action.UPDATE_EVENT_PAIRED_ACTION".equals(messageEvent.getEventType())) {

        } else if ("android.intent.action.QUIT_EVENT_PAIRED_BY_MYSELF_ACTION".equals(messageEvent.getEventType())) {

        } else if ("android.intent.action.UPDATE_EVENT_JOIN_STATE_ACTION".equals(messageEvent.getEventType())) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inner class so it can read mEventList directly; getCount reports its size, which is 0 when
     * empty.
     */
    public class EventAdapter extends BaseAdapter {

        private Context context;

        public EventAdapter(Context mContext) {
            context = mContext;
        }

        @Override
        public int getCount() {
            return mEventList.isEmpty() ? 0 : mEventList.size();
        }

        @Override
        public Event getItem(int position) {
            // Returns null instead of throwing for an index past the end of the list.
            return position >= mEventList.size() ? null : mEventList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder = null;
            // Rows are recycled: a new row is inflated and its ViewHolder stored as the tag only
            // when convertView is null, and later calls reuse that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_event_like_info, null);
                mHolder = new ViewHolder();
                mHolder.name = (TextView) convertView.findViewById(R.id.name);
                mHolder.time = (TextView) convertView.findViewById(R.id.join_time);
                mHolder.count = (TextView) convertView.findViewById(R.id.count);
                convertView.setTag(mHolder);
            } else mHolder = (ViewHolder) convertView.getTag();

            try {
                mHolder.name.setText(mEventList.get(position).getTitle());
                // joinTime is a numeric string parsed into a long and formatted to minute
                // precision; a value that isn't a number is caught so the row view is still
                // returned.
                mHolder.time.setText("参加时间: " + DateUtils2.formatTime(Long.parseLong(mEventList.get(position).getJoinTime()),
                        "yyyy-MM-dd HH:mm"));
                mHolder.count.setText(mEventList.get(position).getGotLikes());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        private class ViewHolder {
            private TextView name, time, count;
        }
    }

}
