/*
 * Drives the channel-follow step of a level-up task, where the user follows three channels from a
 * paged list before going on. On start it parses the level passed in the intent, shows its task
 * description in a text view and a dialog, and loads page one of channels after a short delay. A
 * follow tap changes the channel's role at once, sends a follow or unfollow request and rolls the
 * role back on failure. The third successful follow fetches the user's new level, marks the menu
 * action selected and opens ObtainScoreActivity. The menu action then finishes the screen, opens
 * LevelUpPraiseDisposeActivity, or shows a toast that the follows are not done.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.pair.Channel;
import com.dalvinix.core.model.pair.ChannelList;
import com.dalvinix.core.model.pair.UserLevel;
import com.dalvinix.core.model.pair.UserLevelList;
import com.dalvinix.core.utils.Api;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.request.api.ChannelRequest;
import com.dalvinix.pair.request.api.UserRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.ActionItemBadge;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;
import com.dalvinix.pair.util.NetworkUtil;
import com.dalvinix.pair.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class LevelUpFollowDisposeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    @InjectView(R.id.actionBar)
    Toolbar toolbar;
    @InjectView(R.id.level_des)
    TextView levelDes;
    @InjectView(R.id.list_view)
    PullListView listView;
    @InjectView(R.id.refresh_layout)
    VerticalSwipeRefreshLayout refreshLayout;
    /**
     * Shared by the adapter and the paging code. Page 1 replaces its contents and later pages
     * append to it.
     */
    protected List<Channel> mChannelsList = new ArrayList<>();
    /**
     * mLevel comes from the intent extra, and without a non-null level the screen backs out.
     * mUserLevel stays null until updateLevel succeeds.
     */
    private UserLevel mLevel, mUserLevel;
    private MenuItem mNextLevelMenu;
    private ListAdapter mListAdapter;
    /**
     * mPage is the last page requested and is reset to 1 on refresh. mFollowCount counts follows
     * that succeeded on this screen and never goes below zero.
     */
    private int mPage, mFollowCount;
    private ItemClickListener mItemListener;

    /**
     * The caller picks the direction from the channel's current role. The role is set before the
     * request is sent and reverted on an error or a nonzero code, so once a response arrives the
     * row matches the result.
     */
    private void doFollow(final Channel channel, final boolean follow) {
        ChannelRequest.getInstance().runChannelTask(follow ? Api.followChannel : Api.unFollowChannel, channel.getChannelId(), "1",
                new RequestManager.RequestListener<JSONData>() {
                    @Override
                    public void onError(String errorMessage, String errorCode, int position) {
                        refreshFollowState(channel, !follow);
                    }

                    @Override
                    public void onRequest() {
                        // show the new state right away; reverted on failure
                        refreshFollowState(channel, follow);
                    }

                    @Override
                    public void onSuccess(JSONData object, String message, int position, Class c) {
                        if (object.getCode() != 0) {
                            refreshFollowState(channel, !follow);
                            ToastUtils.showToast(mContext, object.getMessage());
                        } else {
                            if (follow) {
                                mFollowCount++;
                                // Fires only when the count reaches exactly three. With follows A,
                                // B and C the third success calls updateLevel and a fourth does
                                // not, but unfollowing one (back to 2) and following again reaches
                                // 3 and calls it again.
                                if (mFollowCount == 3) {
                                    updateLevel();
                                }
                            } else {
                                if (mFollowCount > 0) {
                                    mFollowCount--;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Ends both the list's load-more state and the swipe spinner. An exception from either is
     * printed, not thrown.
     */
    private void onOperateComplete(boolean hasMore) {
        try {
            listView.onOperateComplete(hasMore);
            refreshLayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshFollowState(Channel channel, boolean follow) {
        // A non-null role marks the channel as followed. The adapter and the follow click both
        // read an empty role as not followed.
        channel.setRole(follow ? "member" : null);
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Loads page mPage, which the caller sets first; onRefresh sets 1, so the list is cleared on
     * success. On failure or with no network, a page above 1 is stepped back so the next load asks
     * for it again. For example, a failed page 3 leaves mPage at 2.
     */
    private void updateChannel() {
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            RequestMap mRequestMap = new RequestMap();
            mRequestMap.put("get", "newerTask");
            mRequestMap.put("p", String.valueOf(mPage));
            ChannelRequest.getInstance().getChannels(mRequestMap, new RequestManager.RequestListener<ChannelList>() {

                @Override
                public void onError(String errorMessage, String errorCode, int position) {
                    ToastUtils.showToast(errorMessage);
                    onOperateComplete(false);
                    if (mPage > 1) {
                        mPage--;
                    }
                }

                @Override
                public void onRequest() {
                }

                @Override
                public void onSuccess(ChannelList object, String message, int position, Class c) {
                    // A nonzero code leaves the list untouched but still ends the loading state,
                    // using the response's hasMore flag.
                    if (object.getCode() == 0) {
                        if (mPage == 1) {
                            mChannelsList.clear();
                        }
                        mChannelsList.addAll(object.getData());
                        mListAdapter.notifyDataSetChanged();
                    }
                    onOperateComplete(object.isHasMore());
                }
            });
        } else {
            ToastUtils.showToast(mContext, "未连接网络");
            onOperateComplete(false);
            if (mPage > 1) {
                mPage--;
            }
        }
    }

    /**
     * Runs after the third follow. If the new level's task flag is off, the badge text changes;
     * either way the menu action is marked selected, which onOptionsItemSelected checks before
     * moving on. The score screen gets the got value from the intent's level, not the new one. Any
     * exception here is printed and the remaining steps are skipped.
     */
    private void updateLevel() {
        UserRequest.getInstance().getUserLevel(new RequestManager.RequestListener<UserLevelList>() {

            @Override
            public void onError(String errorMessage, String errorCode, int position) {
                ToastUtils.showToast(errorMessage);
            }

            @Override
            public void onRequest() {
            }

            @Override
            public void onSuccess(UserLevelList object, String message, int position, Class c) {
                try {
                    mUserLevel = object.get(0);
                    if (!mUserLevel.getLevel().isDoTask()) {
                        TextView badgeText = (TextView) mNextLevelMenu.getActionView().findViewById(R.id.menu_badge_text);
                        badgeText.setText("升级完成");
                    }
                    if (null != mNextLevelMenu.getActionView()) {
                        mNextLevelMenu.getActionView().setSelected(true);
                    }
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("got", mLevel.getTask().getUserSave().getGot());
                    SysApplication.startActivity(mContext, ObtainScoreActivity.class, mBundle);
                    AppCache.instance().setUserLevel(mUserLevel.getLevel());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setTitle("关注");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initEvents() {
        mListAdapter = new ListAdapter(mContext);
        listView.setMode(PullListView.Mode.ONLY_FOOTER);
        listView.setAdapter(mListAdapter);
        listView.setOnBottomClickListener(new PullListView.OnBottomClickListener() {
            @Override
            public void onBottomClick(PullListView pullListView) {
                mPage++;
                updateChannel();
            }
        });
        refreshLayout.setOnRefreshListener(this);
        // setRefreshing(true) alone does not call the listener, so the spinner is shown and
        // onRefresh is called directly.
        refreshLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        }, 500);
        mItemListener = new ItemClickListener() {

            @Override
            public void followClick(Channel channel, int position) {
                // An empty role means not followed, so the tap follows; a non-empty role
                // unfollows.
                doFollow(channel, ToolUtils.isEmpty((CharSequence) channel.getRole()));
            }

            @Override
            public void itemClick(Channel channel, int position) {
                Bundle mBundle = new Bundle();
                // The tapped channel is passed to ChannelActivity as JSON under the channel key.
                mBundle.putString("channel", Utils.json(mListAdapter.getItem(position)));
                SysApplication.startActivity(mContext, ChannelActivity.class, mBundle);
            }
        };
    }

    @Override
    protected void initViews() {
        // Parsing or display failures are only printed. The null check after them backs out of the
        // screen when no usable level was parsed.
        if (null != getIntent()) {
            try {
                mLevel = Utils.parse(getIntent().getStringExtra("level"), UserLevel.class);
                levelDes.setText(mLevel.getTask().getFollowChannel().getDes());
                DialogWrapper mDialog = new DialogWrapper(mContext);
                mDialog.title("提醒").message(mLevel.getTask().getFollowChannel().getDes()).positiveText("知道了").show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mLevel == null || mLevel.getLevel() == null) {
                onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_levelup_follow_dispose);
        ButterKnife.inject(this);
        initViews();
        initActionBar();
        initEvents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds one always-shown text badge naming the next level; for example, level 2 gives LV3.
        // This needs mLevel's level to be non-null.
        new ActionItemBadge.Add().act(this).menu(menu).title("")
                .itemDetails(0, 1, 1)
                .showAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                .build(ActionItemBadge.BadgeStyle.TEXT, String.format("升级到LV%d", mLevel.getLevel().getLevel() + 1));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After updateLevel has reported the task flag off, a tap finishes the screen. Otherwise a
        // selected action, meaning three follows are done, opens the praise step with the same
        // level JSON. If three follows succeeded but the level was not fetched, it is requested
        // again, and anything else only shows a toast.
        if (null != mUserLevel && !mUserLevel.getLevel().isDoTask()) {
            ToastUtils.showToast("完成升级");
            onBackPressed();
        } else {
            if (mNextLevelMenu.getActionView().isSelected()) {
                Bundle mBundle = new Bundle();
                mBundle.putString("level", Utils.json(mLevel));
                SysApplication.startActivity(mContext, LevelUpPraiseDisposeActivity.class, true, mBundle, null);
            } else if (mFollowCount >= 3) {
                updateLevel();
            } else {
                ToastUtils.showToast(mContext, "还没有完成三个主题的关注");
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // mNextLevelMenu is first assigned here and later used by updateLevel and
        // onOptionsItemSelected. Each time the menu is prepared the selected state is set again
        // from whether updateLevel has fetched the level.
        mNextLevelMenu = menu.getItem(0);
        mNextLevelMenu.getActionView().setSelected(mUserLevel != null);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts at page 1, so updateChannel replaces the list instead of
        // appending.
        mPage = 1;
        updateChannel();
    }

    public interface ItemClickListener {
        void followClick(Channel channel, int position);

        void itemClick(Channel channel, int position);
    }

    /**
     * Reads mChannelsList directly, so notifyDataSetChanged must follow any change to that list.
     */
    public class ListAdapter extends BaseAdapter {
        protected LayoutInflater mInflater;

        public ListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mChannelsList.size();
        }

        @Override
        public Channel getItem(int position) {
            return mChannelsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row returns id 0, so rows are not told apart by id.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are reused through convertView with the holder kept in its tag. Every field is
            // bound again below, so a reused row keeps none of its old values.
            ViewHolder holder = null;
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.item_level_follow_channel, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Channel channel = getItem(position);
            holder.channelTitle.setText(channel.getSubject());
            try {
                holder.channelIcon.setImageURI(Uri.parse(channel.getIcon()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Uses the same empty-role test as followClick, so the button image matches what a tap
            // will do.
            if (ToolUtils.isEmpty((CharSequence) channel.getRole())) {
                holder.channelFollow.setBackgroundResource(R.drawable.btn_recommend_channel_follow);
            } else {
                holder.channelFollow.setBackgroundResource(R.drawable.btn_recommend_channel_unfollow);
            }
            // Listeners are set again on each bind, so a reused row reports its current channel
            // and position.
            holder.followLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mItemListener != null) {
                        mItemListener.followClick(channel, position);
                    }
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mItemListener != null) {
                        mItemListener.itemClick(channel, position);
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            @InjectView(R.id.channel_icon)
            SimpleDraweeView channelIcon;
            @InjectView(R.id.channel_title)
            TextView channelTitle;
            @InjectView(R.id.channel_follow)
            ImageView channelFollow;
            @InjectView(R.id.channel_follow_layout)
            FrameLayout followLayout;

            ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }
    }
}
