/*
 * Shows a user profile, either the signed-in user's own or another user's, and drives the actions
 * offered from it. initArguments decides which user to show and whether it is the current one,
 * then starts a background refresh whose result comes back through mHandler. onViewCreated draws
 * the cached data with lazyLoadInfo, and each later refresh or EventBus event calls lazyLoadInfo
 * or one of its parts again. Optional sections live in ViewStubs that are inflated on first need
 * and reused; the inflated views are kept in fields that also mark a stub as already inflated.
 * Taps reach itemClick by view id. Chatting with a non-friend goes through explodeTo, where the
 * server's response code chooses between opening the chat and one of several dialogs.
 */
package com.dalvinix.pair.ui.fragment;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.http.RequestManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.Tags;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.im.ChatLaunchMessage;
import com.dalvinix.core.model.im.ChatUser;
import com.dalvinix.core.model.im.MessageContentType;
import com.dalvinix.core.model.im.MessagePromptType;
import com.dalvinix.core.model.im.MessageType;
import com.dalvinix.core.model.im.XMessage;
import com.dalvinix.core.model.pair.Image;
import com.dalvinix.core.model.pair.Moment;
import com.dalvinix.core.model.pair.UserLevel;
import com.dalvinix.core.model.pair.UserLevelList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.db.ContactDBOperator;
import com.dalvinix.pair.db.MessageDBOperator;
import com.dalvinix.pair.im.manager.MessageManager;
import com.dalvinix.pair.im.manager.ServerTimeManager;
import com.dalvinix.pair.model.Contact;
import com.dalvinix.pair.model.GuideProperty;
import com.dalvinix.pair.model.PhotoType;
import com.dalvinix.pair.model.RequestResult;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.model.bus.MomentEvent;
import com.dalvinix.pair.model.bus.UserLevelEvent;
import com.dalvinix.pair.request.api.FriendRequest;
import com.dalvinix.pair.request.api.MomentRequest;
import com.dalvinix.pair.request.api.PairRequest;
import com.dalvinix.pair.request.api.UserRequest;
import com.dalvinix.pair.request.async.UserUpdateTask;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.dialog.WaitingDialog;
import com.dalvinix.pair.ui.activity.ChatActivity;
import com.dalvinix.pair.ui.activity.EventListActivity;
import com.dalvinix.pair.ui.activity.FavoriteChannelActivity;
import com.dalvinix.pair.ui.activity.LikeAcquisitionActivity;
import com.dalvinix.pair.ui.activity.MainActivity;
import com.dalvinix.pair.ui.activity.MomentListActivity;
import com.dalvinix.pair.ui.activity.ObtainScoreActivity;
import com.dalvinix.pair.ui.activity.SelfChannelListActivity;
import com.dalvinix.pair.ui.activity.SelfForumListActivity;
import com.dalvinix.pair.ui.activity.SelfFriendListActivity;
import com.dalvinix.pair.ui.activity.SelfInfoEditActivity;
import com.dalvinix.pair.ui.activity.SelfPotluckActivity;
import com.dalvinix.pair.ui.activity.UserBlockSettingActivity;
import com.dalvinix.pair.ui.activity.UserInfoActivity;
import com.dalvinix.pair.ui.activity.UserLevelActivity;
import com.dalvinix.pair.ui.activity.UserSetActivity;
import com.dalvinix.pair.ui.views.CountdownView;
import com.dalvinix.pair.ui.views.InfoItemView.InfoItemLayout;
import com.dalvinix.pair.ui.views.InfoItemView.LabelView;
import com.dalvinix.pair.ui.views.avatar.UserHeadView;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;
import com.dalvinix.pair.ui.views.pagehead.PagedHead;
import com.dalvinix.pair.util.DateUtils2;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * mContext and mCurUser are not declared here; they come from BaseFragment, as do the
 * initArguments, initActionBar, initEvents and setOptionMenuVisibleHint hooks overridden below.
 */
public class UserInfoFragment extends BaseFragment {

    /**
     * The annotated fields are filled by the generated injector during onCreateView and nulled
     * again in onDestroyView, so they are usable only while the view exists.
     */
    @InjectView(R.id.avatar_page)
    PagedHead mAvatarPage;
    @InjectView(R.id.level_text)
    TextView levelText;
    @InjectView(R.id.level_enter)
    LinearLayout levelEnter;
    @InjectView(R.id.user_name)
    TextView mUserName;
    @InjectView(R.id.user_age)
    TextView mUserAge;
    @InjectView(R.id.user_gender)
    View mUserGender;
    @InjectView(R.id.user_time)
    TextView mUserTime;
    @InjectView(R.id.chatLayout)
    View mChatLayout;
    @InjectView(R.id.followView)
    View mFollowView;
    @InjectView(R.id.checkFaceView)
    View mCheckFaceView;

    @InjectView(R.id.label_viewStub)
    ViewStub mLabelViewStub;
    @InjectView(R.id.interest_viewStub)
    ViewStub mInterestViewStub;
    @InjectView(R.id.like_layout)
    ViewStub mLikeViewStub;

    @InjectView(R.id.channel_viewStub)
    ViewStub mChannelViewStub;
    @InjectView(R.id.events_text)
    TextView mEventsText;
    @InjectView(R.id.events_layout)
    FrameLayout mEventsLayout;
    @InjectView(R.id.fans_text)
    TextView mFansText;
    @InjectView(R.id.fans_layout)
    FrameLayout mFansLayout;
    @InjectView(R.id.followers_text)
    TextView mFollowText;
    @InjectView(R.id.followers_layout)
    FrameLayout mFollowLayout;
    @InjectView(R.id.friend_relation)
    TextView mFriendRelation;
    @InjectView(R.id.friend_relation_layout)
    LinearLayout mFriendLayout;
    @InjectView(R.id.info_title)
    TextView mInfoTitleView;
    @InjectView(R.id.info_item_layout)
    InfoItemLayout mInfoItemLayout;
    @InjectView(R.id.potluck_text)
    TextView mPotluckText;
    @InjectView(R.id.potluck_layout)
    FrameLayout mPotluckLayout;

    /**
     * True when the shown user is the signed-in one. It starts true, and initArguments recomputes
     * it only when arguments are present.
     */
    private boolean mSelf = true;
    /**
     * The user being shown. It is replaced by initArguments, by mHandler after a refresh, and by
     * MessageEvent handling on the own profile; it is null until one of these finds data.
     */
    private User mUser;

    /**
     * Id used for every request about the shown user; it is set even while mUser is still null.
     */
    private String mUserId;

    /**
     * Block reasons, built on first use by showBlockDialog and indexed by the position selected in
     * the dialog.
     */
    private String[] mBlockReason;

    /**
     * Views found inside inflated stubs; each stays null until its stub is inflated.
     */
    private RelativeLayout mLabelLayout;
    private LabelView mLabelView;

    private RelativeLayout mInterestTitle;
    private TextView mInterestView;
    private LabelView mSportView;
    private LabelView mMusicView;
    private LabelView mBookView;
    private LabelView mMovieView;
    private LabelView mFoodsView;
    private LabelView mTravelView;

    /**
     * Root of the inflated channel stub; a non-null value means the stub has already been
     * inflated.
     */
    private View mChannelStubLayout;
    private FrameLayout mFavoriteChannelLayout;
    private LinearLayout mFollowChannelLayout;
    private RelativeLayout mMomentLayout;
    private SimpleDraweeView mLastMomentImage;
    private TextView mLastMomentText;
    private TextView mMomentCount;
    private TextView mMomentTitleCount;

    /**
     * Roots of the inflated label, interest and like stubs. A non-null value means the stub was
     * already inflated, which matters because a ViewStub can be inflated only once.
     */
    private View mLabelStubLayout;
    private View mInterestStubLayout;
    private View mLikeStubLayout;

    /**
     * Toolbar owned by the host activity; it stays null when the host is neither MainActivity nor
     * UserInfoActivity.
     */
    private Toolbar mToolbar;


    /**
     * Arguments and the toolbar are set up before any view exists, so the user and mSelf are
     * already known when onViewCreated first draws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArguments();
        initActionBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_user_info_layout, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered once the views exist and unregistered in onDestroyView, so the event handlers
        // only run while the bound views are present.
        EventBus.getDefault().register(this);
        initEvents();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        ButterKnife.reset(this);
    }

    /**
     * Receives the result of UserUpdateTask, which is created with the codes 0, 1 and 2. Codes 0
     * and 1 both take the user for mUserId from AppCache and redraw with lazy set to true; code 2
     * shows a load-failure toast. The no-argument Handler is tied to the Looper of the thread that
     * creates the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                case 1:
                    // If the cache has no entry, mUser becomes null, and loadInfo and loadPageHead
                    // skip their work.
                    mUser = AppCache.instance().getUserById(mUserId);
                    lazyLoadInfo(true);
                    break;
                case 2:
                    ToastUtils.showToast(mContext, "获取个人信息失败");
                    break;
            }
        }
    };

    /**
     * Single handler for the eight clickable ids bound by the injector, routed by view id. The
     * bundle is shared by the cases that pass uid to the next screen.
     */
    @OnClick({R.id.chatLayout, R.id.followView, R.id.events_layout, R.id.fans_layout, R.id.level_enter,
            R.id.followers_layout, R.id.checkFaceView, R.id.potluck_layout })
    public void itemClick(View view) {
        final Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.followView:
                doFollow();
                break;
            case R.id.level_enter:
                // The level screen opens only once level data is known. For other users, loadInfo
                // also disables this view when lazy is true.
                if (mUser != null && mUser.getLevel() != null) {
                    SysApplication.startActivity(mContext, UserLevelActivity.class);
                }
                break;
            case R.id.checkFaceView:
                // Asks the server to check the current avatar. Code 0 shows the pass dialog with
                // the returned text; any other code shows the fail dialog.
                UserRequest.getInstance().testAvatar(new RequestManager.RequestListener<JSONData>() {

                    @Override
                    public boolean isValid() {
                        // Returns true only while a session is logged in and the fragment is still
                        // attached to an activity that is not finishing.
                        return AppCache.instance().isLogged() && isAdded()
                                && !getActivity().isFinishing();
                    }

                    @Override
                    public void onRequest() {
                    }

                    @Override
                    public void onSuccess(JSONData result, String msg, int code, Class elementType) {
                        if (result.getCode() == 0) {
                            View view = LayoutInflater.from(mContext).inflate(R.layout.view_avatar_true_layout,
                                    null);
                            UserHeadView headView = (UserHeadView) view.findViewById(R.id.headView);
                            TextView message = (TextView) view.findViewById(R.id.message);
                            headView.show(mUser, PhotoType.Type.MIDDLE);
                            message.setText(result.getContent());
                            new DialogWrapper(mContext)
                                    .setView(view)
                                    .positiveText("我知道了").show();
                        } else {
                            View view = LayoutInflater.from(mContext).inflate(R.layout.view_avatar_false_layout,
                                    null);
                            UserHeadView headView = (UserHeadView) view.findViewById(R.id.headView);
                            TextView message = (TextView) view.findViewById(R.id.message);
                            TextView hint = (TextView) view.findViewById(R.id.hint);
                            headView.show(mUser, PhotoType.Type.MIDDLE);
                            String s = result.getContent();
                            // The content is split on a literal dollar sign, which the regex
                            // escapes because a bare one is an end anchor. For "A$B" the message
                            // is A and the hint is B; with no dollar sign only the message is set,
                            // and the hint keeps its layout text.
                            String item[] = s.split("\\$");
                            message.setText(item[0]);
                            if (item.length > 1) {
                                hint.setText(item[1]);
                            }
                            new DialogWrapper(mContext)
                                    .setView(view)
                                    .negativeText("申请人工审核")
                                    .positiveText("更换头像")
                                    .callback(new DialogWrapper.ButtonCallback() {
                                        @Override
                                        public void onNegative() {
                                            // The negative button applies for manual avatar review
                                            // and shows the returned text on code 0. The positive
                                            // button opens the profile editor.
                                            UserRequest.getInstance().checkAvatarApply(new RequestManager.RequestListener<JSONData>() {

                                                @Override
                                                public boolean isValid() {
                                                    return AppCache.instance().isLogged() && isAdded()
                                                            && !getActivity().isFinishing();
                                                }

                                                @Override
                                                public void onRequest() {
                                                }

                                                @Override
                                                public void onSuccess(JSONData result, String msg, int code, Class elementType) {
                                                    if (result.getCode() == 0) {
                                                        View view = LayoutInflater.from(mContext).inflate(R.layout.view_avatar_test_layout,
                                                                null);
                                                        TextView message = (TextView) view.findViewById(R.id.message);
                                                        message.setText(result.getContent());
                                                        new DialogWrapper(mContext)
                                                                .setView(view)
                                                                .positiveText("我知道了").show();
                                                    } else {
                                                        ToastUtils.showToast(mContext, "申请人工审核失败");
                                                    }
                                                }

                                                @Override
                                                public void onError(String message, String code, int httpCode) {
                                                    ToastUtils.showToast(mContext, message);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onPositive() {
                                            SysApplication.startActivity(mContext, SelfInfoEditActivity.class);
                                        }
                                    })
                                    .show();
                        }
                    }

                    @Override
                    public void onError(String message, String code, int httpCode) {
                        ToastUtils.showToast(mContext, message);
                    }
                });
                break;
            case R.id.events_layout:
                bundle.putString("uid", mUserId);
                // Own events open a screen that takes no uid; another user's events pass uid.
                if (mSelf) {
                    SysApplication.startActivity(mContext, SelfForumListActivity.class);
                } else {
                    SysApplication.startActivity(mContext, EventListActivity.class, bundle);
                }
                break;
            case R.id.potluck_layout:
                bundle.putString("uid", mUserId);
                SysApplication.startActivity(mContext, SelfPotluckActivity.class, bundle);
                break;
            case R.id.fans_layout:
                // Fans and follows share one list screen, told apart by the type int.
                bundle.putInt("type", SelfFriendListActivity.Type.FANS.getType());
                bundle.putString("uid", mUserId);
                SysApplication.startActivity(mContext, SelfFriendListActivity.class, bundle);
                break;
            case R.id.followers_layout:
                bundle.putInt("type", SelfFriendListActivity.Type.FOLLOW.getType());
                bundle.putString("uid", mUserId);
                SysApplication.startActivity(mContext, SelfFriendListActivity.class, bundle);
                break;
            case R.id.chatLayout:
                // Friends can chat directly. Non-friends go through explodeTo with exist set to
                // true, which asks the server whether chatting is allowed.
                if (mUser.isFriend()) {
                    // The first friend chat shows a one-time hint, and the chat opens only from
                    // its positive button. The guide flag is set as soon as the dialog is shown,
                    // so a dismissed hint does not appear again.
                    if (!GuideProperty.isChatFriendFirst()) {
                        new DialogWrapper(mContext).title(R.string.prompt).message("好友可以直接发送消息").positiveText("确定").callback(new DialogWrapper.ButtonCallback() {
                            @Override
                            public void onNegative() {

                            }

                            @Override
                            public void onPositive() {
                                Bundle bundle = new Bundle();
                                bundle.putString("from", Utils.json(new ChatUser(mUser)));
                                SysApplication.startActivity(mContext, ChatActivity.class, bundle);
                            }
                        }).show();
                        GuideProperty.setChatFriendFirst(true);
                        break;
                    } else {
                        // Later friend chats open at once, passing the user as ChatUser JSON under
                        // "from".
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("from", Utils.json(new ChatUser(mUser)));
                        SysApplication.startActivity(mContext, ChatActivity.class, bundle2);
                        break;
                    }
                } else {
                    explodeTo(true);
                }
                break;
        }
    }

    /**
     * Only the own profile reacts. The current user is re-read from AppCache; an avatar change
     * then reloads just the photo pager, while an info change redraws every section.
     */
    public void onEventMainThread(MessageEvent event) {
        if (mSelf) {
            mUser = AppCache.instance().getCurUser();
            if ("android.intent.action.AVATAR_CHANGE_ACTION".equals(event.getEventType())) {
                loadPageHead();
            } else if ("android.intent.action.USER_INFO_CHANGE_ACTION".equals(event.getEventType())) {
                lazyLoadInfo(true);
            }
        }
    }

    public void onEventMainThread(MomentEvent event) {
        Logger.log(event.getEventType());
        // After a moment is published, the user is fetched again with the same codes as
        // initArguments, so mHandler redraws the page.
        if ("android.intent.action.MOMENT_PUBLISH_SUCCESS_ACTION".equals(event.getEventType())) {
            UserUpdateTask.newInstance(mHandler, 0, 1, 2).update(mUserId);
        }
    }

    public void onEventMainThread(UserLevelEvent event) {
        // The new level is fetched over the network by updateLevel rather than read from the
        // event.
        if ("android.intent.action.USER_LEVEL_UPDATE_ACTION".equals(event.getEventType())) {
            updateLevel();
        }
    }


    /**
     * Passes hidden straight through: false, meaning the fragment is being shown, builds the
     * toolbar menu, and true clears it.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        setOptionMenuVisibleHint(hidden);
    }


    /**
     * Redraws every section from mUser in a fixed order. lazy only affects loadInfo: the first
     * draw from initEvents passes false, and redraws after a refresh pass true.
     */
    private void lazyLoadInfo(boolean lazy) {
        loadInfo(lazy);
        loadPageHead();
        // Null-checked because ButterKnife.reset clears the injected field.
        if (mInfoItemLayout != null) {
            mInfoItemLayout.setLoadUser(mUser);
        }
        refreshInterestInfo();
        loadChannelInfo();
    }

    /**
     * Fills the header, labels and relation text. The whole body sits in one try block, so any
     * exception skips the remaining updates and is only printed.
     */
    private void loadInfo(boolean lazy) {
        User user = mUser;
        try {
            if (user != null) {
                String s = null;
                if (mSelf) {
                    s = "我的信息";
                } else {
                    s = mUser.getName();
                }

                // Appends " rb" to the title when the signed-in user's uid passes
                // ToolUtils.isInList and the shown user's robot value is non-empty.
                String title = ToolUtils.isInList(AppCache.instance().getCurUser().getUid()) && ! ToolUtils.isEmpty(mUser.isRobot()) ? s + " rb" : s;

                mToolbar.setTitle(title);

                // Gender "1" picks the male icon; any other value picks the female icon.
                mUserGender.setBackgroundResource(mUser.getGender().equals("1") ? R.drawable.ic_male_icon : R.drawable.ic_female_icon);
                mUserName.setText(mUser.getName() + ",");

                // The own profile shows a fixed distance of 0m.
                mUserTime.setText(mSelf ? "0m" : mUser.getDistance());

                mUserAge.setText(DateUtils2.getAge(mUser.getBirthday()));

                mInfoTitleView.setText(mSelf ? "我的信息" : "Ta的信息");
                mEventsText.setText(mSelf ? "我的活动" : "Ta的活动");
                mFollowText.setText(mSelf ? "我的关注" : "Ta的关注");
                mFansText.setText(mSelf ? "我的粉丝" : "Ta的粉丝");
                mPotluckText.setText(mSelf ? "我的Potluck" : "Ta的Potluck");

                // The likes section is for the own profile only and appears once the like-count
                // string is non-empty. The stub is inflated on first use, while the count and
                // click listener are set again on every call.
                if (mSelf && !ToolUtils.isEmpty(mUser.getGotLikes())) {
                    if (mLikeStubLayout == null) {
                        mLikeStubLayout = mLikeViewStub.inflate();
                    }
                    ((TextView) mLikeStubLayout.findViewById(R.id.like_count)).setText(mUser.getGotLikes());
                    mLikeStubLayout.findViewById(R.id.like_jump).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SysApplication.startActivity(mContext, LikeAcquisitionActivity.class);
                        }
                    });
                }

                if (mUser.getLevel() != null) {
                    levelText.setText("LV" + mUser.getLevel().getLevel());
                }

                if (mSelf) {
                    //等级 自己
					levelEnter.setSelected(false);
					levelEnter.setEnabled(true);

                    //测试头像
                    mCheckFaceView.setVisibility(View.VISIBLE);

                    mFollowView.setVisibility(View.GONE);
                    mChatLayout.setVisibility(View.GONE);
                } else {
                    // For other users, the follow and chat buttons and the disabled level badge
                    // are applied only when lazy is true, that is after a refresh has returned.
                    // The first draw from initEvents therefore leaves them as the layout defines
                    // them.
                    if (lazy) {

                        mCheckFaceView.setVisibility(View.GONE);

                        mFollowView.setVisibility(View.VISIBLE);
                        mChatLayout.setVisibility(View.VISIBLE);
                        mFollowView.setSelected(mUser.isMomentFollow());
                        levelEnter.setSelected(true);
                        levelEnter.setEnabled(false);
                        levelEnter.setBackgroundColor(getResources().getColor(R.color.transparent));
                    }
                }
                // Relation type 0 leaves mFriendLayout unchanged. Types 1 and 2 read the first
                // relation entry, which must split on commas into exactly two parts; the second
                // part is looked up as a contact number, and the first match's name is quoted. For
                // "x,y" the lookup uses y, while a one- or three-part entry leaves the name empty.
                // Type 2 adds a suffix to the same text, and any other non-zero type sets null
                // text.
                if (mUser.getRelationType() != 0) {
                    // The relation line is shown for other users only.
                    mFriendLayout.setVisibility(mSelf ? View.GONE : View.VISIBLE);
                    Spanned span = null;
                    String contact_name = "";
                    if (mUser.getRelationType() == 1) {
                        String[] item = mUser.getRelationUser().get(0).split(",");
                        if (item.length == 2) {
                            List<Contact> contacts = ContactDBOperator.getInstance().getContactByNumber(item[1]);
                            if (contacts != null && contacts.size() > 0) {
                                contact_name = contacts.get(0).getName();
                            }
                        }
                        span = Html.fromHtml("通讯录好友 <font color=#2b2b2b> \"" + contact_name + "\"</font>");
                    } else if (mUser.getRelationType() == 2) {
                        String[] item = mUser.getRelationUser().get(0).split(",");
                        if (item.length == 2) {
                            List<Contact> contacts = ContactDBOperator.getInstance().getContactByNumber(item[1]);
                            if (contacts != null && contacts.size() > 0) {
                                contact_name = contacts.get(0).getName();
                            }
                        }
                        span = Html.fromHtml("通讯录好友 <font color=#2b2b2b> \"" + contact_name + "\"</font> 的好友");
                    }
                    mFriendRelation.setText(span);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 个性 兴趣标签
     */
    private void loadInterest() {
        // Does nothing when the user or its tags are null. Personal tags go in the label stub. The
        // interest stub is inflated whenever tags exist; then each of the six categories is shown
        // when non-empty and hidden otherwise.
        if (mUser == null) {
            return;
        }
        Tags tags = mUser.getTags();
        if (tags != null) {
            // Collects the visible category views in display order so that the last one can get
            // the full-width divider.
            ArrayList<LabelView> list = new ArrayList<LabelView>();
            if (tags.getPersonal() != null && tags.getPersonal().length > 0) {
                if (mLabelStubLayout == null) {
                    mLabelStubLayout = mLabelViewStub.inflate();
                    mLabelView = (LabelView) mLabelStubLayout.findViewById(R.id.label_view);
                    mLabelLayout = (RelativeLayout) mLabelStubLayout.findViewById(R.id.label_layout);
                }
                mLabelLayout.setVisibility(View.VISIBLE);
                mLabelView.setVisibility(View.VISIBLE);
                mLabelView.setTitle(R.drawable.ic_personality);
                mLabelView.setContent(tags.getPersonal());
                mLabelView.setHint("我的个性标签");
                mLabelView.setItemBgDrawble(R.drawable.btn_personality_label);
                // Personal tags use edit mode false, while every category below uses true.
                mLabelView.setEditMode(false);
                mLabelView.setClickableMode(true);
                mLabelView.setArrowVisibity(false);
                mLabelView.fullDivider();
            } else {
                // With no personal tags, the label views are hidden only if the stub was inflated
                // on an earlier call.
                if (mLabelView != null) {
                    mLabelView.setVisibility(View.GONE);
                }
                if (mLabelLayout != null) {
                    mLabelLayout.setVisibility(View.GONE);
                }
            }
            // The interest stub is inflated even when every category is empty; mInterestTitle then
            // hides the section header.
            if (mInterestStubLayout == null) {
                mInterestStubLayout = mInterestViewStub.inflate();
                mInterestView = (TextView) mInterestStubLayout.findViewById(R.id.interest_title_text);
                mInterestTitle = (RelativeLayout) mInterestStubLayout.findViewById(R.id.interest_title);
                mSportView = (LabelView) mInterestStubLayout.findViewById(R.id.label_sport);
                mMusicView = (LabelView) mInterestStubLayout.findViewById(R.id.label_music);
                mBookView = (LabelView) mInterestStubLayout.findViewById(R.id.label_book);
                mMovieView = (LabelView) mInterestStubLayout.findViewById(R.id.label_movie);
                mFoodsView = (LabelView) mInterestStubLayout.findViewById(R.id.label_foods);
                mTravelView = (LabelView) mInterestStubLayout.findViewById(R.id.label_travel);
            }
            mInterestView.setText(mSelf ? "我的兴趣" : "Ta的兴趣");

            if (tags.getSport() != null && tags.getSport().length > 0) {
                mSportView.setVisibility(View.VISIBLE);
                mSportView.setTitle(R.drawable.ic_sport);
                mSportView.setHint("我喜欢的运动");
                mSportView.setContent(tags.getSport());
                mSportView.setClickableMode(true);
                mSportView.setItemBgDrawble(R.drawable.btn_sport_label);
                mSportView.setEditMode(true);
                mSportView.setArrowVisibity(false);
                list.add(mSportView);
            } else {
                mSportView.setVisibility(View.GONE);
            }
            if (tags.getMusic() != null && tags.getMusic().length > 0) {
                mMusicView.setVisibility(View.VISIBLE);
                mMusicView.setTitle(R.drawable.ic_music);
                mMusicView.setHint("我喜欢的音乐");
                mMusicView.setContent(tags.getMusic());
                mMusicView.setItemBgDrawble(R.drawable.btn_music_label);
                mMusicView.setClickableMode(true);
                mMusicView.setEditMode(true);
                mMusicView.setArrowVisibity(false);
                list.add(mMusicView);
            } else {
                mMusicView.setVisibility(View.GONE);
            }
            if (tags.getBook() != null && tags.getBook().length > 0) {
                mBookView.setVisibility(View.VISIBLE);
                mBookView.setTitle(R.drawable.ic_book);
                mBookView.setHint("我喜欢的书和动漫");
                mBookView.setContent(tags.getBook());
                mBookView.setItemBgDrawble(R.drawable.btn_book_label);
                mBookView.setClickableMode(true);
                mBookView.setEditMode(true);
                mBookView.setArrowVisibity(false);
                list.add(mBookView);
            } else {
                mBookView.setVisibility(View.GONE);
            }
            if (tags.getMovie() != null && tags.getMovie().length > 0) {
                mMovieView.setVisibility(View.VISIBLE);
                mMovieView.setTitle(R.drawable.ic_movie);
                mMovieView.setHint("我喜欢的影视");
                mMovieView.setContent(tags.getMovie());
                mMovieView.setItemBgDrawble(R.drawable.btn_movie_label);
                mMovieView.setClickableMode(true);
                mMovieView.setEditMode(true);
                mMovieView.setArrowVisibity(false);
                list.add(mMovieView);
            } else {
                mMovieView.setVisibility(View.GONE);
            }
            if (tags.getFoods() != null && tags.getFoods().length > 0) {
                mFoodsView.setVisibility(View.VISIBLE);
                mFoodsView.setTitle(R.drawable.ic_foods);
                mFoodsView.setHint("我喜欢的美食");
                mFoodsView.setContent(tags.getFoods());
                mFoodsView.setItemBgDrawble(R.drawable.btn_foods_label);
                mFoodsView.setClickableMode(true);
                mFoodsView.setArrowVisibity(false);
                mFoodsView.setEditMode(true);
                list.add(mFoodsView);
            } else {
                mFoodsView.setVisibility(View.GONE);
            }

            if (tags.getTravel() != null && tags.getTravel().length > 0) {
                mTravelView.setVisibility(View.VISIBLE);
                mTravelView.setTitle(R.drawable.ic_travel);
                mTravelView.setHint("我的旅行足迹");
                mTravelView.setItemBgDrawble(R.drawable.btn_travel_label);
                mTravelView.setContent(tags.getTravel());
                mTravelView.setClickableMode(true);
                mTravelView.setEditMode(true);
                mTravelView.setArrowVisibity(false);
                list.add(mTravelView);
            } else {
                mTravelView.setVisibility(View.GONE);
            }

            try {
                if (list.size() > 0) {
                    // Only the last visible category gets the full divider; with none visible,
                    // nothing is changed.
                    list.get(list.size() - 1).fullDivider();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The header is visible only when at least one category is shown.
            mInterestTitle.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 个人相册预览头
     */
    private void loadPageHead() {
        // Returns early when there is no user or the injected view has been reset.
        if (mUser == null || mAvatarPage == null) {
            return;
        }
        List<String> str = mUser.getPhotos();
        ArrayList<String> item = new ArrayList<String>();
        // Without photos, the avatar alone is shown as a single page.
        if (str == null || str.isEmpty()) {//先加载头像
            str = new ArrayList<String>();
            str.add(mUser.getAvatar());
        }

        // Each entry becomes an original-size URL. The size check runs after adding, so at most
        // eight URLs are kept: ten photos give eight pages.
        for (String s : str) {
            item.add(ToolUtils.getAvatarUrl(mUser.getUid(), s, PhotoType.Type.ORIGINAL));
            if (item.size() > 7) {
                break;
            }
        }
        mAvatarPage.setViews(item);
        mAvatarPage.notifyDataSetChanged();
        mAvatarPage.setHeaderOffScreenPageLimit(item.size());
    }

    /**
     * Without arguments, the page shows the current user from mCurUser and no refresh is started.
     * With arguments, a "user" JSON string takes precedence over "uid". An empty id finishes the
     * host activity; otherwise mSelf compares ids, a cached copy replaces the parsed one if there
     * is one, and UserUpdateTask refreshes the user with result codes 0, 1 and 2 for mHandler.
     */
    @Override
    protected void initArguments() {
        super.initArguments();
        Bundle bundle = getArguments();
        if (bundle == null) {
            mUser = mCurUser;
            mUserId = mUser.getUid();
            mSelf = true;
        } else {
            mUserId = bundle.getString("uid");
            String s = bundle.getString("user");
            if (!ToolUtils.isEmpty(s)) {
                mUser = Utils.parse(s, User.class);
                mUserId = mUser.getUid();
            }
            if (ToolUtils.isEmpty(mUserId)) {
                // Finishing the activity does not end this method; mSelf keeps its default of
                // true.
                getActivity().finish();
            } else {
                mSelf = mCurUser.getUid().equals(mUserId);
                User user = AppCache.instance().getUserById(mUserId);
                if (user != null) {
                    mUser = user;
                }
                UserUpdateTask.newInstance(mHandler, 0, 1, 2).update(mUserId);
            }
        }
    }

    /**
     * Takes the toolbar from one of two host types. Inside UserInfoActivity the fragment is
     * visible at once, so the menu is built right away; under MainActivity it is built only when
     * onHiddenChanged reports the fragment shown.
     */
    @Override
    protected void initActionBar() {
        setHasOptionsMenu(true);
        if (getActivity() instanceof MainActivity) {
            mToolbar = ((MainActivity) getActivity()).getToolbar();
        } else if (getActivity() instanceof UserInfoActivity) {
            mToolbar = ((UserInfoActivity) getActivity()).getToolbar();
            setOptionMenuVisibleHint(false);
        }
    }

    @Override
    protected void initEvents() {
        // The first draw uses whatever user initArguments found, with lazy set to false.
        lazyLoadInfo(false);
    }

    /**
     * false means the fragment is being shown. It then inflates one of three menus (own profile, a
     * super admin viewing another user, or anyone else viewing another user) and sets the title
     * and item listener. true clears the menu, which also keeps repeated shows from stacking
     * items, because inflateMenu adds to the existing menu.
     */
    @Override
    protected void setOptionMenuVisibleHint(boolean visible) {
        if (mToolbar != null) {
            if (!visible) {
                if (mSelf) {
                    mToolbar.inflateMenu(R.menu.myself_info_menu);
                } else if (AppCache.instance().getCurUser().isSuperAdmin()) {
                    mToolbar.inflateMenu(R.menu.admin_block_menu);
                } else {
                    mToolbar.inflateMenu(R.menu.user_info_menu);
                }

                // The title stays empty while another user's data has not loaded.
                mToolbar.setTitle(mSelf ? "我的信息" : mUser == null ? "" : mUser.getName());
                mToolbar.setLogo(null);
                mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.item_edit:
                                SysApplication.startActivity(mContext, SelfInfoEditActivity.class);
                                break;
                            case R.id.item_settings:
                                SysApplication.startActivity(mContext, UserSetActivity.class);
                                break;
                            // Blocking another user's info goes through a reason dialog; blocking
                            // their moments opens a settings screen with targetId.
                            case R.id.info_block: //屏蔽他的信息
                                showBlockDialog();
                                break;
                            case R.id.moment_block: //屏蔽他的动态
                                Bundle bundle = new Bundle();
                                bundle.putString("targetId", mUserId);
                                SysApplication.startActivity(mContext, UserBlockSettingActivity.class, bundle);
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
                // One-time guide on the own profile: the score screen opens once the level reports
                // tasks, and only then is the guide flag set, so the check repeats on later shows
                // until it fires.
                if (mSelf && !GuideProperty.isFastLevelUpFirst()) { //赚经验
                    if(mUser != null && mUser.getLevel() != null&&mUser.getLevel().isDoTask()) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("newuser_hint", true);
                        SysApplication.startActivity(mContext, ObtainScoreActivity.class, bundle);
                        GuideProperty.setFastLevelUpFirst(true);
                    }
                }
            } else {
                mToolbar.getMenu().clear();
            }
        }
    }


    /**
     * Wraps loadInterest so that a failure there does not stop loadChannelInfo, which lazyLoadInfo
     * calls next.
     */
    private void refreshInterestInfo() {
        try {
            loadInterest();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 等级
     */
    private void updateLevel() {
        // Fetches the level list, caches the first entry's level in AppCache and updates the badge
        // text; errors are ignored.
        UserRequest.getInstance().getUserLevel(new RequestManager.RequestListener<UserLevelList>() {
            @Override
            public boolean isValid() {
                return AppCache.instance().isLogged() && isAdded()
                        && !getActivity().isFinishing();
            }

            @Override
            public void onRequest() {
            }

            @Override
            public void onSuccess(UserLevelList result, String msg,
                                  int code, Class elementType) {
                UserLevel ul = result.get(0);
                if (ul != null) {
                    if (ul.getLevel() != null) {
                        AppCache.instance().setUserLevel(ul.getLevel());
                        levelText.setText("LV" + ul.getLevel().getLevel());
                    }
                }
            }

            @Override
            public void onError(String message, String code, int httpCode) {
            }
        });
    }

    /**
     * 频道
     */
    private void loadChannelInfo() {
        try {
            Moment moment = null;
            // Only the first entry of the last-moment list is shown.
            if (mUser.getLastMoment() != null && !mUser.getLastMoment().isEmpty()) {
                moment = mUser.getLastMoment().get(0);
            }
            // Listeners are attached only on the first inflate. The moment listener reads mUser
            // when tapped, so it follows later changes of user.
            if (mChannelStubLayout == null) {
                mChannelStubLayout = mChannelViewStub.inflate();
                mFavoriteChannelLayout = (FrameLayout) mChannelStubLayout.findViewById(R.id.favorite_layout);
                mFollowChannelLayout = (LinearLayout) mChannelStubLayout.findViewById(R.id.follow_layout);
                mMomentLayout = (RelativeLayout) mChannelStubLayout.findViewById(R.id.publish_layout);
                mMomentCount = (TextView) mChannelStubLayout.findViewById(R.id.moment_count);
                mMomentTitleCount = (TextView) mChannelStubLayout.findViewById(R.id.moment_count_title);
                mLastMomentText = (TextView) mChannelStubLayout.findViewById(R.id.moment_text);
                mLastMomentImage = (SimpleDraweeView) mChannelStubLayout.findViewById(R.id.moment_image);

                mFollowChannelLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SysApplication.startActivity(mContext, SelfChannelListActivity.class);
                    }
                });

                mFavoriteChannelLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SysApplication.startActivity(mContext, FavoriteChannelActivity.class);
                    }
                });
                mMomentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", mUser.getUid());
                        SysApplication.startActivity(mContext, MomentListActivity.class, bundle);
                    }
                });
            }

            // The favourite and followed channel rows are for the own profile only; the moment row
            // needs a moment.
            mFavoriteChannelLayout.setVisibility(mSelf ? View.VISIBLE : View.GONE);
            mFollowChannelLayout.setVisibility(mSelf ? View.VISIBLE : View.GONE);
            mMomentLayout.setVisibility(moment == null ? View.GONE : View.VISIBLE);
            if (moment != null) {
                // Image loading has its own try block, so a moment without images still gets its
                // text and count.
                try {
                    mLastMomentImage.setImageURI(Uri.parse(moment.getImages().get(0).getSmall()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mLastMomentText.setText(moment.getText());
                mMomentTitleCount.setText(String.format("%s的吃货说", mSelf ? "我" : "Ta"));
                mMomentCount.setText(moment.getTotalCount() + "");
            }

            // The whole channel stub hides when all three rows are hidden; for other users that
            // means whenever there is no moment.
            boolean hidden = mFavoriteChannelLayout.getVisibility() == View.GONE && mFollowChannelLayout.getVisibility() == View.GONE && mMomentLayout.getVisibility() == View.GONE;
            mChannelStubLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关注
     */
    private void doFollow() {
        if (mUser != null) {
            // Requests the opposite of the current follow state. The local state flips only after
            // a code 0 reply; the button is then updated and a USER_FOLLOW_UPDATE_ACTION event is
            // posted for other listeners.
            MomentRequest.getInstance().setUserMomentFollow(mUser.getUid(), !mUser.isMomentFollow(), new RequestManager.RequestListener<JSONData>() {
                @Override
                public boolean isValid() {
                    return AppCache.instance().isLogged() && isAdded()
                            && !getActivity().isFinishing();
                }

                @Override
                public void onRequest() {

                }

                @Override
                public void onError(String message, String code, int httpCode) {
                    ToastUtils.showToast(mContext, message);
                }

                @Override
                public void onSuccess(JSONData result, String msg, int code, Class elementType) {
                    if (result.getCode() == 0) {
                        mUser.setMomentFollow(!mUser.isMomentFollow());
                        mFollowView.setSelected(mUser.isMomentFollow());
                        EventBus.getDefault().post(new MessageEvent("android.intent.action.USER_FOLLOW_UPDATE_ACTION"));
                    } else {
                        ToastUtils.showToast(mContext, "关注失败");
                    }
                }
            });
        }
    }

    private void showBlockDialog() {
        // Built once and kept; the dialog's selected index maps straight into this array.
        if (mBlockReason == null) {
            mBlockReason = new String[]{"色情相关", "资料不当", "垃圾广告"};
        }
        new DialogWrapper(mContext)
                .title("屏蔽Ta")
                .items(mBlockReason, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        blockUser(mBlockReason[which]);
                    }
                })
                .negativeText(android.R.string.cancel)
                .show();
    }

    /**
     * 屏蔽
     */
    private void blockUser(String r) {
        // Blocks mUserId with the chosen reason text. On code 0 the id is added to AppCache's
        // block list and the stored chat messages with that user are deleted; other codes show the
        // server's message.
        FriendRequest.getInstance().blockUser(mUserId, r, new RequestManager.RequestListener<JSONData>() {

            @Override
            public boolean isValid() {
                return AppCache.instance().isLogged() && isAdded()
                        && !getActivity().isFinishing();
            }

            @Override
            public void onRequest() {

            }

            @Override
            public void onError(String message, String code, int httpCode) {
                ToastUtils.showToast(mContext, message);
            }

            @Override
            public void onSuccess(JSONData result, String msg, int code, Class elementType) {
                if (result.getCode() == 0) {
                    ToastUtils.showToast(mContext, "屏蔽成功");
                    AppCache.instance().addBlock(mUserId);
                    MessageDBOperator.getInstance().delChatMsgByUser(mUserId);
                } else {
                    ToastUtils.showToast(mContext, result.getMessage());
                }
            }

        });
    }


    /**
     * 其他用户信息页 提示爆灯
     */
    private void showExplode(final RequestResult.Explode explode) {

        // Checks isAdded because this runs from a network callback that may arrive after the
        // fragment was removed.
        if (isAdded()) {
            final View view = LayoutInflater.from(mContext).inflate(R.layout.explode_positive_layout, null);
            ((TextView) view.findViewById(R.id.title)).setText("为Ta爆灯");
            TextView message = (TextView) view.findViewById(R.id.message);
            // The text embeds the daily total and the remaining count sent by the server.
            String content = "Ta已屏蔽陌生人消息，爆灯后依然可以聊天\n每日限用" + explode.getTotal() + "次，今天还有" + explode.getAvailable() + "次可用\nps：晚上10点后恢复";
            SpannableString ss = new SpannableString(content);
            // The colour and size spans cover the single character at index 32 of content; editing
            // the text before it, or a change in its length, shifts which character is styled.
            ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.default_color)), 32, 33, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ss.setSpan(new RelativeSizeSpan(1.2f), 32, 33, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            message.setText(ss);

            new DialogWrapper(mContext)
                    .setView(view)
                    .positiveText("确定使用")
                    .negativeText(android.R.string.cancel)
                    .callback(new DialogWrapper.ButtonCallback() {
                        @Override
                        public void onNegative() {

                        }

                        @Override
                        public void onPositive() {
                            // Confirming calls explodeTo with exist set to false, which sends "0"
                            // and opens the chat on code 0.
                            explodeTo(false);
                        }
                    })
                    .show();
        }
    }

    /**
     * 已屏蔽
     */
    private void showHideExplode() {
        // Same isAdded guard; the text here is fixed and uses no server data.
        if (isAdded()) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.explode_hide_layout, null);
            ((TextView) view.findViewById(R.id.title)).setText("对方屏蔽了爆灯");
            ((TextView) view.findViewById(R.id.message)).setText("Ta屏蔽了陌生人消息和爆灯，你不如尝试下留言、点赞或者在活动中与Ta邂逅。\nps：爆灯后可直接开始聊天\n   每日限用3次");
            new DialogWrapper(mContext)
                    .setView(view)
                    .positiveText("知道了")
                    .show();
        }
    }

    /**
     * 没爆点
     */
    private void showNoExplode(RequestResult.Explode explode) {
        // Counts down to the next 22:00 in the device's time zone. The base is the server-sent
        // time in seconds times 1000, or the server clock when none is given; if the base is
        // already past 22:00 that day, the target moves to the next day. A base of 23:30 gives
        // 22.5 hours, 08:00 gives 14 hours, and exactly 22:00 gives zero.
        if (isAdded()) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.explode_no_permission_layout, null);
            ((TextView) view.findViewById(R.id.title)).setText("爆灯机会已用完");
            TextView messageView = ((TextView) view.findViewById(R.id.message));
            messageView.setText("Ta屏蔽了陌生人消息，我们会在每天晚上10点恢复爆灯权限\n请耐心等待啦...");
            CountdownView countdownView = (CountdownView) view.findViewById(R.id.time);
            final long localTime = (explode != null && explode.getTime() > 0L) ? explode.getTime() * 1000L : ServerTimeManager.getInstance().getServerTimeMillis();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(localTime);
            calendar.set(Calendar.HOUR_OF_DAY, 22);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            if (localTime > calendar.getTimeInMillis()) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }

            long time = calendar.getTimeInMillis() - localTime;
            countdownView.initTime(time);
            new DialogWrapper(mContext)
                    .setView(view)
                    .positiveText("知道了")
                    .show();
        }
    }

    /**
     * exist true is the first check from the chat button; false is the confirmed request from
     * showExplode. The waiting dialog shown in onRequest is dismissed on error and after every
     * success branch.
     */
    private void explodeTo(final boolean exist) {
        PairRequest.getInstance().explodePair(mUserId, exist ? "1" : "0", new RequestManager.RequestListener<RequestResult.ExplodeList>() {
            @Override
            public boolean isValid() {
                return AppCache.instance().isLogged() && isAdded()
                        && !getActivity().isFinishing();
            }

            @Override
            public void onError(String message, String code, int httpCode) {
                WaitingDialog.dismissWaitingDialog();
                ToastUtils.showToast(mContext, message);
            }

            @Override
            public void onRequest() {
                WaitingDialog.showWaitingDialog(mContext);
            }

            @Override
            public void onSuccess(RequestResult.ExplodeList result, String msg, int code, Class elementType) {
                // With exist true, the code picks the next step: 0 opens the chat, 26010 with data
                // asks for confirmation, 26006 shows the blocked dialog, 26007 shows the countdown
                // with or without data, and 26011 records a launch message and then opens the
                // chat. Any other code only dismisses the waiting dialog.
                if (exist) {
                    if (result.getCode() == 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("from", Utils.json(new ChatUser(mUser)));
                        SysApplication.startActivity(mContext, ChatActivity.class, bundle);
                    } else if (result.getCode() == 26010) {
                        if (result.getData().size() > 0) {
                            showExplode(result.getData().get(0));
                        } else {
                            ToastUtils.showToast(mContext, result.getMessage());
                        }
                    } else if (result.getCode() == 26006) {
                        showHideExplode();
                    } else if (result.getCode() == 26007) {
                        if (result.getData().size() > 0) {
                            showNoExplode(result.getData().get(0));
                        } else {
                            showNoExplode(null);
                        }
                    } else if (result.getCode() == 26011) {//弹出发送条信息
                        if (result.getData().size() > 0) {
                            // Looks for an already stored launch message with the same activity
                            // and activity id, so the same launch is not sent twice. Each stored
                            // message is cast to ChatLaunchMessage.
                            List<XMessage> list = MessageDBOperator.getInstance().getMsgByContentType(mUserId, MessageType.CHAT, MessageContentType.LAUNCH);
                            RequestResult.Explode explode = result.getData().get(0);
                            boolean flag = false;
                            for (XMessage message : list) {
                                ChatLaunchMessage m = (ChatLaunchMessage)message;
                                if (m.getActivity().equals(explode.getActivity().getActivity()) && m.getActivityId().equals(explode.getActivity().getActivityId())) {
                                    flag = true;
                                    break;
                                }
                            }
                            //写入消息
                            if (!flag) {
                                ChatLaunchMessage message = new ChatLaunchMessage(MessageType.CHAT);
                                message.setToUser(new ChatUser(mUser));
                                message.setFromUser(new ChatUser(AppCache.instance().getCurUser()));
                                message.setActivity(explode.getActivity().getActivity());
                                message.setActivityId(explode.getActivity().getActivityId());
                                message.setContent(explode.getActivity().getContent());
                                MessageManager.getInstance().send(message);
                            }
                        }
                        // The chat opens for 26011 even when the data list is empty.
                        Bundle bundle = new Bundle();
                        bundle.putString("from", Utils.json(new ChatUser(mUser)));
                        SysApplication.startActivity(mContext, ChatActivity.class, bundle);
                    }
                } else if (result.getCode() == 0) {
                    ToastUtils.showToast(mContext, "爆灯成功");
                    // A confirmed request succeeded, so a local prompt message is added to the
                    // conversation before the chat opens.
                    MessageDBOperator.getInstance().createPromptMessage(AppCache.instance().getCurUser(), mUser, ServerTimeManager.getInstance().getServerTime(), MessagePromptType.NORMAL, "你对Ta的青睐已经送达^_^");
                    Bundle bundle = new Bundle();
                    bundle.putString("from", Utils.json(new ChatUser(mUser)));
                    SysApplication.startActivity(mContext, ChatActivity.class, bundle);
                } else {
                    ToastUtils.showToast(mContext, "爆灯失败");
                }
                WaitingDialog.dismissWaitingDialog();
            }
        });
    }
}
