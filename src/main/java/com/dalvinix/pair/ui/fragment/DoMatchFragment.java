/*
 * Runs a swipe-to-match screen in one of three modes, chosen by fragment arguments: a wish, a walk
 * wish id, or an event. Control moves between three layouts through switchView. The scan layout
 * spins an animation and requests a page of users. The match layout shows those users as swipeable
 * frames. The no-more layout appears when a page comes back empty. Swiping sends like or dislike
 * requests, and using up the frames starts the next scan. Filter choices made from the toolbar
 * come back through onActivityResult and restart the scan from the first page.
 */
package com.dalvinix.pair.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.baidu.mapapi.model.LatLng;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.core.model.common.Event;
import com.dalvinix.core.model.common.University;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.common.UserList;
import com.dalvinix.core.model.common.Wish;
import com.dalvinix.core.model.im.SystemFaceMessage;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.NetworkUtil;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.MessageDBOperator;
import com.dalvinix.pair.model.GuideProperty;
import com.dalvinix.pair.model.NearbyFilter;
import com.dalvinix.pair.model.PhotoType;
import com.dalvinix.pair.model.RequestResult;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.request.api.EventRequest;
import com.dalvinix.pair.request.api.NearbyRequest;
import com.dalvinix.pair.request.api.PairRequest;
import com.dalvinix.pair.request.api.WishRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.dialog.WaitingDialog;
import com.dalvinix.pair.ui.activity.EventInfoActivity;
import com.dalvinix.pair.ui.activity.EventMatchActivity;
import com.dalvinix.pair.ui.activity.EventMatchStatusActivity;
import com.dalvinix.pair.ui.activity.MatchGuideActivity;
import com.dalvinix.pair.ui.activity.ScanFilterActivity;
import com.dalvinix.pair.ui.activity.SelfInfoEditActivity;
import com.dalvinix.pair.ui.activity.WalkMatchActivity;
import com.dalvinix.pair.ui.activity.WeekendMatchActivity;
import com.dalvinix.pair.ui.activity.WishMatchStatusActivity;
import com.dalvinix.pair.ui.views.AnimationChangeListener;
import com.dalvinix.pair.ui.views.avatar.UserHeadView;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;
import com.dalvinix.pair.ui.views.match.FrameContainer;
import com.dalvinix.pair.ui.views.match.MatchFrameAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the current layout, page number and scan token in fields shared by the view callbacks, the
 * network listeners and the toolbar menu, all run on the main thread.
 */
public class DoMatchFragment extends ChildFragment implements View.OnClickListener {

    private MatchFrameAdapter mLoopAdapter;
    private University mUniversity;
    /**
     * -1 means no filter value was chosen, so the request leaves out its parameter;
     * onActivityResult sets it from the filter screen.
     */
    private int mIdentityOpen = -1;
    private int mFaceAvatarOpen = -1;
    private FrameContainer mFrameContainer;
    private Button mScanButton,mWalkButton;
    private LinearLayout mDoScanLayout, mNoMoreLayout;
    private RelativeLayout mDoMatchLayout;
    private UserHeadView mUserHeadView;
    private Wish mWish;
    private Event mEvent;
    private Toolbar mToolbar;
    /**
     * mUnmatchButton and mMatchButton trigger the left and right swipe animations; mStatusView
     * opens the status lookup in initStatus.
     */
    private View mContentView, mMatchButton, mUnmatchButton, mScanView, mStatusView;
    private SimpleDraweeView mMapView;
    private TextView mEventHint,mTitleView;
    /**
     * The layout switchView made visible last; switchView uses it as the view to hide on the next
     * switch.
     */
    private View mCurLayout;
    private AlphaAnimation mShowAnimation;
    private AlphaAnimation mHideAnimation;
    private AnimationEndListener mAnimationEndListener;
    /**
     * One-based page sent as "p": doScan increments it before each request, and a failed request
     * decrements it so a retry asks for the same page. Resetting it to 0 makes the next scan ask
     * for page 1.
     */
    private int mPage;
    private RotateAnimation mRotateAnimation;
    private List<User> mUsers = new ArrayList<>();
    /**
     * Token taken when a scan request starts; a listener whose stored id no longer equals it
     * belongs to an older scan, and its result is dropped.
     */
    private long mScanTime;
    private boolean mShowEvent;
    /**
     * Frame position where the face-avatar prompt may appear, picked after each scan in the range
     * 1 to 9.
     */
    private int mShowFacePosition;
    private String mWalkWishId;
    /**
     * Counts scan requests over the fragment's life; only the first scan in wish mode sends isSave
     * as "1".
     */
    private int mScanCount;
    /**
     * Set in onResume and cleared in onDestroyView, so isTop can check this screen without holding
     * a reference to it.
     */
    private static DoMatchFragment instance;
    private static final String TAG = DoMatchFragment.class.getSimpleName();

    /**
     * 恢复按钮可点击
     */
    private Runnable mEnableRunnable = new Runnable() {
        @Override
        public void run() {
            mMatchButton.setEnabled(true);
            mUnmatchButton.setEnabled(true);
        }
    };

    /**
     * Disables both swipe buttons for 350 ms so a second tap can't start another frame animation
     * while one is running; mEnableRunnable turns them back on.
     */
    private void delayEnableButton() {
        mMatchButton.setEnabled(false);
        mUnmatchButton.setEnabled(false);
        mUnmatchButton.postDelayed(mEnableRunnable, 350);
    }

    /**
     * 搜索完成
     */
    private Runnable mScanCompleteRunnable = new Runnable() {

        // Posted by the scan listener once a page arrives or fails: it leaves the scan layout for
        // the match layout if users were loaded, or for the no-more layout if mUsers is empty.
        @Override
        public void run() {
            // 页面已分离时不再切换视图
            if (!isAdded())
                return;
            switchView(mDoScanLayout, (mUsers.size() > 0) ? mDoMatchLayout : mNoMoreLayout, false);
        }
    };

    /**
     * 动画监听器
     */
    class AnimationEndListener extends AnimationChangeListener {
        /**
         * The view to hide once its fade-out reaches state 2. switchView rebinds this on each
         * animated switch, so it always refers to the most recently hidden layout.
         */
        private View view;

        public void bindView(View view) {
            this.view = view;
        }

        @Override
        public void onStateChange(Animation animation, int state) {
            if (state == 2) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 搜索功能
     */
    private void doScan() {
        // Starts the spinner at once and sends the request 600 ms later, so the scan layout is on
        // screen before any result can switch it away.
        startScan();
        mScanView.postDelayed(new Runnable() {

            @Override
            public void run() {
                RequestManager.RequestListener listener = new RequestManager.RequestListener<UserList>() {
                    // Copy of mScanTime taken in onRequest, compared on return so that only the
                    // newest request updates the screen.
                    long id;

                    @Override
                    public void onError(String message, String code, int statusCode) {
                        // A failed page is not counted: the page number drops back, and the screen
                        // moves on with whatever mUsers holds. mUsers was cleared in onRequest, so
                        // that is usually the no-more layout.
                        if (id == mScanTime) {
                            mPage--;
                            mScanView.post(mScanCompleteRunnable);
                        }
                    }

                    @Override
                    public void onRequest() {
                        // Each new request claims the token and empties mUsers. Any older request
                        // still in flight then fails the id check and cannot add its users.
                        mScanTime = SystemClock.elapsedRealtime();
                        id = mScanTime;
                        mUsers.clear();
                    }

                    @Override
                    public void onSuccess(UserList t, String message, int statusCode,
                            Class<UserList> clz) {
                        if (id == mScanTime) {
                            if (t.getCode() == 0 && t.getData() != null && t.getData().size() > 0) {
                                mUsers.addAll(t.getData());
                            }
                            // 设置特殊显示
                            mShowFacePosition = (int) (Math.random() * Math.min(mUsers.size(), 9)) + 1;
                            mScanView.post(mScanCompleteRunnable);
                        }
                    }

                };
                mScanCount++;
                // 周末相约
                if (mWish != null || mWalkWishId != null) {
                    mPage++;
                    NearbyFilter filter = AppCache.instance().getNearbyFilter();
                    RequestMap params = new RequestMap();
                    params.put("type", (mWish == null) ? "0" : "1");
                    if (mWish != null && !ToolUtils.isEmpty(mWish.getFavorite())) {
                        params.put("favorite", mWish.getFavorite());
                    }
                    // Sends "1" only on the first scan of a wish; every later page and every walk
                    // scan sends "0".
                    params.put("isSave", (mWish != null && mScanCount == 1) ? "1" : "0");
                    params.put("wishIds", mWish == null ? mWalkWishId : mWish.getId());
                    params.put("gps", AppCache.instance().getGps());
                    params.put("gender", filter.getGender());
                    params.put("cityCode", AppCache.instance().getCityCode());
                    // Same-city search sends local "1" with the city code and no distance;
                    // otherwise the filter's distance goes in "dis".
                    params.put("local", filter.isSameCity() ? "1" : "0");
                    if (!filter.isSameCity()) {
                        params.put("dis", String.valueOf(filter.getDistance()));
                    }
                    if (mUniversity != null) {
                        params.put("universityId", String.valueOf(mUniversity.getId()));
                    }
                    // Optional filter values set by the filter screen; -1 leaves them out of the
                    // request.
                    if (mIdentityOpen != -1) {
                        params.put("university", String.valueOf(mIdentityOpen));
                    }
                    if (mFaceAvatarOpen != -1) {
                        params.put("faceAvatar", String.valueOf(mFaceAvatarOpen));
                    }
                    params.put("age", filter.getAgeString());
                    params.put("p", String.valueOf(mPage));
                    NearbyRequest.getInstance().getGpsUsers(params, listener);
                }
                // 活动
                else if (mEvent != null) {
                    mPage++;
                    // Event mode reads its own event filter. It sends the event source and id in
                    // place of GPS, city and age.
                    NearbyFilter filter = AppCache.instance().getEventFilter();
                    RequestMap params = new RequestMap();
                    params.put("source", mEvent.getSource());
                    params.put("sourceId", mEvent.getId());
                    params.put("gender", filter.getGender());
                    if (mUniversity != null) {
                        params.put("universityId", String.valueOf(mUniversity.getId()));
                    }
                    int openType = mEvent.getIdentityOpen();
                    // Unlike wish mode, university is always sent: the filter's value wins, and
                    // the event's identityOpen is the fallback when the filter is unset.
                    params.put("university", String.valueOf((mIdentityOpen != -1) ? mIdentityOpen
                            : openType));
                    if (mFaceAvatarOpen != -1) {
                        params.put("faceAvatar", String.valueOf(mFaceAvatarOpen));
                    }
                    params.put("p", String.valueOf(mPage));
                    EventRequest.getInstance().getEventUsers(params, listener);
                }
            }
        }, 600);
    }

    /**
     * 填充视图
     */
    private void fillView() {
        // 设置模式
        setOptionMenuVisibleHint(false);
        // 获取当前状态
        if (mCurLayout == mNoMoreLayout
                && (!isHidden() || MessageDBOperator.getInstance().getPairingMessage() != null)) {
            // A fragment stuck on the no-more layout scans again when it is visible, or when the
            // database holds a pairing message.
            switchView(mNoMoreLayout, mDoScanLayout, false);
        }
    }

    /**
     * 获取地图URL
     */
    private String getMapUrl() {
        // Square map size in pixels: 300 scaled by the screen density, used for both width and
        // height.
        int padding = (int) (300 * mDensity);
        LatLng latLng = AppCache.instance().getImageLatLng();
        String gps = AppCache.instance().getGps();
        if (!ToolUtils.isEmpty(gps)) {
            // The GPS string holds longitude first and latitude second, separated by a comma.
            String[] location = gps.split(",");
            double lat = Double.valueOf(location[1]);
            double lng = Double.valueOf(location[0]);
            // The cached map point is replaced only when either coordinate moves more than 0.001
            // degrees. Smaller moves keep the cached point, so the map image URL stays the same.
            if (latLng == null || Math.abs(lat - latLng.latitude) > 0.001
                    || Math.abs(lng - latLng.longitude) > 0.001) {
                latLng = new LatLng(lat, lng);
                AppCache.instance().setImageLatLng(latLng);
            }
        }
        if (latLng == null) {
            // Fixed fallback point, used and cached when neither GPS nor a cached point is
            // available.
            latLng = new LatLng(30.515901, 114.401838);
            AppCache.instance().setImageLatLng(latLng);
        }
        String mapUrl = ToolUtils.buildScaledMapImageUrl(latLng, padding, padding);
        return mapUrl;
    }

    /**
     * 获取最新状态
     */
    private void initStatus() {
        // Looks up the user's match status and opens the status screen for the current event or
        // wish. The waiting dialog covers the request.
        RequestManager.RequestListener listener = new RequestManager.RequestListener<RequestResult.StatusList>() {
            @Override
            public void onError(String message, String code, int statusCode) {
                WaitingDialog.dismissWaitingDialog();
                ToastUtils.showToast(mContext, message);
            }

            @Override
            public void onRequest() {
                WaitingDialog.showWaitingDialog(mContext);
            }

            @Override
            public void onSuccess(RequestResult.StatusList t, String message, int statusCode,
                    Class<RequestResult.StatusList> clz) {
                // The dialog is dismissed before the check for isFinishing. The check keeps the
                // code from starting an activity from a finishing host.
                WaitingDialog.dismissWaitingDialog();
                // Stops when the host is finishing, so no new activity is started from it.
                if (mContext.isFinishing())
                    return;
                // Only the first status entry is passed on; an empty list or a nonzero code shows
                // a failure toast.
                if (t.getCode() == 0 && t.getData().size() > 0) {
                    if (mEvent != null) {
                        Intent i = new Intent(mContext, EventMatchStatusActivity.class);
                        i.putExtra("event", Utils.json(mEvent));
                        i.putExtra("status", t.getData().get(0).getStatus());
                        startActivity(i);
                    } else if (mWish != null) {
                        Intent i = new Intent(mContext, WishMatchStatusActivity.class);
                        i.putExtra("wish", Utils.json(mWish));
                        i.putExtra("status", t.getData().get(0).getStatus());
                        startActivity(i);
                    }
                } else {
                    // 出错
                    ToastUtils.showToast(mContext, "状态获取失败");
                }
            }
        };
        // 活动
        if (mEvent != null) {
            // Only event and wish modes have a status request; walk mode hides mStatusView in
            // initViews, and initStatus does nothing there.
            EventRequest.getInstance().getEventStatus(mEvent.getSource(), mEvent.getId(), listener);
        }
        // 周末相约
        else if (mWish != null) {
            WishRequest.getInstance().getWishStatus(mWish.getId(), listener);
        }
    }

    /**
     * 初始化视图
     */
    private void initViews(View view) {
        // 获取数据
        if (getArguments() != null) {
            // Mode arguments: wish and event arrive as JSON and are parsed here, the walk wish id
            // as a plain string. showEvent defaults to true.
            mShowEvent = getArguments().getBoolean("showEvent", true);
            String wishData = getArguments().getString("wish");
            String eventData = getArguments().getString("event");
            mWalkWishId = getArguments().getString("walk_wishId");
            mWish = (wishData == null) ? null : Utils.parse(wishData, Wish.class);
            mEvent = (eventData == null) ? null : Utils.parse(eventData, Event.class);
        }
        // 设置toolbar
        if (getActivity() instanceof WeekendMatchActivity) {
            mToolbar = ((WeekendMatchActivity) getActivity()).getToolbar();
        } else if (getActivity() instanceof WalkMatchActivity) {
            mToolbar = ((WalkMatchActivity) getActivity()).getToolbar();
        } else if (getActivity() instanceof EventMatchActivity) {
            mToolbar = ((EventMatchActivity) getActivity()).getToolbar();
        }
        // 初始化变量
        mFrameContainer = (FrameContainer) view.findViewById(R.id.content);
        mUnmatchButton = view.findViewById(R.id.unmatchButton);
        mMatchButton = view.findViewById(R.id.matchButton);
        mStatusView = view.findViewById(R.id.statusView);
        mEventHint = (TextView) view.findViewById(R.id.eventHint);
        mDoMatchLayout = (RelativeLayout) view.findViewById(R.id.doMatchLayout);
        mDoMatchLayout.setVisibility(View.GONE);
        mEventHint.setVisibility((mEvent == null) ? View.GONE : View.VISIBLE);
        if (mEvent == null) {
            mEventHint.setVisibility(View.GONE);
        } else {
            mEventHint.setText(mEvent.getPairDes());
            mEventHint.setVisibility(View.VISIBLE);
        }
        mWalkButton = (Button) view.findViewById(R.id.walk);
        mScanButton = (Button) view.findViewById(R.id.scan);
        mTitleView = (TextView) view.findViewById(R.id.title);
        if (mEvent != null) {
            mTitleView.setText("你已经看过了所有报名的人\n暂时没有新的小伙伴为你推荐了");
        }
        mNoMoreLayout = (LinearLayout) view.findViewById(R.id.nomoreLayout);
        mNoMoreLayout.setVisibility(View.GONE);
        mScanView = view.findViewById(R.id.scanView);
        mMapView = (SimpleDraweeView) view.findViewById(R.id.mapView);
        mUserHeadView = (UserHeadView) view.findViewById(R.id.user);
        mUserHeadView.show(AppCache.instance().getCurUser(), PhotoType.Type.MIDDLE);
        mDoScanLayout = (LinearLayout) view.findViewById(R.id.doScanLayout);
        mStatusView.setVisibility((mWalkWishId == null) ? View.VISIBLE : View.GONE);
        // The map container is a square as wide as the screen minus 18 dp, 30 dp below the view
        // above it.
        int mapSize = NetworkUtil.getScreenWidth(mContext) - ToolUtils.dpToPx(mContext, 18);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mapSize, mapSize);
        params.topMargin = ToolUtils.dpToPx(mContext, 30);
        view.findViewById(R.id.mapContainerLayout).setLayoutParams(params);
        mMapView.setImageURI(Uri.parse(getMapUrl()));
        // 设置初始化视图
        switchView(mCurLayout, mDoScanLayout, false);
    }

    /**
     * 判断当前页面是否在最上层
     */
    public static boolean isTop(boolean showEvent) {
        // True only when a live instance is not hidden and showEvent equals the absence of an
        // event, so it is false in event mode when showEvent is true.
        return instance != null && !instance.isHidden() && showEvent == (instance.mEvent == null);
    }

    /**
     * 隐藏视图
     */
    private void hideView(View view) {
        if (view == mDoMatchLayout) {
            if (mLoopAdapter != null) {
                mLoopAdapter.clear();
            }
        } else if (view == mDoScanLayout) {
            stopScan();
        } else if (view == mNoMoreLayout) {
            mScanButton.setEnabled(false);
        }
    }

    /**
     * 显示视图
     */
    private void showView(View view) {
        // Before the first match screen, the guide activity opens until GuideProperty reports it
        // was seen. The wish verb goes along, or an empty string in walk and event modes.
        if (view == mDoMatchLayout) {
            // 跳转匹配引导页
            if (isAdded() && !GuideProperty.isMatchGuide()) {
                Intent i = new Intent(mContext, MatchGuideActivity.class);
                i.putExtra("wishVerb", mWish == null ? "" : mWish.getVerb());
                startActivity(i);
            }
            // Waits 300 ms before building or refreshing the frames. The adapter is created once
            // over mUsers, and later scans only notify it. isAdded guards against a fragment that
            // was detached during the delay.
            mDoMatchLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    if (mLoopAdapter == null) {
                        mLoopAdapter = new MatchFrameAdapter(mContext, mUsers, mWalkWishId != null);
                        mFrameContainer.setAdapter(mLoopAdapter);
                    } else {
                        mLoopAdapter.notifyDateSetChanged();
                    }
                }
            }, 300);
        } else if (view == mDoScanLayout) {
            doScan();
        } else if (view == mNoMoreLayout) {
            // Walk button stays only in wish mode, and the rescan button is hidden in event mode,
            // where the no-more title says every registered person has been seen.
            mScanButton.setEnabled(true);
            if (mWish == null) {
                mWalkButton.setVisibility(View.INVISIBLE);
            }
            if (mEvent != null) {
                mScanButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 开启扫描动画
     */
    private void startScan() {
        // The rotation is built once and reused: a 3-second linear turn around the view's centre
        // that repeats without end. Clearing first restarts it from 0 degrees.
        if (mRotateAnimation == null) {
            mRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            mRotateAnimation.setDuration(3000);
            mRotateAnimation.setRepeatCount(Animation.INFINITE);
            mRotateAnimation.setRepeatMode(Animation.RESTART);
            mRotateAnimation.setInterpolator(new LinearInterpolator());
        }
        mScanView.clearAnimation();
        mScanView.startAnimation(mRotateAnimation);
    }

    /**
     * 结束扫描动画
     */
    private void stopScan() {
        mScanView.clearAnimation();
    }

    /**
     * 切换视图
     */
    private void switchView(View formerView, View currentView, boolean anim) {
        // The fade animations and their listener are created on the first animated switch and
        // shared by later ones, each lasting 200 ms.
        if (anim) {
            if (mShowAnimation == null) {
                mShowAnimation = new AlphaAnimation(0, 1);
                mShowAnimation.setDuration(200);
            }
            if (mHideAnimation == null) {
                mHideAnimation = new AlphaAnimation(1, 0);
                mHideAnimation.setDuration(200);
            }
            if (mAnimationEndListener == null) {
                mAnimationEndListener = new AnimationEndListener();
                mHideAnimation.setAnimationListener(mAnimationEndListener);
            }
        }
        // hideView runs before the hide, and showView runs after the show. Callers therefore get
        // side effects such as doScan just by switching to a layout.
        if (formerView != null) {
            hideView(formerView);
            if (anim) {
                mAnimationEndListener.bindView(formerView);
                formerView.startAnimation(mHideAnimation);
            } else {
                // Without animation the old layout disappears at once. With animation it stays
                // visible until the listener hides it at state 2.
                formerView.setVisibility(View.GONE);
            }
        }
        if (currentView != null) {
            currentView.setVisibility(View.VISIBLE);
            showView(currentView);
            if (anim) {
                currentView.startAnimation(mShowAnimation);
            }
        }
        mCurLayout = currentView;
    }

    /**
     * 检查应用升级
     */
    protected void checkAppUpgrade() {
        // Opens a store page in a browser or store app; a failure to start the activity is caught
        // and only printed.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.dalvinix.pair");
            intent.setData(content_url);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected String getPageMark() {
        // Label for the current mode, in the order wish, walk, event; it falls back to "unknown"
        // when none is set.
        return (mWish != null) ? " - weekend wish" : (mWalkWishId != null) ? " - weekend walk" :
                (mEvent != null) ? " - event" : " - unknown";
    }

    @Override
    protected void initEvents() {
        // Wires clicks, the frame callbacks and the event bus. It runs from onCreateView right
        // after initViews, since it needs the views that initViews found.
        mUnmatchButton.setOnClickListener(this);
        mMatchButton.setOnClickListener(this);
        mWalkButton.setOnClickListener(this);
        mScanButton.setOnClickListener(this);
        mStatusView.setOnClickListener(this);
        mFrameContainer.setFrameListener(new FrameContainer.FrameListener() {

            @Override
            public void onFrameShow(int position) {
                // The face prompt shows at most once per batch, at the randomly chosen position,
                // and only when the stored face message matches the current user's avatar.
                if (!isAdded() || position != mShowFacePosition) {
                    return;
                }
                SystemFaceMessage face = MessageDBOperator.getInstance().getFaceMessage();
                if (face == null
                        || !AppCache.instance().getCurUser().getAvatar().equals(face.getAvatar())) {
                    return;
                }
                new DialogWrapper(mContext)
                .title(R.string.prompt)
                .message(face.getContent())
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .setCancelable(false)
                .callback(new DialogWrapper.ButtonCallback() {
                    @Override
                    public void onPositive() {
                        // Setting it to 0 means no frame matches again, because the random pick
                        // only yields 1 to 9; it is reset on the next scan.
                        mShowFacePosition = 0;
                        SysApplication.startActivity(mContext, SelfInfoEditActivity.class);
                    }
                    @Override
                    public void onNegative() {
                    }
                })
                .show();
            }

            @Override
            public void onFrameRightOut(int position) {
                // Right swipe: guide cards use getGuideOption to trigger status, profile edit or
                // upgrade. Real users get a like, and the like request depends on the mode.
                User target = mLoopAdapter.getItem(position);
                if ("status".equals(target.getGuideOption())) {
                    initStatus();
                } else if ("realAvatar".equals(target.getGuideOption())) {
                    SysApplication.startActivity(mContext, SelfInfoEditActivity.class);
                } else if ("upgrade".equals(target.getGuideOption())) {
                    checkAppUpgrade();
                } else {
                    if (mEvent != null) {
                        EventRequest.getInstance().likeEventUser(mEvent.getSource(), mEvent.getId(),
                                target.getUid(), null);
                    } else {
                        PairRequest.getInstance().likePairUser(target.getUid(),
                                (mWish == null) ? "0" : "1", AppCache.instance().getCityCode(), null);
                    }
                }
            }

            @Override
            public void onFrameLeftOut(int position) {
                User target = mLoopAdapter.getItem(position);
                // Guide cards carry no user to dislike, so a left swipe on them does nothing.
                if ("status".equals(target.getGuideOption())
                        || "realAvatar".equals(target.getGuideOption())
                        || "upgrade".equals(target.getGuideOption())) {
                    return;
                }
                if (mEvent != null) {
                    EventRequest.getInstance().dislikeEventUser(mEvent.getSource(), mEvent.getId(),
                            target.getUid(), null);
                } else {
                    PairRequest.getInstance().dislikePairUser(target.getUid(),
                            (mWish == null) ? "0" : "1", null);
                }
            }

            @Override
            public void onComplete() {
                // Once every frame has been swiped, fades back to the scan layout; showView then
                // sends the next page request.
                switchView(mCurLayout, mDoScanLayout, true);
            }
        });
        // Paired with unregister in onDestroyView; registration happens once per created view.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 102 is the request code used when opening the filter screen from the toolbar. On OK the
        // paging and university restart, and the returned values replace the filters. A missing
        // extra gives -1.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            mPage = 0;
            mUniversity = null;
            if (data != null) {
                mUniversity = Utils.parse(data.getStringExtra("university"), University.class);
                mIdentityOpen = data.getIntExtra("universityOpen", -1);
                mFaceAvatarOpen = data.getIntExtra("faceAvatarOpen", -1);
            }
            // 是否需要立即扫描
            if (mCurLayout != mDoScanLayout) {
                // Switching into the scan layout already scans through showView; if it is already
                // showing, doScan is called directly instead.
                switchView(mCurLayout, mDoScanLayout, false);
            } else {
                doScan();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mWalkButton) {
            // 跳转散步匹配
            if (mWish != null) {
                Intent intent = new Intent(mContext, WalkMatchActivity.class);
                intent.putExtra("walk_wishId", mWish.getId());
                startActivity(intent);
            }
        } else if (v == mScanButton) {
            // 重新扫描
            mPage = 0;
            switchView(mCurLayout, mDoScanLayout, true);
        } else if (v == mUnmatchButton) {
            // Buttons act only while a user frame is showing; delayEnableButton then blocks repeat
            // taps during the swipe.
            if (mLoopAdapter.getShowUser() != null) {
                mFrameContainer.animLeftOut();
                delayEnableButton();
            }
        } else if (v == mMatchButton) {
            if (mLoopAdapter.getShowUser() != null) {
                mFrameContainer.animRightOut();
                delayEnableButton();
            }
        } else if (v == mStatusView) {
            initStatus();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.domatch_fragment_layout, container, false);
        initViews(mContentView);
        initEvents();
        return mContentView;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // Clears the static reference only if it still points to this fragment, so a newer
        // instance stays registered.
        if (instance == this) {
            instance = null;
        }
        super.onDestroyView();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(MessageEvent event) {
        if ("android.intent.action.AVATAR_CHANGE_ACTION".equals(event.getEventType())) {
            // Refreshes the header when an avatar-change event arrives on the main thread, using
            // mCurUser.
            mUserHeadView.show(mCurUser, PhotoType.Type.MIDDLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static instance is set here and cleared when the view is destroyed.
        instance = this;
        fillView();
    }

    @Override
    protected void setOptionMenuVisibleHint(boolean visibleHint) {
        // A true hint or a hidden fragment leaves the toolbar alone. Otherwise the menu is cleared
        // and rebuilt for the mode: weekend menu and title for a wish, the filter menu for walk
        // mode, and for an event either the event menu or the filter menu depending on showEvent.
        if (mToolbar == null || visibleHint || isHidden()) {
            return;
        }
        mToolbar.getMenu().clear();
        if (mWish != null) {
            mToolbar.inflateMenu(R.menu.weekend_menu);
            mToolbar.setTitle("吃饭".equals(mWish.getName()) ? "周末相约去吃饭" : "周末相约看电影");
        } else if (mWalkWishId != null) {
            mToolbar.inflateMenu(R.menu.filter_menu);
        } else if (mEvent != null) {
            if (mShowEvent) {
                mToolbar.inflateMenu(R.menu.event_match_menu);
            } else {
                mToolbar.inflateMenu(R.menu.filter_menu);
            }
        }
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_walk) {
                    Intent intent = new Intent(mContext, WalkMatchActivity.class);
                    // Reads mWish without a null check; the walk item is only expected on the
                    // weekend menu, which is inflated only when a wish is set.
                    intent.putExtra("walk_wishId", mWish.getId());
                    startActivity(intent);
                } else if (item.getItemId() == R.id.action_filter) {
                    Intent intent = new Intent(mContext, ScanFilterActivity.class);
                    if (mWish != null)
                        intent.putExtra("wish", Utils.json(mWish));
                    if (mEvent != null)
                        intent.putExtra("event", Utils.json(mEvent));
                    // Sends the current filter state so the filter screen can show it. The results
                    // come back under the same keys in onActivityResult with code 102.
                    intent.putExtra("university", Utils.json(mUniversity));
                    intent.putExtra("universityOpen", mIdentityOpen);
                    intent.putExtra("faceAvatarOpen", mFaceAvatarOpen);
                    startActivityForResult(intent, 102);
                } else if (item.getItemId() == R.id.action_exit) {
                    new DialogWrapper(mContext).title(R.string.prompt)
                    .message("你确定要返回吗？确定之后，我们将不再把你推荐给其他用户。")
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.cancel)
                    .callback(new DialogWrapper.ButtonCallback() {
                        @Override
                        public void onPositive() {
                            // On confirm the pairing is quit without a listener, the cached match
                            // info is cleared, and the match controller, if any, shows the
                            // no-match state.
                            PairRequest.getInstance().quitPair(null);
                            // 通知无匹配状态
                            AppCache.instance().setMatchInfo(null);
                            if (mMatchController != null) {
                                mMatchController.showNoMatch(null, true);
                            }
                        }
                        @Override
                        public void onNegative() {
                        }
                    })
                    .show();
                } else if (item.getItemId() == R.id.action_info) {
                    // Opens the event details and closes the host activity, but only in event mode
                    // with showEvent set.
                    if (mEvent != null && mShowEvent) {
                        Intent main = new Intent(mContext, EventInfoActivity.class);
                        main.putExtra("event", Utils.json(mEvent));
                        SysApplication.startActivity(mContext, main);
                        getActivity().finish();
                    }
                }
                return true;
            }
        });
    }

    public void showScan() {
        // Public way back to scanning from the no-more layout. It does nothing while the scan or
        // match layout is showing.
        if (mCurLayout == mNoMoreLayout) {
            switchView(mNoMoreLayout, mDoScanLayout, false);
        }
    }
}
