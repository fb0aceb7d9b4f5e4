/*
 * Shows a list of recommended users, all preselected for following, and lets the user toggle each
 * one before confirming from the action bar. onCreate binds the views and then runs setup, which
 * schedules the first load. A refresh resets the page to 1, fetches the recommendations, replaces
 * the shared user list and marks every user as followed. The adapter renders rows straight from
 * that list, and row clicks go through mItemListener, which flips each user's follow flag. On
 * confirm, doFollow sends all flagged uids in one request; on success it broadcasts a
 * follow-update event and closes the screen.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.http.RequestManager;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.common.UserList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.model.PhotoType;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.request.api.MomentRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.dialog.WaitingDialog;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.avatar.UserHeadView;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;
import com.dalvinix.pair.util.NetworkUtil;
import com.dalvinix.pair.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FollowRecommendActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    @InjectView(R.id.refresh_layout)
    VerticalSwipeRefreshLayout refreshLayout;

    /**
     * Current page. onRefresh sets it to 1, and every failure path lowers it by one only while it
     * is above 1, so it never drops below 1. Page 1 means a successful load replaces the list
     * instead of appending to it.
     */
    private int mPage;
    @InjectView(R.id.list_view)
    PullListView listView;
    private ListAdapter mListAdapter;
    /**
     * Backing list shared by the adapter, whose getCount and getItem read it directly, and by
     * doFollow. Each User's momentFollow flag holds that row's selection state.
     */
    private List<User> mUserList = new ArrayList<User>();

    @InjectView(R.id.actionBar)
    Toolbar toolbar;

    /**
     * Assigned in initEvents. The adapter checks it for null, so a click before then does nothing.
     */
    private ItemClickListener mItemListener;
    /**
     * Attached to the custom confirm label built in onCreateOptionsMenu.
     */
    private View.OnClickListener mMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doFollow();

        }
    };

    // Follows all selected recommended users in a single request
    private void doFollow() {
        // Joins the uids of flagged users with commas; the length check adds a separator only
        // between entries. For example, uids 5 (flagged), 7 (not) and 9 (flagged) give "5,9". If
        // no user is flagged, the request still goes out with an empty string.
        StringBuffer sb = new StringBuffer();
        for (User user : mUserList) {
            if (!user.isMomentFollow()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(user.getUid());
        }
        // onRequest shows the waiting dialog, and both onError and onSuccess dismiss it.
        MomentRequest.getInstance().followUsersMoment(sb.toString(), new RequestManager.RequestListener<JSONData>() {
            @Override
            public void onError(String s, String s2, int httpStatusCode) {
                ToastUtils.showToast(mContext, s);
                WaitingDialog.dismissWaitingDialog();
            }

            @Override
            public void onRequest() {
                WaitingDialog.showWaitingDialog(mContext);
            }

            @Override
            public void onSuccess(JSONData jsonData, String s, int httpStatusCode, Class jsonDataClass) {
                WaitingDialog.dismissWaitingDialog();
                // Code 0 counts as success: the event lets subscribers refresh their follow state
                // before this screen closes. Any other code shows a toast and keeps the screen
                // open, so the user can confirm again.
                if (jsonData.getCode() == 0) {
                    EventBus.getDefault().post(new MessageEvent("android.intent.action.USER_FOLLOW_UPDATE_ACTION"));
                    FollowRecommendActivity.this.finish();
                } else {
                    ToastUtils.showToast(mContext, "关注失败");
                }
            }
        });

    }

    /**
     * Stops the list's footer loading and the refresh spinner; hasMore tells the list whether more
     * rows can be loaded. An exception from either call is printed and swallowed, so if the first
     * call throws, the spinner is not stopped.
     */
    private void onOperateComplete(boolean hasMore) {
        try {
            listView.onOperateComplete(hasMore);
            refreshLayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no network it shows a toast and ends the refresh at once, without a request. Every
     * failure branch here rolls mPage back the same way.
     */
    private void updateChannel() {
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            MomentRequest.getInstance().getMasterRecommend(new RequestManager.RequestListener<UserList>() {


                @Override
                public void onError(String s, String s2, int httpStatusCode) {
                    ToastUtils.showToast(s);
                    onOperateComplete(false);
                    if (mPage > 1) {
                        mPage--;
                    }
                }

                @Override
                public void onRequest() {

                }

                @Override
                public void onSuccess(UserList jsonData, String s, int httpStatusCode, Class jsonDataClass) {
                    if (jsonData.getCode() == 0) {
                        // Page 1 clears the old rows first; any later page appends to them.
                        if (mPage == 1) {
                            mUserList.clear();
                        }
                        mUserList.addAll(jsonData.getData());
                        // Marks every user in the whole list as followed, not only the new rows,
                        // so a successful load undoes any earlier deselection.
                        for (User user : mUserList) {
                            user.setMomentFollow(true);
                        }
                        mListAdapter.notifyDataSetChanged();
                    } else {
                        if (mPage > 1) {
                            mPage--;
                        }
                    }
                    // Runs for both success and error codes, so the spinner always stops once a
                    // response arrives.
                    onOperateComplete(jsonData.isHasMore());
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

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // The back arrow goes through onBackPressed, so it shows the same confirmation dialog as
        // the hardware back key.
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setTitle("吃货达人");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initEvents() {
        // Runs after ButterKnife.inject in onCreate, because it uses the injected listView and
        // refreshLayout.
        mListAdapter = new ListAdapter(mContext);
        listView.setMode(PullListView.Mode.ONLY_FOOTER);
        listView.setAdapter(mListAdapter);

        refreshLayout.setOnRefreshListener(this);

        // Starts the first load 500 ms after setup. It turns the spinner on and calls onRefresh
        // directly, so the load does not depend on a user pull.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        }, 500);

        mItemListener = new ItemClickListener() {
            @Override
            public void followClick(User user, View followView, int position) {
                // Flips the flag and swaps the icon on the clicked row's view without notifying
                // the adapter. getView chooses the same two drawables from the flag, so a redrawn
                // or recycled row still matches.
                user.setMomentFollow(!user.isMomentFollow());
                if (user.isMomentFollow()) {
                    followView.setBackgroundResource(R.drawable.ic_channel_follow_menu_normal);
                } else {
                    followView.setBackgroundResource(R.drawable.ic_channel_recommend_unfollow);
                }
            }

            @Override
            public void itemClick(User user, int position) {
                Bundle bundle = new Bundle();
                // Sends the row's user as JSON under the key "user". It is looked up by position
                // in the same list the row was bound from.
                bundle.putString("user", Utils.json(mListAdapter.getItem(position)));
                SysApplication.startActivity(mContext, UserInfoActivity.class, bundle);
            }
        };
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onBackPressed() {
        // The dialog appears on every back press, whatever is selected. Only onPositive is
        // overridden, so the positive button finishes the activity and the negative one just
        // closes the dialog.
        new DialogWrapper(mContext).title(R.string.prompt).message("还没有关注达人，确定要返回吗？").positiveText(getString(R.string.ok)).negativeText(getString(R.string.cancel)).callback(new DialogWrapper.ButtonCallback() {
            @Override
            public void onPositive() {
                finish();
            }

        }).show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the layout must be set and the fields injected before initActionBar
        // and initEvents use toolbar, listView and refreshLayout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_recommend_layout);
        ButterKnife.inject(this);
        initViews();
        initActionBar();
        initEvents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item gets a custom action view, a label inside a RelativeLayout, so taps reach
        // mMenuClickListener rather than onOptionsItemSelected. The label is 62 by 28 dp with an 8
        // dp right margin, each converted to pixels by ToolUtils.dpToPx.
        MenuItem menuItem = menu.add(Menu.NONE, 0, 1, "确定");
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        RelativeLayout rl = new RelativeLayout(mContext);

        TextView actionSend = new TextView(mContext);
        actionSend.setText("确定");
        actionSend.setTextColor(mContext.getResources().getColor(R.color.default_color));
        actionSend.setGravity(Gravity.CENTER);
        actionSend.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        actionSend.setBackgroundResource(R.drawable.img_link_choose_btn_bg);
        actionSend.setOnClickListener(mMenuClickListener);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ToolUtils.dpToPx(mContext, 62), ToolUtils.dpToPx(mContext, 28));
        layoutParams.rightMargin = ToolUtils.dpToPx(mContext, 8);
        rl.addView(actionSend, layoutParams);
        menuItem.setActionView(rl);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onRefresh() {
        // Every refresh starts over at page 1, so the next successful load replaces the list.
        mPage = 1;
        updateChannel();
    }

    public static interface ItemClickListener {
        public void followClick(User user, View followView, int position);

        public void itemClick(User user, int position);
    }

    /**
     * An inner class, so it reads the activity's mUserList and mItemListener directly; it holds no
     * data of its own.
     */
    public class ListAdapter extends BaseAdapter {
        protected LayoutInflater mInflater;

        public ListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mUserList.size();
        }

        @Override
        public User getItem(int position) {
            return mUserList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a row only when no recycled view is given and keeps its holder in the
            // view's tag. A reused view gets its holder back from the tag instead of looking up
            // its views again.
            ListAdapter.ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_follow_recommend_layout, parent, false);
                viewHolder = new ListAdapter.ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ListAdapter.ViewHolder) convertView.getTag();
            }

            // user, position and holder are captured as finals for each bind. The listeners are
            // replaced on every bind, so a recycled row always reports its current user.
            final User user = getItem(position);
            viewHolder.nameView.setText(user.getName());
            viewHolder.headView.show(user, PhotoType.Type.SMALL);
            if (user.isMomentFollow()) {
                viewHolder.followView.setBackgroundResource(R.drawable.ic_channel_follow_menu_normal);
            } else {
                viewHolder.followView.setBackgroundResource(R.drawable.ic_channel_recommend_unfollow);
            }
            final ViewHolder holder = viewHolder;
            viewHolder.followLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemListener != null) {
                        mItemListener.followClick(user, holder.followView, position);
                    }
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemListener != null) {
                        mItemListener.itemClick(user, position);
                    }
                }
            });
            return convertView;
        }

        /**
         * Its fields are filled by ButterKnife.inject from the row view passed to the constructor.
         */
        class ViewHolder {
            @InjectView(R.id.userHead)
            UserHeadView headView;

            @InjectView(R.id.nameView)
            TextView nameView;

            @InjectView(R.id.followView)
            View followView;

            @InjectView(R.id.followLayout)
            FrameLayout followLayout;

            ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }
    }
}
