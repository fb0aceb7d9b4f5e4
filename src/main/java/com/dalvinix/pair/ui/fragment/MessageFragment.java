/*
 * Runs the message screen: a swipe-menu list with two header rows for new comment and praise
 * counts, then one row per adapter entry. onCreate registers with EventBus and takes the toolbar
 * from the host MainActivity. onCreateView then builds the views before wiring listeners, because
 * initEvents needs mMessageListView and the header badges. Connection-state events set the toolbar
 * title and store the last code in mLastEventType, which is used again when the fragment is shown.
 * Tapping a row calls MessageDBOperator to clear or read the related messages, then opens the
 * matching activity.
 */
package com.dalvinix.pair.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.dalvinix.core.model.im.ChatMessage;
import com.dalvinix.core.model.im.ChatUser;
import com.dalvinix.core.model.im.MessageType;
import com.dalvinix.core.model.im.XMessage;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.MessageDBOperator;
import com.dalvinix.pair.model.HisMessageInfo;
import com.dalvinix.pair.model.bus.ConnectStateEvent;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.activity.ChannelListActivity;
import com.dalvinix.pair.ui.activity.ChatActivity;
import com.dalvinix.pair.ui.activity.CommentListActivity;
import com.dalvinix.pair.ui.activity.FansMessageActivity;
import com.dalvinix.pair.ui.activity.ForumHintListActivity;
import com.dalvinix.pair.ui.activity.GroupChatActivity;
import com.dalvinix.pair.ui.activity.MainActivity;
import com.dalvinix.pair.ui.activity.PraiseListActivity;
import com.dalvinix.pair.ui.activity.SelfFriendListActivity;
import com.dalvinix.pair.ui.activity.WeekendMatchActivity;
import com.dalvinix.pair.ui.adapter.ChatMessageAdapter;
import com.dalvinix.pair.ui.views.swipe.SwipeMenu;
import com.dalvinix.pair.ui.views.swipe.SwipeMenuCreator;
import com.dalvinix.pair.ui.views.swipe.SwipeMenuItem;
import com.dalvinix.pair.ui.views.swipe.SwipeMenuListView;

import de.greenrobot.event.EventBus;

public class MessageFragment extends BaseFragment {

    private SwipeMenuListView mMessageListView;
    private ChatMessageAdapter mAdapter;
    private TextView mNewCommentView;
    private TextView mNewPraiseView;
    private Toolbar mToolbar;
    /**
     * Last code passed to setToolbarTitle; it stays null until the first visible connection event,
     * and setOptionMenuVisibleHint treats null like "3".
     */
    private String mLastEventType;

    /**
     * Shrinks the swiped row from its current height to 0 over 500 ms, then refreshes the adapter
     * so the deleted entry is gone; with no row view it only refreshes at once.
     */
    private void deleteItemAnim(final View dismissView) {
        if (dismissView == null) {
            mAdapter.notifyDataSetChanged();
            return;
        }
        // The same LayoutParams object is changed on every frame and set again so the row lays
        // itself out at the new height.
        final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
        final int originalHeight = dismissView.getHeight();

        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 0).setDuration(500);

        animator.start();


        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAdapter.notifyDataSetChanged();
                // Posting runs the reset after the list has handled the first refresh; the second
                // refresh lays the row out again at full height, since a recycled row left at
                // height 0 would show blank.
                dismissView.post(new Runnable() {
                    @Override
                    public void run() {
                        // restore the collapsed row so it can be reused
                        ViewGroup.LayoutParams layoutParams = dismissView.getLayoutParams();
                        layoutParams.height = originalHeight;
                        dismissView.setLayoutParams(layoutParams);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame gives an int between originalHeight and 0, ending at exactly 0 when
                // the animation finishes.
                lp.height = (Integer) animation.getAnimatedValue();
                dismissView.setLayoutParams(lp);
            }
        });
    }

    /**
     * Deletes stored history for the row's conversation: by the uid from getOtherUser for a
     * one-to-one chat, or by group id for a group chat. Any other message type deletes nothing and
     * returns false, which also shows the failure toast. The caller animates the row away only
     * when this returns true.
     */
    private boolean deleteItemMessage(HisMessageInfo item) {
        boolean deleteFlag = false;
        if (item.getLastMessage().getMessageType() == MessageType.CHAT) {
            deleteFlag = MessageDBOperator.getInstance().delChatMsgByUser(item.getLastMessage().getOtherUser(mCurUser.getUid()).getUid());
        } else if (item.getLastMessage().getMessageType() == MessageType.GROUP_CHAT) {
            ChatMessage message = ((ChatMessage) item.getLastMessage());
            deleteFlag = MessageDBOperator.getInstance().delChatMsgByGroup(message.getGroup().getGroupId());
        }
        if (!deleteFlag) {
            ToastUtils.showToast(mContext, "删除失败");
        }
        return deleteFlag;
    }

    /**
     * Header views are inflated without a parent and added before setAdapter, so they take list
     * positions 0 and 1 and adapter entries start at position 2.
     */
    private void initViews(View view) {
        View commentView = LayoutInflater.from(mContext).inflate(R.layout.view_message_comment_layout, null);
        mNewCommentView = (TextView) commentView.findViewById(R.id.newView);
        View praiseView = LayoutInflater.from(mContext).inflate(R.layout.view_message_praise_layout, null);
        mNewPraiseView = (TextView) praiseView.findViewById(R.id.newView);

        mMessageListView = (SwipeMenuListView) view.findViewById(R.id.forum_list);
        mMessageListView.addHeaderView(commentView);
        mMessageListView.addHeaderView(praiseView);
        mAdapter = new ChatMessageAdapter(mContext);
        mMessageListView.setAdapter(mAdapter);
        // Called last because it writes into the two badge views found above.
        updateHeadView();
    }


    /**
     * type must not be null, since a switch on a null String throws. Unknown codes leave the title
     * unchanged but are still stored in mLastEventType.
     */
    private void setToolbarTitle(String type) {
        switch (type) {
            case "2":
                mToolbar.setTitle("连接中...");
                break;
            case "1":
                mToolbar.setTitle("断开连接");
                break;
            case "3":
                mToolbar.setTitle("消息");
                break;
            case "0":
                mToolbar.setTitle("网络不可用");
                break;
        }
        mLastEventType = type;
    }

    /**
     * Each badge shows its pending count, for example "3" for three comment messages; a count of 0
     * hides the badge with INVISIBLE, so the header keeps its layout space.
     */
    private void updateHeadView() {
        int size = MessageDBOperator.getInstance().getCommentMessages().size();
        mNewCommentView.setVisibility(size == 0 ? View.INVISIBLE : View.VISIBLE);
        mNewCommentView.setText(String.valueOf(size));

        size = MessageDBOperator.getInstance().getPraiseMessages().size();
        mNewPraiseView.setVisibility(size == 0 ? View.INVISIBLE : View.VISIBLE);
        mNewPraiseView.setText(String.valueOf(size));
    }

    /**
     * Must run after initViews, because every listener here is attached to mMessageListView.
     */
    @Override
    protected void initEvents() {

        mMessageListView.setMenuCreator(new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Each row gets exactly one menu item, so a tap on it always arrives as index 0
                // below.
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#f75549")));
                deleteItem.setTitle("delete");
                // set item width
                deleteItem.setWidth(ToolUtils
                        .dpToPx(getActivity(), 90));
                // set a icon
                deleteItem.setIcon(R.drawable.btn_item_delete_swip_bg);
                // add to menu
                menu.addMenuItem(deleteItem);
            }

        });
        mMessageListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // Only entries with item type 0 can be deleted; any other type shows a
                        // toast and stops here.
                        if (mAdapter.getItem(position).getItemType() != 0) {
                            ToastUtils.showToast("此项不可删除");
                            return false;
                        } else {
                            // Storage is deleted first, and the row is collapsed only if that
                            // worked. If getPositionView gives null, deleteItemAnim just refreshes
                            // the list.
                            boolean isDelete = deleteItemMessage(mAdapter.getItem(position));
                            if (isDelete)
                                deleteItemAnim(mMessageListView.getPositionView());
                            return true;
                        }
                    default:
                        return true;
                }
            }


        });

        // Swipe start and end are only logged.
        mMessageListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                Logger.log("TAG", "onSwipeStart  ");

            }

            @Override
            public void onSwipeEnd(int position) {
                Logger.log("TAG", "onSwipeEnd  ");
            }
        });

        mMessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // positions 0 and 1 are the comment and praise header views
                if (position == 0) {
                    MessageDBOperator.getInstance().clearCommentMessage();
                    mNewCommentView.setVisibility(View.INVISIBLE);
                    SysApplication.startActivity(mContext, CommentListActivity.class);
                } else if (position == 1) {
                    MessageDBOperator.getInstance().clearPraiseMessage();
                    mNewPraiseView.setVisibility(View.INVISIBLE);
                    SysApplication.startActivity(mContext, PraiseListActivity.class);
                } else if (mAdapter.getItem(position - 2).getItemType() == 6){
                    MessageDBOperator.getInstance().readFansMessage();
                    SysApplication.startActivity(mContext, FansMessageActivity.class);
                } else if (mAdapter.getItem(position - 2).getItemType() == 4) {
                    MessageDBOperator.getInstance().readPairingMessage();
                    SysApplication.startActivity(mContext, WeekendMatchActivity.class);
                } else if (mAdapter.getItem(position - 2).getItemType() == 5) {
                    MessageDBOperator.getInstance().readChannelUpdateMessage();
                    Intent intent = new Intent(mContext, ChannelListActivity.class);
                    intent.putExtra("type", "adminFresh");
                    SysApplication.startActivity(mContext, intent);
                } else if (mAdapter.getItem(position - 2).getItemType() != 0) {
                    SysApplication.startActivity(mContext, ForumHintListActivity.class);
                } else {
                    // Type 0 entries open a chat. The other user (one-to-one) or the group (group
                    // chat) is passed as JSON under "from". Nothing opens if the last message is
                    // not a ChatMessage or the user or group is missing.
                    XMessage item = mAdapter.getItem(position - 2).getLastMessage();
                    Bundle bundle = new Bundle();
                    if (item instanceof ChatMessage) {
                        ChatMessage message = (ChatMessage) item;
                        if (message.getMessageType() == MessageType.CHAT) {
                            ChatUser chatUser = message.getOtherUser(AppCache.instance().getCurUser().getUid());
                            if (chatUser != null) {
                                bundle.putString("from", Utils.json(chatUser));
                                SysApplication.startActivity(mContext, ChatActivity.class, bundle);
                            }
                        } else if (message.getMessageType() == MessageType.GROUP_CHAT) {
                            if (message.getGroup() != null) {
                                bundle.putString("from", Utils.json(message.getGroup()));
                                SysApplication.startActivity(mContext, GroupChatActivity.class, bundle);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Views are built before listeners are attached; see initEvents.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_layout, container, false);
        initViews(view);
        initEvents();
        return view;
    }

    /**
     * The host must be a MainActivity or the cast throws. The toolbar is taken here, so the
     * connection events below can already change its title.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        EventBus.getDefault().register(this);
        mToolbar = ((MainActivity) getActivity()).getToolbar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so events stop once the fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread. While the fragment is hidden the event is only
     * logged, and mLastEventType keeps its earlier code.
     */
    public void onEventMainThread(ConnectStateEvent event) {
        Logger.log("ConnectStateEvent" + "  " + event.getEventType());
        if (mToolbar != null && !isHidden()) {

            setToolbarTitle(event.getEventType());
        }
    }

    public void onEventMainThread(MessageEvent messageEvent) {
        // Only these three action strings refresh the badge counts and the list; any other message
        // event is ignored.
        if ("android.intent.action.MESSAGE_UPDATE_ACTION".equals(messageEvent.getEventType())
                || "android.intent.action.EVENT_APPLY_ACTION".equals(messageEvent.getEventType())
                || "android.intent.action.EVENT_PAIRING_ACTION".equals(messageEvent.getEventType())
                ) {
            updateHeadView();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The hidden flag is passed on so the toolbar menu and title match what is on screen.
        setOptionMenuVisibleHint(hidden);
    }

    /**
     * When more than 10 rows down, it first jumps to row 5 so the smooth scroll stays short. For
     * example, from first visible row 40 it jumps to 5, then glides 5 rows to the top.
     */
    public void scrollToTop() {
        if (mMessageListView != null) {
            if (mMessageListView.getFirstVisiblePosition() > 10) {
                mMessageListView.setSelection(5);
            }
            mMessageListView.smoothScrollToPosition(0);
        }
    }

    @Override
    protected void setOptionMenuVisibleHint(boolean isHide) {
        if (mToolbar != null) {
            mToolbar.setVisibility(View.VISIBLE);
            if (!isHide) {
                mToolbar.setLogo(null);
                if (TextUtils.isEmpty(mLastEventType) || mLastEventType.equals("3")) {
                    mToolbar.setTitle("消息");
                } else
                    setToolbarTitle(mLastEventType);

                mToolbar.inflateMenu(R.menu.message_menu);
                // One handler covers every menu item and always opens the current user's friend
                // list, passing the FRIEND type and the user's uid.
                mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", SelfFriendListActivity.Type.FRIEND.getType());
                        bundle.putString("uid", AppCache.instance().getCurUser().getUid());
                        SysApplication.startActivity(mContext, SelfFriendListActivity.class, bundle);
                        return true;
                    }
                });
            } else {
                mToolbar.getMenu().clear();
            }
        }

    }
}
