/*
 * Shows a paged list of users (friends, fans or follows, picked by the intent's type extra) for
 * the user whose uid the intent carries. initViews sets up the list and asks for page 1. loadData
 * shows cached rows for one's own list at once and sends the matching request. All three requests
 * report to the one shared mRequestListener, which replaces the list on page 1 and appends on
 * later pages. A tap on the footer raises mPage and calls loadData, and a failed next page steps
 * mPage back. On the friends list a row can be swiped away, which collapses it with an animation
 * and asks the server to end the friendship.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.common.UserList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.util.DateUtils2;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.util.NetworkUtil;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.model.UserType;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.request.api.FriendRequest;
import com.dalvinix.pair.request.api.MomentRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;
import com.dalvinix.pair.ui.views.swipe.SwipeMenu;
import com.dalvinix.pair.ui.views.swipe.SwipeMenuCreator;
import com.dalvinix.pair.ui.views.swipe.SwipeMenuItem;
import com.dalvinix.pair.ui.views.swipe.SwipeMenuListView;
import com.dalvinix.pair.ui.views.widget.materialswipeprogressbar.CircleProgressBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SelfFriendListActivity extends BaseActivity {

    /**
     * Uid whose list is shown, read from the intent's "uid" extra and sent with fan and follow
     * requests.
     */
    private String mUid;
    /**
     * True when mUid equals the logged-in user's uid. Only then are lists read from and written to
     * the local cache, and fan and follow titles use the first-person form.
     */
    private boolean mSelf;

    private SwipeMenuListView mFriendListView;
    private ClickFooterView mClickFooterView;
    private UserAdapter mUserAdapter;
    /**
     * Backing list for UserAdapter, shared by the cache load, the request listener and the delete
     * animation. A page-1 reply clears it, and later pages append to it.
     */
    private List<User> mUserData = new ArrayList<User>();

    /**
     * Page last requested, counted from 1. It starts at 0, and initViews raises it to 1 before the
     * first load.
     */
    private int mPage;
    /**
     * List kind shown. It decides the request, the cache slot, the title, the empty-state text and
     * whether rows can be swiped to delete.
     */
    private Type mType;
    private View mNomoreView;
    private TextView mNomoreTitle;
    private CircleProgressBar mProgressBar;

    /**
     * Maps the integer "type" intent extra to a list kind: 1 friends, 2 fans, 3 follows.
     */
    public enum Type {
        FRIEND(1), FANS(2), FOLLOW(3);

        public int getType() {return type;}

        private int type;

        Type(int type) {
            this.type = type;
        }

        /**
         * Linear search of the constants by code. It returns null for a code none of them has,
         * e.g. 4.
         */
        public static Type valuesOf(int type) {
            for (Type q : values()) {
                if (type == q.getType()) {
                    return q;
                }
            }
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUid = getIntent().getStringExtra("uid");
        // The logged-in user's uid is compared with equals, so a missing "uid" extra just makes
        // mSelf false.
        mSelf = AppCache.instance().getCurUser().getUid().equals(mUid);
        // A missing "type" extra defaults to FRIEND.
        mType = Type.valuesOf(getIntent().getIntExtra("type", Type.FRIEND.getType()));

        // initViews must run first: it sets the content view that the other two look views up in,
        // and it sends the first page request.
        initViews();
        initEvents();
        initActionBar();

    }

    @Override
    protected void initActionBar() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.actionBar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // Besides setting the title, the FOLLOW and FRIEND cases send another request for the
        // current page, which is 1 by now. A page-1 reply clears mUserData before adding, so this
        // reply replaces the list rather than doubling it. FANS relies on the request from
        // initViews alone.
        switch (mType) {
            case FANS:
                toolbar.setTitle(mSelf ? "我的粉丝" : "Ta的粉丝");
                break;
            case FOLLOW:
                toolbar.setTitle(mSelf ? "我的关注" : "Ta的关注");
                getFollows();
                break;
            case FRIEND:
                // Unlike the other two titles, the friend title does not depend on mSelf.
                toolbar.setTitle("我的好友");
                getFriends();
                break;
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Only the friend list gets the help menu, whose item opens a prompt dialog.
        if (mType == Type.FRIEND) {
            toolbar.inflateMenu(R.menu.friend_help_menu);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (menuItem.getItemId() == R.id.action_help) {
                        new DialogWrapper(mContext)
                                .title(R.string.prompt)
                                .message("好友不可手动添加，相互关注或者在卡片页面相互喜欢会自动成为好友")
                                .positiveText(android.R.string.ok)
                                .show();
                    }
                    return false;
                }
            });
        }
    }

    @Override
    protected void initEvents() {
        mClickFooterView.setOnClickMoreListener(new OnClickMoreListener() {
            @Override
            public void onClick() {
                // The page is advanced before the request, and a failed load steps it back.
                mPage++;
                loadData();
            }
        });
        // Only friend rows get a swipe menu, holding one delete item; the other list kinds get an
        // empty menu.
        mFriendListView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu swipemenu) {
                if (mType == Type.FRIEND) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
                    deleteItem.setBackground(new ColorDrawable(Color.parseColor("#f75549")));
                    deleteItem.setTitle("delete");
                    deleteItem.setWidth(ToolUtils.dpToPx(mContext, 90));
                    deleteItem.setIcon(R.drawable.btn_item_delete_swip_bg);
                    swipemenu.addMenuItem(deleteItem);
                }
            }
        });
        mFriendListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int pos, SwipeMenu swipemenu, int index) {
                // Index 0 is the delete item, the only item the creator adds.
                switch (index) {
                    case 0:
                        new DialogWrapper(mContext)
                                .title(R.string.prompt)
                                .message("你确定要解除和Ta的好友关系吗？")
                                .positiveText(android.R.string.ok)
                                .negativeText(android.R.string.cancel)
                                .callback(new DialogWrapper.ButtonCallback() {
                                    @Override
                                    public void onPositive() {
                                        // The network is checked before anything is removed, so
                                        // when offline the row stays and only a toast is shown.
                                        if (NetworkUtil.isNetworkAvailable(mContext)) {
                                            final User user = mUserAdapter.getItem(pos);
                                            // The row is removed from mUserData when the collapse
                                            // animation ends, not when the server answers.
                                            // A failed cancelFriend reloads the first page from
                                            // the server.
                                            deleteItemAnim(mFriendListView.getPositionView(), user);
                                            cancelFriend(user);
                                        } else {
                                            ToastUtils.showToast(mContext, "网络未连接，删除失败");
                                        }
                                    }
                                })
                                .show();
                        break;
                }
                return true;
            }
        });
        // Opens the tapped user's profile and passes the user as JSON under the "user" extra.
        mFriendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                User user = mUserAdapter.getItem(pos);
                Intent intent = new Intent(mContext, UserInfoActivity.class);
                intent.putExtra("user", Utils.json(user));
                startActivity(intent);
            }
        });
        // Paired with the unregister in onDestroy; while registered, events arrive in
        // onEventMainThread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_self_friend_list);
        mNomoreView = findViewById(R.id.nomoreLayout);
        mNomoreTitle = (TextView) findViewById(R.id.title);
        mProgressBar = (CircleProgressBar) findViewById(R.id.progressBar);

        mFriendListView = (SwipeMenuListView)findViewById(R.id.friend_list);
        mUserAdapter = new UserAdapter(mContext);
        mClickFooterView = new ClickFooterView(mContext);
        // The footer is added before setAdapter, which older ListView versions require for a
        // footer to appear.
        mFriendListView.addFooterView(mClickFooterView);
        mFriendListView.setAdapter(mUserAdapter);

        // The footer starts collapsed; onLoadComplete opens it once a reply says more pages exist.
        mClickFooterView.setFooterVisible(false);
        // mUserData is still empty here, so the spinner shows until the first successful reply
        // hides it.
        mProgressBar.setVisibility(mUserData.size() > 0 ? View.GONE : View.VISIBLE);

        // Moves mPage from 0 to 1, so loadData fetches the first page and shows cached rows.
        mPage++;
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Asks the server to end the friendship. The row is already being removed locally, so only a
     * failure needs handling, and a reply with a non-zero code counts as a failure.
     */
    private void cancelFriend(final User user) {
        FriendRequest.getInstance().cancelFriends(user.getUid(), new RequestManager.RequestListener<JSONData>() {
            @Override
            public void onRequest() {

            }

            @Override
            public void onSuccess(JSONData jsonData, String s, int i, Class<JSONData> aClass) {
                if (jsonData.getCode() != 0) {
                    onCancelFriendFailed();
                }
            }

            @Override
            public void onError(String s, String s1, int i) {
                onCancelFriendFailed();
            }

        });
    }

    /**
     * Undoes the local delete by fetching page 1 again. That reply clears mUserData and rebuilds
     * it from the server, which brings back the removed row.
     */
    private void onCancelFriendFailed() {
        ToastUtils.showToast(mContext, "删除失败");
        mPage = 1;
        getFriends();
    }

    /**
     * EventBus calls this on the main thread for each posted MessageEvent while the activity is
     * registered. Only a follows list reacts, and only to the follow-update event, by reloading
     * from page 1.
     */
    public void onEventMainThread(MessageEvent data) {
        Logger.log(data.getEventType());
        if (mType == Type.FOLLOW && "android.intent.action.USER_FOLLOW_UPDATE_ACTION".equals(data.getEventType())) {
            mPage = 1;
            getFollows();
        }
    }

    /**
     * Collapses the swiped row from its height to 0 over 500 ms, then drops deletedUser from
     * mUserData. With no row view, the adapter is only refreshed and the user stays in the list.
     */
    private void deleteItemAnim(final View deletedView, final User deletedUser) {// 添加动画效果

        if (deletedView == null) {
            mUserAdapter.notifyDataSetChanged();
            return;
        }

        final View view = deletedView;// 得到listview中被点击的view对象

        final ViewGroup.LayoutParams lp = view.getLayoutParams();

        final int originHeight = view.getHeight();// 得到该view最初的高

        ValueAnimator animator = ValueAnimator.ofInt(originHeight, 0).setDuration(500);// 高度值的变化
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // remove(Object) drops the first element equal to deletedUser, so the removal does
                // not depend on the row keeping its position during the animation.
                mUserData.remove(deletedUser);
                mUserAdapter.notifyDataSetChanged();
                // 恢复该view原来的高度
                view.post(new Runnable() {

                    @Override
                    public void run() {
                        // The list reuses row views, so without this the collapsed view would
                        // later show another user at zero height.
                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                        layoutParams.height = originHeight;
                        view.setLayoutParams(layoutParams);
                        mUserAdapter.notifyDataSetChanged();

                        // Shows the empty-state view if this was the last row.
                        updateView();
                    }
                });

            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator arg0) {
                // 不断获取当前值，使高度不断变化
                int currentHeight = (Integer) arg0.getAnimatedValue();
                // lp is the row's own LayoutParams object, so each frame writes the new height
                // into it and reapplies it, shrinking the row from originHeight down to 0.
                lp.height = currentHeight;

                view.setLayoutParams(lp);

            }
        });
    }

    /**
     * Requests page mPage for the current kind. On page 1 of one's own list it first appends the
     * rows cached from the last page-1 reply, so something shows before the server answers. The
     * adapter is refreshed at the end so those rows appear.
     */
    private void loadData() {
        switch (mType) {
            case FRIEND:
                if (mSelf && mPage == 1) {
                    // Cached rows are shown at once for page 1 only. The page 1 response clears
                    // them, so they last only until the server replies.
                    mUserData.addAll(ObjectDBOperator.getInstance().getUserList(UserType.FRIEND));
                }
                getFriends();
                break;
            case FANS:
                if (mSelf && mPage == 1) {
                    mUserData.addAll(ObjectDBOperator.getInstance().getUserList(UserType.FANS));
                }
                getFans();
                break;
            case FOLLOW:
                if (mSelf && mPage == 1) {
                    mUserData.addAll(ObjectDBOperator.getInstance().getUserList(UserType.FOLLOW));
                }
                getFollows();
                break;
        }

        mUserAdapter.notifyDataSetChanged();
    }

    /**
     * Swaps the list for the empty-state view with a kind-specific title when mUserData is empty,
     * and back again otherwise. It runs after every reply and after a deleted row collapses.
     */
    private void updateView() {
        if (mUserData.size() == 0) {
            mFriendListView.setVisibility(View.GONE);
            mNomoreView.setVisibility(View.VISIBLE);
            switch (mType) {
                case FRIEND:
                    mNomoreTitle.setText("换个靓照，多滑卡片\n好友一定会有的");
                    break;
                case FANS:
                    mNomoreTitle.setText("暂时没有数据 :)");
                    break;
                case FOLLOW:
                    mNomoreTitle.setText("暂时没有数据 :)");
                    break;
            }
        } else {
            mFriendListView.setVisibility(View.VISIBLE);
            mNomoreView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends only the page number; unlike the fan and follow requests, no uid is passed.
     */
    private void getFriends() {
        FriendRequest.getInstance().getPairFriends(mPage, mRequestListener);
    }

    /**
     * Sends the page as "p" and the shown user's uid; the reply goes to mRequestListener like the
     * other two loaders.
     */
    private void getFans() {
        RequestMap params = new RequestMap();
        params.put("p", String.valueOf(mPage));
        params.put("uid", mUid);
        MomentRequest.getInstance().getMomentUserFans(params, mRequestListener);
    }

    /**
     * Same parameters as getFans, sent to the follows request.
     */
    private void getFollows() {
        RequestMap params = new RequestMap();
        params.put("p", String.valueOf(mPage));
        params.put("uid", mUid);
        MomentRequest.getInstance().getMomentUserFollows(params, mRequestListener);
    }

    /**
     * Shared by all three loaders, so a reply is handled the same whichever list asked for it, and
     * it relies on mPage and mType still matching the request.
     */
    private RequestManager.RequestListener<UserList> mRequestListener = new RequestManager.RequestListener<UserList>() {
        @Override
        public void onRequest() {
        }

        @Override
        public void onSuccess(UserList userList, String s, int i, Class<UserList> aClass) {
            mProgressBar.setVisibility(View.GONE);
            if (userList.getCode() == 0) {
                // Page 1 replaces the list, including any cached rows from loadData. For one's own
                // list it also becomes the new cache for that kind.
                if (mPage == 1) {
                    mUserData.clear();
                    if (mSelf) {
                        switch (mType) {
                            case FRIEND:
                                ObjectDBOperator.getInstance().putUserList(UserType.FRIEND, userList.getData());
                                break;
                            case FANS:
                                ObjectDBOperator.getInstance().putUserList(UserType.FANS, userList.getData());
                                break;
                            case FOLLOW:
                                ObjectDBOperator.getInstance().putUserList(UserType.FOLLOW, userList.getData());
                                break;
                        }
                    }
                }
                // Later pages append, e.g. two pages of 20 rows give 40.
                mUserData.addAll(userList.getData());
                // isHasMore decides whether the footer stays open for another tap; the call also
                // clears the footer's loading flag.
                mClickFooterView.onLoadComplete(userList.isHasMore());
                mUserAdapter.notifyDataSetChanged();
            } else {
                ToastUtils.showToast(mContext, userList.getMessage());
                // A failed page 1 leaves mPage at 1 and the footer as it was.
                if (mPage > 1) {
                    mPage--;
                    mClickFooterView.onLoadComplete(true);
                }
            }

            updateView();
        }

        @Override
        public void onError(String s, String s1, int i) {
            ToastUtils.showToast(mContext, s);
            // A failed next-page request steps mPage back and returns the footer to its idle state.
            if (mPage > 1) {
                mPage--;
                mClickFooterView.onLoadComplete(true);
            }
            updateView();
        }
    };

    /**
     * List footer that loads the next page on tap. mMore, set from each reply, enables taps, and
     * mLoading blocks repeat taps until onLoadComplete. When hidden it shrinks to 1 px instead of
     * being removed from the list.
     */
    class ClickFooterView extends LinearLayout implements View.OnClickListener {
        private boolean mLoading;
        private boolean mMore;
        private View mFooterdContent;
        private ProgressWheel mFooterProgress;
        private TextView mFooterText;
        private int mFooterHeight;
        private int mCurFooterHeight;
        private static final int HEADER_HEIGHT_DP = 60;

        private ClickFooterView(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.pull_footer_layout, this);
            mFooterdContent = findViewById(R.id.footer_content);
            mFooterText = (TextView) findViewById(R.id.footer_hint_text);
            mFooterProgress = (ProgressWheel) findViewById(R.id.footer_progressbar);
            setOnClickListener(this);
            final float deviceDensity = getContext().getResources().getDisplayMetrics().density;
            // Converts the 60 dp height to pixels, e.g. 120 px at density 2.0.
            mFooterHeight = (int) (HEADER_HEIGHT_DP * deviceDensity);
            mFooterText.setText(R.string.footer_click_to_load_more);
        }

        /**
         * Ends a load. With more pages the footer reopens and its text goes back from the loading
         * text to the prompt; without them it collapses, and since mMore is false, further taps do
         * nothing.
         */
        private void onLoadComplete(boolean more) {
            if (more) {
                setFooterVisible(true);
                mFooterText.setText(R.string.footer_click_to_load_more);
                mFooterText.setTextColor(getResources().getColor(R.color.gray));
            } else {
                setFooterVisible(false);
            }
            mMore = more;
            mLoading = false;
        }

        /**
         * Sets the footer's row height. mCurFooterHeight starts at 0, so the first call always
         * applies, and later calls that would not change the height return early.
         */
        private void setFooterVisible(boolean visible) {
            final int height = visible ? mFooterHeight : 1;
            if (height == mCurFooterHeight) {
                return;
            }
            if (visible) {
                mFooterdContent.setVisibility(View.VISIBLE);
            } else {
                mFooterdContent.setVisibility(View.GONE);
            }
            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) getLayoutParams();
            // Before the footer has been laid out in the list it may have no LayoutParams, so a
            // full-width set is created.
            if (layoutParams == null) {
                layoutParams = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            layoutParams.height = height;
            setLayoutParams(layoutParams);
            mCurFooterHeight = height;
        }

        @Override
        public void onClick(View view) {
            // mLoading blocks a repeat tap while a page is loading.
            if (!mLoading && mMore) {
                mLoading = true;
                mFooterProgress.setVisibility(View.VISIBLE);
                mFooterText.setText(R.string.footer_loading);
                if (mOnClickMoreListener != null) {
                    mOnClickMoreListener.onClick();
                }
            }
        }

        private OnClickMoreListener mOnClickMoreListener;

        public void setOnClickMoreListener(OnClickMoreListener l) {
            mOnClickMoreListener = l;

        }
    }

    public interface OnClickMoreListener {
        void onClick();
    }

    /**
     * Adapter that reads the activity's mUserData directly rather than a copy, so every change to
     * that list must be followed by notifyDataSetChanged.
     */
    public class UserAdapter extends BaseAdapter {


        private Context context;

        public UserAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mUserData == null ? 0 : mUserData.size();
        }

        @Override
        public User getItem(int position) {
            // Returns null for a position past the data, e.g. position 5 when 5 users are loaded.
            return position >= mUserData.size() ? null : mUserData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Child views are looked up once per new row view and kept in a ViewHolder tag for
            // reuse.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_friend_info, null);
                holder = new ViewHolder();
                holder.head = (SimpleDraweeView) convertView.findViewById(R.id.avatar);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.distance = (TextView) convertView.findViewById(R.id.distance);
                holder.ageGenderView = (LinearLayout) convertView.findViewById(R.id.ageGenderLayout);
                holder.genderView = (ImageView) convertView.findViewById(R.id.userGender);
                holder.age = (TextView) convertView.findViewById(R.id.userAge);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            User info = getItem(position);
            // Gender "0" selects the age and gender block and uses the female icon; any other
            // value uses the male icon.
            holder.ageGenderView.setSelected(info.getGender().equals("0"));
            holder.genderView.setBackgroundResource(info.getGender().equals("0") ? R.drawable.img_female_icon : R.drawable.img_male_icon);
            holder.age.setText(DateUtils2.getAge(info.getBirthday()));
            holder.distance.setText(info.getDistance());
            if (info != null) {
                holder.head.setImageURI(Uri.parse(ToolUtils.getAvatarUrl(info.getUid(), info.getAvatar())));
                holder.name.setText(info.getName());
            }
            return convertView;
        }

        /**
         * Cached child views of one row.
         */
        private class ViewHolder {
            private SimpleDraweeView head;
            private TextView name;
            private TextView distance;
            private LinearLayout ageGenderView;
            private ImageView genderView;
            private TextView age;
        }
    }
}
