/*
 * One-to-one chat screen on top of AChatActivity. initInfo parses the partner from the "from"
 * intent extra as JSON into a ChatUser, stores both user ids, starts the blurred background and
 * asks UserUpdateTask to refresh the partner. It runs before super.onCreate, so the partner is
 * already known when the base class's creation runs. Messages are paged from MessageDBOperator as
 * CHAT messages with mToUserId. updateOptionsMenu reloads the last paired message, which picks the
 * menu and feeds hasPairData for the pair hint; it runs when the menu is created and on paired
 * EventBus events.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.im.ChatMessage;
import com.dalvinix.core.model.im.ChatPromptMessage;
import com.dalvinix.core.model.im.ChatUser;
import com.dalvinix.core.model.im.MessageContentType;
import com.dalvinix.core.model.im.MessagePromptType;
import com.dalvinix.core.model.im.MessageType;
import com.dalvinix.core.model.im.SystemPairedMessage;
import com.dalvinix.core.model.im.XMessage;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.db.MessageDBOperator;
import com.dalvinix.pair.model.PhotoType;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.request.async.UserUpdateTask;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.avatar.UserHeadView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ChatActivity extends AChatActivity {
    private ChatUser mChatUser;
    private User mUser;
    private String mFromUserId;
    private String mToUserId;
    private SystemPairedMessage mPairedMessage;
    private Toolbar mToolbar;
    private Menu mMenu;
    /**
     * Of the three codes passed to UserUpdateTask in initInfo (0, 1, 2), only 0 and 1 act here:
     * the partner is reloaded from AppCache by uid, mChatUser is rebuilt from that User and the
     * toolbar title is reset; 2 and any other code do nothing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if ((msg.what == 0 || msg.what == 1) && mChatUser != null) {
                mUser = AppCache.instance().getUserById(mChatUser.getUid());
                mChatUser = new ChatUser(mUser);
                mToolbar.setTitle(mChatUser.getName());
            }
        }
    };

    /**
     * True only when the pool holds one or two messages, the first is a JOIN_PAIR prompt, and both
     * the partner and a paired message are loaded. Example: a JOIN_PAIR prompt plus one chat
     * message with mPairedMessage set gives true; a third message gives false.
     */
    @Override
    protected boolean hasPairData() {
        return !mMessagePool.isEmpty() && mMessagePool.size() <= 2 && mMessagePool.get(0) instanceof ChatPromptMessage && ((ChatPromptMessage) mMessagePool.get(0)).getPromptType() == MessagePromptType.JOIN_PAIR && mChatUser != null && mPairedMessage != null;
    }

    /**
     * Every new message is a CHAT message from the current user, wrapped as a ChatUser, to the
     * current partner.
     */
    @Override
    protected ChatMessage createNewMessage(MessageContentType contentType) {
        ChatMessage message = ChatMessage.instance(MessageType.CHAT, contentType);
        message.setToUser(mChatUser);
        message.setFromUser(new ChatUser(AppCache.instance().getCurUser()));
        return message;
    }

    @Override
    protected Context getContext() {
        return this;
    }

    /**
     * Null until initInfo has parsed a "from" extra.
     */
    public String getChatUserId() {
        return mToUserId;
    }

    @Override
    protected void initActionBar() {
        mToolbar = (Toolbar) findViewById(R.id.actionBar);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Does nothing unless hasPairData holds. updateOptionsMenu calls it again after each paired
     * event, and the stub is inflated only while it still has a parent, so later calls reuse the
     * inflated views.
     */
    @Override
    protected void initEmptyView() {
        if (hasPairData()) {
            try {
                if (mEmptyViewStub.getParent() != null) {
                    mEmptyViewStub.inflate();
                }
                mEmptyView = (LinearLayout) findViewById(android.R.id.empty);
                mHintMatchAvatar = (UserHeadView) findViewById(R.id.hint_match_avatar);
                mHintMatchSubject = (TextView) findViewById(R.id.hint_match_subject);
                mHintMatchTitle = (TextView) findViewById(R.id.hint_match_title);
                mHintMatchAvatar.show(ToolUtils.getAvatarUrl(mToUserId, mChatUser.getAvatar(), PhotoType.Type.MIDDLE));
                // Without a wish there is no subject to show, so both the subject and its title
                // are hidden.
                if (mPairedMessage.getPair().getWish() != null) {
                    mHintMatchSubject.setText(mPairedMessage.getPair().getWish().getName());
                } else {
                    mHintMatchTitle.setVisibility(View.GONE);
                    mHintMatchSubject.setVisibility(View.GONE);
                }
                mHintMatchAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", mToUserId);
                        SysApplication.startActivity(mContext, UserInfoActivity.class, bundle);
                    }
                });
            } catch (Exception e) {
                // The stub is only inflated while still in the layout; if building the hint
                // fails otherwise, the hint views are hidden here.
                if (mEmptyViewStub != null) {
                    mEmptyView.setVisibility(View.GONE);
                    mHintMatchTitle.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        refreshBlurImage(mChatUser);
    }

    /**
     * An intent without "from" leaves the current partner and ids untouched, so onNewIntent with
     * such an intent keeps the open chat.
     */
    private void initInfo(Intent intent) {
        String sFrom = intent.getStringExtra("from");
        if (sFrom != null) {
            mChatUser = Utils.parse(sFrom, ChatUser.class);
            mFromUserId = AppCache.instance().getCurUser().getUid();
            mToUserId = mChatUser.getUid();
            // 渲染模糊背景
            startBlurBackground(mChatUser);
            UserUpdateTask.newInstance(mHandler, 0, 1, 2).update(mToUserId);
        }
    }

    /**
     * A message belongs here when it is CHAT and its other party, seen from the current user, has
     * the partner's uid.
     */
    @Override
    protected boolean isCurChat(ChatMessage message) {
        return message.getMessageType() == MessageType.CHAT && message.getOtherUser(AppCache.instance().getCurUser().getUid()).getUid().equals(mChatUser.getUid());
    }

    /**
     * initInfo runs before super.onCreate so the partner fields are set first; the toolbar is
     * built afterwards, which the handler and updateOptionsMenu rely on to set the title.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initInfo(this.getIntent());
        super.onCreate(savedInstanceState);
        initActionBar();
        EventBus.getDefault().register(this);
    }

    /**
     * Without a partner the menu stays empty, but true is still returned so it is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mChatUser != null) {
            mMenu = menu;
            updateOptionsMenu();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only these four paired actions reload the paired message and menu; other event types are
     * ignored.
     */
    public void onEventMainThread(MessageEvent messageEvent) {
        if ("android.intent.action.UPDATE_WEEKEND_PAIRED_ACTION".equals(messageEvent.getEventType()) || "android.intent.action.QUIT_WEEKEND_PAIRED_BY_MYSELF_ACTION".equals(messageEvent.getEventType()) || "android.intent.action.UPDATE_EVENT_PAIRED_ACTION".equals(messageEvent.getEventType()) || "android.intent.action.QUIT_EVENT_PAIRED_BY_MYSELF_ACTION".equals(messageEvent.getEventType())) {
            updateOptionsMenu();
        }
    }

    /**
     * The new partner is parsed before the base class handles the intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        initInfo(intent);
        super.onNewIntent(intent);
    }

    /**
     * Both items open a screen for the partner, under the key "uid" for user info and "userId" for
     * the pair list.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Bundle bundle = new Bundle();
        if (item.getItemId() == R.id.item_chat_info) {
            bundle.putString("uid", mToUserId);
            SysApplication.startActivity(mContext, UserInfoActivity.class, bundle);
        } else if (item.getItemId() == R.id.item_chat_wish) {
            bundle.putString("userId", mToUserId);
            SysApplication.startActivity(mContext, PairListActivity.class, false, bundle, null);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After 300 ms on mChatHandler, the messages with this partner are marked read in the
        // database.
        mChatHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MessageDBOperator.getInstance().readChatMsgByChatWith(mChatUser.getUid(), MessageType.CHAT);
            }
        }, 300);
    }

    /**
     * Pages through the stored CHAT messages with the partner, offset and limit passed straight
     * through.
     */
    @Override
    protected List<XMessage> queryMessage(int offset, int limit) {
        return MessageDBOperator.getInstance().getChatMsgByChatWith(mToUserId, MessageType.CHAT, offset, limit);
    }

    /**
     * Loads the last paired message with the partner: none gives chat_single_menu, one gives
     * chat_multi_menu. Before onCreateOptionsMenu mMenu is null, so only the paired message, title
     * and empty view are updated.
     */
    private void updateOptionsMenu() {
        mPairedMessage = MessageDBOperator.getInstance().getLastPairedMessage(mToUserId);
        if (mMenu != null) {
            mMenu.clear();
            getMenuInflater().inflate(mPairedMessage == null ? R.menu.chat_single_menu : R.menu.chat_multi_menu, mMenu);
        }
        if (mChatUser != null && mToolbar != null) {
            mToolbar.setTitle(mChatUser.getName());
        }
        initEmptyView();
    }

}
