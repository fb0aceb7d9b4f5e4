/*
 * Provides the group chat screen on top of AChatActivity, using the ChatGroup parsed from the
 * "from" extra. initInfo first takes the Group from AppCache, then starts GroupUpdateTask.
 * mHandler stores the result in mGroup and refreshes the input/join layouts, the title and the
 * info menu item. A banner lists pending join applications from MessageDBOperator and opens
 * GroupApplysActivity when tapped. EventBus events refresh the banner or switch the layout when
 * the user joins or quits, or when the group is deleted. Because onCreate calls initInfo before
 * super.onCreate, most methods treat mChatGroup as set and mGroup as possibly null.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dalvinix.core.model.common.Group;
import com.dalvinix.core.model.im.ChatGroup;
import com.dalvinix.core.model.im.ChatMessage;
import com.dalvinix.core.model.im.ChatUser;
import com.dalvinix.core.model.im.MessageContentType;
import com.dalvinix.core.model.im.MessageType;
import com.dalvinix.core.model.im.SimpleUser;
import com.dalvinix.core.model.im.SystemApplyMessage;
import com.dalvinix.core.model.im.XMessage;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.db.MessageDBOperator;
import com.dalvinix.pair.model.PhotoType;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.request.async.GroupUpdateTask;
import com.dalvinix.pair.request.async.TaskHandler;
import com.dalvinix.pair.ui.views.avatar.UserHeadView;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GroupChatActivity extends AChatActivity {
    private Toolbar mToolbar;
    /**
     * mChatGroup comes from the intent. mGroup is the fuller record from the cache or the update
     * task, and it may be null.
     */
    private ChatGroup mChatGroup;
    private Group mGroup;
    private UserHeadView mHintHeadView;
    private TextView mHintView;
    private View mHintLayout;
    /**
     * Set to true by join and quit events, then passed as "update" to GroupInfoActivity.
     */
    private boolean mGroupChaned;
    /**
     * Null until onCreateOptionsMenu runs, so the handler and the delete event check it before
     * use.
     */
    private MenuItem mMenuItem;

    /**
     * Receives GroupUpdateTask's result. A type of 0 takes the success path, and any other type
     * shows a failure toast.
     */
    TaskHandler<Group> mHandler = new TaskHandler<Group>() {

        @Override
        public void handFail(String result) {
            ToastUtils.showToast(mContext, "获取群信息失败:" + result);
            // Even on failure the layout is recomputed, so the input and join areas leave the
            // hidden state set in initViews.
            updateChatLayout();
        }

        @Override
        public void handResult(int type, Group t) {
            // mGroup is replaced before the type is checked.
            mGroup = t;
            if (type == 0) {
                if (mMenuItem != null)
                    mMenuItem.setVisible(mGroup != null && !mGroup.isDel());
                updateChatLayout();
                updateTitle();
            } else {
                ToastUtils.showToast(mContext, "获取群信息失败");
                updateChatLayout();
            }
        }
    };

    private void initInfo(Intent intent) {
        mChatGroup = Utils.parse(intent.getStringExtra("from"), ChatGroup.class);
        if (mChatGroup == null) {
            // finish() does not stop onCreate, so later code that reads mChatGroup (initEvents,
            // updateApplyView) checks it for null.
            finish();
        } else {
            // The cached group is shown at once while the update task fetches a fresh one.
            mGroup = AppCache.instance().getGroupById(mChatGroup.getGroupId());
            GroupUpdateTask.newInstance(mHandler).update(mChatGroup.getGroupId());
            // updateTitle returns early while mToolbar is null, as during the first onCreate. From
            // onNewIntent it updates the title.
            updateTitle();
        }
    }

    private void updateApplyView() {
        if (mChatGroup == null)
            return;
        // Returns a raw List whose elements are cast to SystemApplyMessage below.
        List messages = MessageDBOperator.getInstance().getGroupApplyMessages(mChatGroup.getGroupId());
        if (messages.size() > 0) {
            mHintLayout.setVisibility(View.VISIBLE);
            SimpleUser user = ((SystemApplyMessage) messages.get(0)).getSimpleUser();
            mHintHeadView.show(user.getUid(), user.getAvatar(), PhotoType.Type.SMALL);
            // One application names its sender. With several, for example 3, the text names the
            // first sender plus the count 3.
            if (messages.size() == 1) {
                mHintView.setText(user.getName() + "申请加入活动");
            } else {
                mHintView.setText(user.getName() + "等" + messages.size() + "名群友申请加入活动");
            }
        } else {
            mHintLayout.setVisibility(View.GONE);
        }
    }

    private void updateChatLayout() {
        // A missing or deleted group hides input and shows the join area with the disbanded text.
        if (mGroup == null || mGroup.isDel()) {
            mChatInputLayout.setVisibility(View.GONE);
            mJoinGroupLayout.setVisibility(View.VISIBLE);
            mJoinStateView.setText("该群已解散");
            return;
        }
        // Only the roles "admin" and "member" count as membership. Any other or null role shows
        // the not-in-group text.
        boolean mMeInGroup = "admin".equals(mGroup.getRole()) || "member".equals(mGroup.getRole());
        mChatInputLayout.setVisibility(mMeInGroup ? View.VISIBLE : View.GONE);
        mJoinGroupLayout.setVisibility(mMeInGroup ? View.GONE : View.VISIBLE);
        if (!mMeInGroup)
            mJoinStateView.setText("您已经不在群里面了");
    }

    private void updateTitle() {
        if (mToolbar == null)
            return;
        if (mGroup == null || mGroup.isDel()) {
            // Falls back to the intent's chat group title when no live group is known.
            mToolbar.setTitle(mChatGroup.getTitle());
        } else {
            mToolbar.setTitle(mGroup.getTitle());
        }
    }

    @Override
    protected ChatMessage createNewMessage(MessageContentType messageContent) {
        // The recipient is an empty ChatUser and the sender is the current user. The group comes
        // from mGroup when known, otherwise from mChatGroup.
        ChatMessage message = ChatMessage.instance(MessageType.GROUP_CHAT, messageContent);
        message.setToUser(new ChatUser());
        message.setFromUser(new ChatUser(AppCache.instance().getCurUser()));
        if (mGroup == null)
            message.setGroup(mChatGroup);
        else {
            message.setGroup(new ChatGroup(mGroup));
        }
        return message;
    }

    public String getChatGroupId() {
        return mChatGroup.getGroupId();
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected boolean hasPairData() {
        return false;
    }

    @Override
    protected void initActionBar() {
        mToolbar = (Toolbar) findViewById(R.id.actionBar);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        // The title can be set now that mToolbar exists.
        updateTitle();
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initEmptyView() {
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        // Opening the chat marks its stored group messages as read.
        if (mChatGroup != null)
            MessageDBOperator.getInstance().readChatMsgByChatWith(mChatGroup.getGroupId(), MessageType.GROUP_CHAT);
        mHintLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mGroup == null) {
                    ToastUtils.showToast(mContext, "获取群信息失败，不能查看申请者");
                    return;
                }
                // Stored applications for this group are cleared before the applicant list opens.
                MessageDBOperator.getInstance().clearGroupApplyMessages(mChatGroup.getGroupId());
                Intent intent = new Intent(mContext, GroupApplysActivity.class);
                intent.putExtra("group", Utils.json(mGroup));
                SysApplication.startActivity(mContext, intent);
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Input stays hidden and the join area invisible until updateChatLayout decides from the
        // group.
        mChatInputLayout.setVisibility(View.GONE);
        mJoinGroupLayout.setVisibility(View.INVISIBLE);
        mHintHeadView = (UserHeadView) findViewById(R.id.groupHintHeadView);
        mHintView = (TextView) findViewById(R.id.groupHintView);
        mHintLayout = findViewById(R.id.groupHintLayout);
        // Must follow the findViewById calls above, since it writes to the hint views.
        updateApplyView();
    }

    @Override
    protected boolean isCurChat(ChatMessage message) {
        // A message belongs here only if it is a group chat with the same group id.
        return message.getMessageType() == MessageType.GROUP_CHAT && message.getGroup().getGroupId().equals(mChatGroup.getGroupId());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.out_to_left, R.anim.out_from_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the chat group and cached group are already set when the
        // base class initializes.
        initInfo(getIntent());
        super.onCreate(savedInstanceState);
        // Skipped when initInfo has finished the activity for lack of a chat group.
        if (mChatGroup != null)
            initActionBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.group_menu, menu);
        mMenuItem = menu.findItem(R.id.action_info);
        // The info item shows only for a known, undeleted group.
        mMenuItem.setVisible(mGroup != null && !mGroup.isDel());
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(MessageEvent messageEvent) {
        Logger.log("GroupChat messageEvent  " + messageEvent.getEventType());
        // Apply events refresh the banner. Join, quit and delete events act only when their info
        // matches this chat's group id.
        if (messageEvent.getEventType().equals("android.intent.action.APPLY_MESSAGE_UPDATE_ACTION") || messageEvent.getEventType().equals("android.intent.action.APPLY_MESSAGE_NEW_ACTION")) {
            updateApplyView();
        } else if (messageEvent.getEventType().equals("android.intent.action.JOIN_GROUP_BY_MESSAGE_ACTION")) {
            if (mChatGroup.getGroupId().equals(messageEvent.getInfo())) {
                mChatInputLayout.setVisibility(View.VISIBLE);
                mJoinGroupLayout.setVisibility(View.GONE);
                ToastUtils.showToast(mContext, "您已加入群");
                mGroupChaned = true;
            }
        } else if (messageEvent.getEventType().equals("android.intent.action.QUIT_GROUP_BY_MESSAGE_ACTION")) {
            if (mChatGroup.getGroupId().equals(messageEvent.getInfo())) {
                mChatInputLayout.setVisibility(View.GONE);
                mJoinGroupLayout.setVisibility(View.VISIBLE);
                mJoinStateView.setText("您已经不在群里面了");
                ToastUtils.showToast(mContext, "您已退出群");
                mGroupChaned = true;
            }
        } else if (messageEvent.getEventType().equals("android.intent.action.DELETE_GROUP_BY_MESSAGE_ACTION")) {
            if (mChatGroup.getGroupId().equals(messageEvent.getInfo())) {
                mChatInputLayout.setVisibility(View.GONE);
                mJoinGroupLayout.setVisibility(View.VISIBLE);
                mJoinStateView.setText("该群已解散");
                // Deletion hides the info item but leaves mGroupChaned unchanged.
                if (mMenuItem != null)
                    mMenuItem.setVisible(false);
                ToastUtils.showToast(mContext, "当前群已被解散");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent replaces mChatGroup and starts a fresh group update before the base class
        // handles it.
        initInfo(intent);
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_info) {
            if (mGroup == null || mGroup.isDel()) {
                ToastUtils.showToast(mContext, "获取群信息失败或已解散");
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("group", Utils.json(mGroup));
                bundle.putBoolean("update", mGroupChaned);
                SysApplication.startActivity(mContext, GroupInfoActivity.class, bundle);
            }
        }
        // Returns true for every item, not only action_info.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected List<XMessage> queryMessage(int page, int pageSize) {
        // With no chat group, an empty list is returned instead of querying the database.
        if (mChatGroup == null)
            return new ArrayList<XMessage>();
        return MessageDBOperator.getInstance().getChatMsgByChatWith(mChatGroup.getGroupId(), MessageType.GROUP_CHAT, page, pageSize);
    }

}
