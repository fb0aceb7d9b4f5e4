/*
 * Shows one event: a parallax header with the event photo, a blurred backdrop, the title, time,
 * address and pairing counts, then a paged list of the event's members below it. The event comes
 * from a JSON extra, or only from id and source extras, and a copy cached in the local database
 * wins when present. SimpleEventUpdateTask refreshes the header and EventRequest fetches member
 * pages. Both write their results back through ObjectDBOperator. EventBus messages re-read the
 * cached event so the counts and members stay current. onCreate must run initData before
 * initEvents, because the database lookup and every request use mEventId and mEventSource.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.dalvinix.core.model.common.Event;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.common.UserList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.library.parallaxscroll.ScrollUtils;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.DateUtils2;
import com.dalvinix.pair.util.ImageLoaderUtils;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.request.api.EventRequest;
import com.dalvinix.pair.request.async.SimpleEventUpdateTask;
import com.dalvinix.pair.tool.blur.BlurBitmapLoader;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.dialog.DialogHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class EventSimpleInfoActivity extends BaseActivity {
    private Event mEvent;
    private String mEventId;
    private String mEventSource;
    /**
     * Member page counter. loadMembers raises it from 0 to 1 before the first request, each footer
     * click raises it again, and a failed request lowers it unless it is 1.
     */
    private int mPage = 0;

    /**
     * Backing list for UserAdapter, which reads this field directly. A page-1 response or an
     * EventBus update replaces its contents, and later pages append to it.
     */
    private ArrayList<User> mUserList = new ArrayList<User>();
    private UserAdapter mAdapter;

    private View mHeadView;
    private TextView mTitleView;
    private TextView mTimeView;
    private TextView mAddressView;
    private ImageView mEventPhotoView;
    private ImageView mEventBlurView;

    private TextView mGotLikesView;
    private LinearLayout mEmptyView;
    private TextView mJoinInfoView;
    private View mHeadJoinView;
    private ProgressWheel mLoadProgressBar;

    private TextView mJoinHint;
    private PullListView mPullListView;
    private Toolbar mToolbar;
    private String mPhotoUrl;
    private Bitmap mBlurBitmap;
    /**
     * Makes sure the photo and blur load start only once, even though initHeadData runs again
     * after every header update.
     */
    private boolean mHasShowPhoto;
    private LinearLayout mContentLayout;
    private ViewStub mViewStub;
    /**
     * Stays null until onCreateOptionsMenu runs, so earlier updateOptionsMenu calls do nothing.
     */
    private Menu mMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initEvents reads the ids set by initData and the views found by
        // initViews.
        Logger.log("Blur onCreate " + System.currentTimeMillis());
        initData();
        initViews();
        initActionBar();
        initEvents();
    }

    private void initData() {
        String eventStr = getIntent().getStringExtra("event");
        String eventId = getIntent().getStringExtra("event_id");
        String eventSource = getIntent().getStringExtra("event_source");
        mEvent = Utils.parse(eventStr, Event.class);
        // There are three cases. No JSON means the id and source extras are used. JSON that parses
        // gives the id and source and starts the blur load. A non-empty string that fails to parse
        // leaves the screen through onBackPressed.
        if (mEvent == null && ToolUtils.isEmpty(eventStr)) {
            mEventId = eventId;
            mEventSource = eventSource;
        } else {
            if (mEvent == null) {
                this.onBackPressed();
                return;
            } else {
                mEventId = mEvent.getId();
                mEventSource = mEvent.getSource();
            }
            mPhotoUrl = mEvent.getImage_middle();

            // This load may finish before or after initViews. refreshBlurImage skips the work
            // while mEventBlurView is still null, and the stored bitmap is applied later by
            // initHeadData.
            BlurBitmapLoader.newInstance(new BlurBitmapLoader.BlurCallback() {
                @Override
                public void complete(Bitmap bitmap) {
                    EventSimpleInfoActivity.this.mBlurBitmap = bitmap;
                    refreshBlurImage();
                }
            }).load(mContext, mPhotoUrl);
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_event_simple_info);
        mPullListView = (PullListView) findViewById(R.id.event_list);
        // Both headers are inflated without a parent. Only the parallax head is added here. The
        // join head is added in initEvents, so list position 0 is the parallax head and position 1
        // is the join head.
        mHeadView = LayoutInflater.from(mContext).inflate(R.layout.layout_event_simple_head, null);
        mHeadJoinView = LayoutInflater.from(mContext).inflate(R.layout.layout_event_join_info_head, null);
        mTitleView = (TextView) mHeadView.findViewById(R.id.title);
        mTimeView = (TextView) mHeadView.findViewById(R.id.time);
        mAddressView = (TextView) mHeadView.findViewById(R.id.address);
        mEventPhotoView = (ImageView) mHeadView.findViewById(R.id.event_photo);
        mEventBlurView = (ImageView) mHeadView.findViewById(R.id.blur_view);

        mGotLikesView = (TextView) mHeadJoinView.findViewById(R.id.gotLikes);
        mEmptyView = (LinearLayout) mHeadJoinView.findViewById(android.R.id.empty);
        mJoinInfoView = (TextView) mHeadJoinView.findViewById(R.id.join_info);
        mLoadProgressBar = (ProgressWheel) mHeadJoinView.findViewById(R.id.load_progressBar);
        mJoinHint = (TextView) mHeadJoinView.findViewById(R.id.join_hint);
        mPullListView.addParallaxedHeaderView(mHeadView);
        // Only the footer is active. Its bottom click, handled in initEvents, loads the next
        // member page.
        mPullListView.setMode(PullListView.Mode.ONLY_FOOTER);

        mViewStub = (ViewStub) findViewById(R.id.viewStub);
        mContentLayout = (LinearLayout) findViewById(R.id.content_layout);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        mToolbar = (Toolbar) findViewById(R.id.actionBar);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setTitle("邂逅想去的Ta");
        setSupportActionBar(mToolbar);
        // The toolbar starts transparent, and the scroll listener in initEvents fades in its
        // color.
        mToolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initEvents() {
        // A cached database copy replaces the event parsed from the intent, so the newest stored
        // counts and members are shown.
        Event event = ObjectDBOperator.getInstance().getEvent(mEventId, mEventSource);
        if (event != null)
            mEvent = event;
        mPullListView.addHeaderView(mHeadJoinView);
        mPullListView.setAdapter(null);

        // Without any event, a blocking progress dialog stays up until loadHeadData answers. With
        // an event, the header is filled at once, cached members show right away, and the progress
        // wheel appears only when there are none. In both branches a fresh page 1 is requested.
        if (mEvent == null) {
            DialogHelper.showProgress(mContext, "正在获取活动信息");
            mLoadProgressBar.setVisibility(View.VISIBLE);
            loadHeadData();
            loadMembers();
        } else {
            Logger.log("Blur init " + System.currentTimeMillis());
            initHeadData();
            loadHeadData();
            if (mEvent.getMembers() != null)
                mUserList.addAll(mEvent.getMembers());
            else
                mLoadProgressBar.setVisibility(View.VISIBLE);
            loadMembers();
            updateMatchInfo();
        }

        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the first two rows are the parallax head and the join info head
                if (position > 1) {
                    Bundle bundle = new Bundle();
                    // Subtracting 2 skips the two header rows, so position 2 maps to the adapter's
                    // first user.
                    bundle.putString("user", Utils.json(mAdapter.getItem(position - 2)));
                    SysApplication.startActivity(mContext, UserInfoActivity.class, bundle);
                }
            }
        });
        mPullListView.setOnBottomClickListener(new PullListView.OnBottomClickListener() {
            @Override
            public void onBottomClick(PullListView listView) {
                mPage++;
                updateMembers();
            }
        });
        mPullListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mPullListView.getChildAt(0) != null) {
                    // In effect the toolbar is fully opaque whenever firstVisibleItem > 0, meaning
                    // the parallax head has left the top.
                    if (firstVisibleItem > 0 || (mPullListView.getChildAt(0).getTranslationY() <= 0 && firstVisibleItem > 0)) {
                        mToolbar.setBackgroundColor(getResources().getColor(R.color.default_color));
                    } else {
                        int scrollY = -mPullListView.getChildAt(0).getTop();
                        int baseColor = getResources().getColor(R.color.default_color);
                        // The alpha ramps from 0 to 1 over the first 280 dp of scroll. For
                        // example, with 280 dp equal to 840 px and scrollY equal to 210, the alpha
                        // is 1 - 630/840 = 0.25. From scrollY 840 on, the alpha is 1.
                        float alpha = 1 - (float) Math.max(0, ToolUtils.dpToPx(mContext, 280) - scrollY) / ToolUtils.dpToPx(mContext, 280);
                        mToolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
                    }

                }
            }
        });
        // Registered here and unregistered in onDestroy. Because of the method's name, EventBus
        // delivers MessageEvent to onEventMainThread on the main thread.
        EventBus.getDefault().register(this);
    }

    private void initHeadData() {
        if (mEvent == null) {
            return;
        }

        // Later calls only refresh the text fields.
        if (!mHasShowPhoto) {
            mHasShowPhoto = true;
            mPhotoUrl = mEvent.getImage_middle();
            // Stores the URL so that refreshBlurImage, when no bitmap exists yet, blurs the same
            // image.
            ImageLoaderUtils.displayImage(mEventPhotoView, mPhotoUrl, 14);
            refreshBlurImage();
        }
        mTitleView.setText(mEvent.getTitle() + "  ( "
                + mEvent.getCategory_name() + " )");
        // The time text is set only when both the begin and end times are present. Otherwise the
        // layout's default text remains.
        if (!(ToolUtils.isEmpty(mEvent.getBegin_time()) || ToolUtils.isEmpty(mEvent.getEnd_time()))){
            mTimeView.setText(mEvent.getBegin_time()
                    + " 到 \n"
                    + mEvent.getEnd_time());
        }
        if (mEvent.getAddress() != null)
            mAddressView.setText(mEvent.getAddress());

        // The like count is shown only when the join status is non-zero and the value is
        // non-empty. In any other case it is cleared, so stale text from an earlier event state
        // does not remain.
        if (mEvent.getJoinStatus() != 0 && !ToolUtils.isEmpty(mEvent.getGotLikes())) {
            mGotLikesView.setText(mEvent.getGotLikes());
        } else {
            mGotLikesView.setText("");
        }

        updateMatchInfo();
    }

    /**
     * Applies the cached blur bitmap, or starts a new load when none exists. This callback keeps a
     * bitmap that an earlier load already stored and only sets it on the view.
     */
    private void refreshBlurImage() {
        if (mEventBlurView != null) {
            if (mBlurBitmap != null)
                mEventBlurView.setImageBitmap(mBlurBitmap);
            else {
                BlurBitmapLoader.newInstance(new BlurBitmapLoader.BlurCallback() {
                    @Override
                    public void complete(Bitmap bitmap) {
                        if (mBlurBitmap == null)
                            mBlurBitmap = bitmap;
                        mEventBlurView.setImageBitmap(mBlurBitmap);
                    }
                }).load(mContext, mPhotoUrl);
            }
        }
    }

    private void loadHeadData() {
        // Both update callbacks close the dialog, read the event back from the database and refill
        // the header. A partial update also resyncs the empty view with the members already shown.
        SimpleEventUpdateTask.newInstance(new SimpleEventUpdateTask.UpdateListener() {
            @Override
            public void partUpdate(Object bean) {
                DialogHelper.closeProgress();
                mEvent = ObjectDBOperator.getInstance()
                        .getEvent(mEventId, mEventSource);
                initHeadData();
                updateJoinInfo(true, mUserList.size());
            }

            @Override
            public void fullUpdate(Object bean) {
                DialogHelper.closeProgress();
                mEvent = ObjectDBOperator.getInstance()
                        .getEvent(mEventId, mEventSource);
                initHeadData();
            }

            @Override
            public void error(String msg) {
                DialogHelper.closeProgress();
                ToastUtils.showToast(mContext, "获取活动信息失败");
            }

            @Override
            public void failure(String result) {
                DialogHelper.closeProgress();
                // A failed lookup hides the whole content, refreshes the menu if an event is
                // known, and shows the stub's layout in its place.
                mContentLayout.setVisibility(View.GONE);
                updateOptionsMenu();
                if (mViewStub != null)
                    mViewStub.inflate();
            }
        }).update(mEventId, mEventSource);
    }

    private void loadMembers() {
        // The new adapter wraps mUserList, so cached members already added in initEvents appear
        // immediately.
        mAdapter = new UserAdapter(mContext);
        mPullListView.setAdapter(mAdapter);
        mPage++;
        // With force set to false, the empty view stays as it is until a member response arrives.
        updateJoinInfo(false, mAdapter.getCount());
        updateMembers();
    }

    private void updateMembers() {
        // The event's own id and source are preferred, with the extras used while the event is
        // still unknown.
        EventRequest.getInstance().getEventMembers(mEvent != null ? mEvent.getSource() : mEventSource,
                mEvent != null ? mEvent.getId() : mEventId, "0", mPage, new RequestManager.RequestListener<UserList>() {
                    // Captured in onRequest, so the response is judged by the page it asked for
                    // even if mPage moves on before it returns.
                    int page;

                    @Override
                    public void onError(String action, String msg, int status) {
                        mLoadProgressBar.setVisibility(View.GONE);
                        // Rolling the page back means the next footer click asks for the same page
                        // again. Page 1 is never lowered below 1.
                        if (mPage > 1)
                            mPage--;
                        ToastUtils.showToast(mContext, action);
                    }

                    @Override
                    public void onRequest() {
                        page = mPage;
                    }

                    @Override
                    public void onSuccess(UserList bean, String action, int status, Class cls) {
                        mLoadProgressBar.setVisibility(View.GONE);
                        // A non-zero code leaves the list untouched, and only the empty view is
                        // updated.
                        if (bean.getCode() == 0) {
                            // Page 1 replaces the list and becomes the event's cached member set,
                            // so the next opening shows it at once from the database. Later pages
                            // only append. For example, 20 shown users plus a 10-user page 2 gives
                            // 30.
                            if (page == 1) {
                                mUserList.clear();
                                if (mEvent != null) {
                                    mEvent.setMembers(bean.getData());
                                    ObjectDBOperator.getInstance().putEvent(mEvent);
                                }
                            }
                            if (bean.getData() != null)
                                mUserList.addAll(bean.getData());
                            // Tells the footer whether another page exists.
                            mPullListView.onOperateComplete(bean.isHasMore());
                            mAdapter.notifyDataSetChanged();
                        }
                        // The empty view follows the size of the whole shown list.
                        updateJoinInfo(true, mUserList.size());
                    }
                });
    }

    /**
     * Shows the empty view only when forced and the count is 0, and hides it for any other count.
     */
    private void updateJoinInfo(boolean force, int length) {
        if (force) {
            try {
                mEmptyView.setVisibility(length == 0 ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requires a non-null mEvent. Every caller ensures this: initEvents' else branch, initHeadData
     * after its null check, and onEventMainThread after its lookup.
     */
    private void updateMatchInfo() {
        updateOptionsMenu();
        mJoinHint.setText("点击想去, 可以邂逅也想去的Ta");
        String pairingCount = mEvent.getPairingCount() + "人等待邂逅，  " + mEvent.getPairedCount() + "人成功邂逅";
        mJoinInfoView.setText(pairingCount);
    }

    @Override
    public void onBackPressed() {
        // With no main activity alive, a normal back press would leave no screen behind. So this
        // activity finishes and opens SplashActivity instead.
        if (SysApplication.getInstance().getMainActivity() != null)
            super.onBackPressed();
        else {
            finish();
            this.startActivity(new Intent(mContext, SplashActivity.class));
        }
    }

    public void onEventMainThread(MessageEvent event) {
        if ("android.intent.action.UPDATE_EVENT_PAIRED_ACTION".equals(event.getEventType())
                || "android.intent.action.QUIT_EVENT_PAIRED_BY_MYSELF_ACTION".equals(event.getEventType())
                || "android.intent.action.UPDATE_EVENT_JOIN_STATE_ACTION".equals(event.getEventType())) {
            // Any of the three actions causes the event to be re-read from the database. Other
            // event types are ignored.
            Event event1 = ObjectDBOperator.getInstance().getEvent(mEventId, mEventSource);
            if (event1 != null) {
                mEvent = event1;
                // The members are copied before mUserList is cleared, so clearing cannot empty the
                // source even if both refer to the same list.
                ArrayList<User> userList = mEvent.getMembers() != null
                        ? new ArrayList<User>(mEvent.getMembers()) : new ArrayList<User>();
                updateMatchInfo();
                updateJoinInfo(true, userList.size());
                mUserList.clear();
                mUserList.addAll(userList);
                // mAdapter is always set here, because initEvents calls loadMembers before
                // registering with EventBus.
                mAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Frees the blurred bitmap's memory once the screen is gone. A bitmap that is already
            // recycled is skipped.
            if (mBlurBitmap != null && !mBlurBitmap.isRecycled())
                mBlurBitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.mMenu = menu;
        // The menu stays empty until the event is known. updateMatchInfo fills it later.
        updateOptionsMenu();
        return super.onCreateOptionsMenu(menu);
    }

    private void updateOptionsMenu() {
        if (mEvent == null || mMenu == null) {
            return;
        }
        // Clearing before inflating keeps repeated calls from duplicating the items.
        mMenu.clear();
        getMenuInflater().inflate(R.menu.event_multi_menu, mMenu);

        MenuItem item = mMenu.findItem(R.id.cancel_apply);
        if (item != null)
            item.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share_event) {
            Bundle bundle = new Bundle();
            // Sharing passes the whole event as JSON, while the QR screen below gets only the
            // source and id.
            bundle.putString("content", Utils.json(mEvent));
            bundle.putString("type", ShareActivity.ShareType.EVENT.name());
            Intent intent = new Intent(mContext, ShareActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (item.getItemId() == R.id.qr_code) {
            Intent intent = new Intent(mContext, QRCodeActivity.class);
            intent.putExtra("source", mEventSource);
            intent.putExtra("sourceId", mEventId);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the outer mUserList directly, so list changes appear after notifyDataSetChanged
     * without rebuilding the adapter.
     */
    public class UserAdapter extends BaseAdapter {
        private Context context;

        public UserAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mUserList == null ? 0 : mUserList.size();
        }

        @Override
        public User getItem(int i) {
            // Returns null for any index past the end instead of throwing.
            return i >= mUserList.size() ? null : mUserList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // Row views are recycled. A new row has its children looked up once and stored in a
            // ViewHolder as the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_event_simple_info, null);

                holder = new ViewHolder();
                holder.head = (SimpleDraweeView) convertView.findViewById(R.id.avatar);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.ageGenderView = (LinearLayout) convertView.findViewById(R.id.ageGenderLayout);
                holder.genderView = (ImageView) convertView.findViewById(R.id.userGender);
                holder.age = (TextView) convertView.findViewById(R.id.userAge);
                holder.mostPopularityView = convertView.findViewById(R.id.mostPopularityView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final User user = getItem(i);

            // Gender "0" selects the layout and shows the female icon, and any other value shows
            // the male icon.
            holder.ageGenderView.setSelected(user.getGender().equals("0"));
            holder.genderView.setBackgroundResource(user.getGender().equals("0") ? R.drawable.img_female_icon : R.drawable.img_male_icon);
            holder.age.setText(DateUtils2.getAge(user.getBirthday()));
            holder.time.setText(user.getDistance());
            // For example, distance "1.2km" with status "online" shows "1.2km / online". Without a
            // status, only the distance is shown.
            if (!ToolUtils.isEmpty(user.getStatus())) {
                holder.time.append(" / " + user.getStatus());
            }
            if (user != null) {
                holder.head.setImageURI(Uri.parse(ToolUtils.getAvatarUrl(user.getUid(), user.getAvatar())));
                holder.name.setText(user.getName());
            }

            // Shows the popularity badge only for users flagged as most popular, and hides it on
            // recycled rows otherwise.
            holder.mostPopularityView.setVisibility(user.isMostPopularity() ? View.VISIBLE : View.GONE);

            return convertView;
        }

        /**
         * Holds one row's child views so that getView does not search them again for each recycled
         * row.
         */
        private class ViewHolder {
            private TextView name, time, age;
            private SimpleDraweeView head;
            private ImageView genderView;
            private LinearLayout ageGenderView;
            private View mostPopularityView;
        }
    }
}
