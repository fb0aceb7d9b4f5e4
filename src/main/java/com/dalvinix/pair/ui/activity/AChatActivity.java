/*
 * Runs a chat screen as an abstract base activity: it keeps a list of messages in mMessagePool,
 * shows it in a RecyclerView through ChatAdapter, and drives a bottom input bar for text,
 * emoticons, a plus grid of extra actions and hold-to-record voice. Subclasses supply the data and
 * chat identity through queryMessage, createNewMessage, isCurChat, hasPairData and getContext.
 * Pages are loaded newest-first into the pool; older pages are prepended on a pull-to-refresh or
 * when the list is dragged to its top. Database add and update events reach mMessageListener,
 * which posts them to mChatHandler on the main thread, and the handler changes the pool and the
 * adapter together. onCreate must run setContentView, initViews, initEvents and then initMessage
 * in that order, because each step uses the views or listeners the one before it set up.
 */
package com.dalvinix.pair.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.dalvinix.core.model.im.ChatImageMessage;
import com.dalvinix.core.model.im.ChatMapMessage;
import com.dalvinix.core.model.im.ChatMessage;
import com.dalvinix.core.model.im.ChatTextMessage;
import com.dalvinix.core.model.im.ChatUser;
import com.dalvinix.core.model.im.ChatVoiceMessage;
import com.dalvinix.core.model.im.MessageContentType;
import com.dalvinix.core.model.im.MessageSendStatus;
import com.dalvinix.core.model.im.XMessage;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.library.image.choose.MultiImageSelectorActivity;
import com.dalvinix.pair.R;
import com.dalvinix.pair.util.AppPaths;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.MessageDBOperator;
import com.dalvinix.pair.im.manager.MessageManager;
import com.dalvinix.pair.im.manager.MessageNotifier;
import com.dalvinix.pair.im.service.IMCoreService;
import com.dalvinix.pair.model.OperateType;
import com.dalvinix.pair.tool.blur.BlurBitmapLoader;
import com.dalvinix.pair.tool.lifecycle.AudioPlayer;
import com.dalvinix.pair.tool.lifecycle.SoundPlayer;
import com.dalvinix.pair.tool.lifecycle.VoiceRecorder;
import com.dalvinix.pair.ui.adapter.ChatAdapter;
import com.dalvinix.pair.ui.adapter.PlusGridViewrAdapter;
import com.dalvinix.pair.ui.views.OperatePopup;
import com.dalvinix.pair.ui.views.avatar.UserHeadView;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;
import com.dalvinix.pair.ui.views.emoticons.EmoteInputView;
import com.dalvinix.pair.ui.views.emoticons.EmoticonsEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 聊天
 */

public abstract class AChatActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    /**
     * Page size for queryMoreMessage and onNewIntent; onCreate passes the literal 10, which
     * currently matches it.
     */
    protected static final int            mPageSize                  = 10;

    /**
     * 录音状态
     */
    private static final int              RECORD_IDLE                = 1;
    /**
     * mRecorderFlag moves from RECORD_IDLE to RECORD_ON only on an ACTION_DOWN inside the record
     * button, and back only on ACTION_UP, so a second press while recording is ignored.
     */
    private static final int              RECORD_ON                  = 2;
    /**
     * 刷新列表的message ID
     */
    private static final int              ADD_MESSAGE_WHAT           = 102;
    /**
     * What codes handled by mChatHandler; ADD_MESSAGE_WHAT and UPDATE_MESSAGE_WHAT are posted by
     * mMessageListener with the XMessage as msg.obj.
     */
    private static final int              REFRESH_MESSAGE_WHAT       = 101;
    private static final int              UPDATE_MESSAGE_WHAT        = 103;

    protected TextView                    mJoinStateView;
    /**
     * 底部的gridview
     */
    protected GridView                    mPlusGridView              = null;
    /**
     * 滚动到底部
     */
    protected boolean                     mScrollBottom              = Boolean.TRUE;
    /**
     * Mirrors mMessagePool; each change to the pool in this class is paired with a matching
     * adapter call so positions in the two stay aligned.
     */
    protected ChatAdapter                 mAdapter;
    protected InputMethodManager          mInputMethodManager        = null;
    /**
     * Oldest message first, since older pages are inserted at index 0, with the placeholder from
     * initMessage as the last element; this initial empty list is replaced by the list returned
     * from queryMessage.
     */
    protected List<XMessage>              mMessagePool               = new ArrayList<XMessage>();
    protected RelativeLayout              mJoinGroupLayout;
    /**
     * 录音
     */
    protected ImageView                   mChangeAudioMode;
    protected TextView                    mTextDitorRecorderAudio;
    protected EmoticonsEditText           mEetTextDitorEditer;
    protected Button                      mBtnTextDitorSend;
    protected ImageView                   mIbTextDitorEmote;
    protected ImageView                   mIbTextDitorKeyBoardRight;
    protected ImageView                   mIbTextDitorKeyBoardLeft;
    protected ImageView                   mIVAddPlusDitor;
    /**
     * 底部功能的UI
     */
    protected RelativeLayout              mLayoutMessagePlusBar;
    protected LinearLayout                mChatInputLayout;
    protected EmoteInputView              mEmoteInputView;
    protected LinearLayout                mLayoutCancelRecorder;
    protected LinearLayout                mLayoutProceedRecorder;
    protected LinearLayout                mLayoutRecorderPopup;
    protected Chronometer                 mRecorderTime;
    protected RelativeLayout              mLayoutRecorderLoading;
    /**
     * Recording state machine value, either RECORD_IDLE or RECORD_ON; it gates both the press and
     * the release branches of handleTouchEvent.
     */
    protected int                         mRecorderFlag              = RECORD_IDLE;
    /**
     * Set true when a new press arrives while the recorder popup is still shown; while both hold,
     * handleTouchEvent skips switching the cancel and proceed hints. stopRecorder and the
     * short-recording runnable clear it.
     */
    protected boolean                     mRecorderStatus            = false;
    protected ImageView                   mBlurMask;

    /**
     * Cached blur result shared by refreshBlurImage and startBlurBackground, and recycled in
     * onDestroy.
     */
    protected Bitmap                      mBlurBitmap;
    /**
     * 无数据时的View
     */
    protected ViewStub                    mEmptyViewStub;
    protected LinearLayout                mEmptyView;
    protected UserHeadView                mHintMatchAvatar;
    protected TextView                    mHintMatchSubject;
    protected TextView                    mHintMatchTitle;
    /**
     * Blur Effect
     */
    protected ImageView                   mBlurView;
    /**
     * Wall-clock time of the press that started recording; it is also the voice file name, the
     * millisecond value followed by ".amr", and is compared with endVoiceT for the minimum-length
     * check.
     */
    protected long                        startVoiceT;
    protected long                        endVoiceT;
    protected String                      mVoiceName;

    /**
     * Created in initEvents; its recorder is started by startRecorder and stopped on every release
     * path of handleTouchEvent.
     */
    protected VoiceRecorder               mSoundMeter;

    protected PlusGridViewrAdapter        mPlusGridViewrAdapter;
    //查询的次数，为了去除第一次查询的Toast
    protected int                         mQueryCount;
    private RecyclerView                  mListView;

    /**
     * The first automatic load triggered by scrolling to the top runs without showing the refresh
     * spinner; later ones turn it on.
     */
    private boolean                       once                       = Boolean.TRUE;
    // 是否在底部点击后焦点在输入框
    private boolean                       mEditFocus;
    /**
     * True once the emote or plus panel has been requested, false after closeEmoteAndPlus;
     * together with mEditFocus it keeps the empty view hidden in showEmptyView.
     */
    private boolean                       mEmoteAndPlusFocus;
    /**
     * Prevents a second load from being scheduled while one is pending; set in onScrolled and
     * cleared at the end of the refresh runnable.
     */
    private boolean                       query                      = Boolean.FALSE;

    private SwipeRefreshLayout            mPullRefreshLayout;
    private LinearLayoutManager           mLinearLayoutManager;

    /**
     * Used both for the swipe gesture and directly by queryRunnable; the actual load runs 300 ms
     * later on the refresh layout's handler.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener     = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            mPullRefreshLayout.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // The returned count is also the scroll target: the new messages occupy
                    // indices 0..n-1, so scrolling to n keeps the message the user was looking at
                    // in place. With 10 new messages it scrolls to index 10, the previous first
                    // row, offset by the spinner's end position.
                    int position = queryMoreMessage();
                    if (position > 0) {
                        mAdapter.refreshList(mMessagePool, true);
                        mLinearLayoutManager.scrollToPositionWithOffset(position,
                                                                        mPullRefreshLayout.getProgressViewEndOffset());
                    } else {
                        // mQueryCount was already incremented inside queryMoreMessage, so it
                        // equals 1 on the very first load-more.
                        if (mQueryCount != 1) {
                            ToastUtils.showToast("没有数据了");
                        }
                        // Stops onScrolled from scheduling further loads; the swipe listener
                        // itself does not check this flag.
                        none = true;
                    }
                    mPullRefreshLayout.setRefreshing(Boolean.FALSE);
                    // Clearing both the spinner and the query flag here reopens scroll-triggered
                    // loading unless none was set above.
                    query = Boolean.FALSE;
                }
            }, 300);
        }
    };
    /**
     * 没有更多数据,避免多次查询
     */
    private boolean                       none;
    /**
     * Outcome of the check run 500 ms after recording starts; it is written by startRecorder's
     * delayed runnable.
     */
    boolean                               mRecorderFail;
    /**
     * 刷新聊天列表的Handler
     */
    protected Handler                     mChatHandler               = new Handler() {

                                                                         // The no-argument Handler binds to the looper of the
                                                                         // thread that creates the activity, so every change
                                                                         // to the pool and adapter posted here runs on that
                                                                         // thread in post order.
                                                                         @Override
                                                                         public void handleMessage(Message msg) {
                                                                             super.handleMessage(msg);
                                                                             switch (msg.what) {
                                                                                 case REFRESH_MESSAGE_WHAT:
                                                                                     // refreshMessage with false does not reload the
                                                                                     // adapter from the pool; it only refreshes the empty
                                                                                     // view and schedules a scroll to the last index.
                                                                                     mAdapter.update(mAdapter.getDataCount());
                                                                                     refreshMessage(false, 0);
                                                                                     break;
                                                                                 // Inserts into the pool and into the adapter just
                                                                                 // before the trailing placeholder, so both keep the
                                                                                 // new message in the same place, before the last
                                                                                 // row.
                                                                                 case ADD_MESSAGE_WHAT:
                                                                                     XMessage message = (XMessage)msg.obj;
                                                                                     // Requires the placeholder to be present; this runs
                                                                                     // only after initMessage has filled the pool, and an
                                                                                     // empty pool would make the index -1.
                                                                                     mMessagePool.add(mMessagePool.size() - 1, message);
                                                                                     mAdapter.add(message, mAdapter.getDataCount() - 1);
                                                                                     refreshMessage(false, 0);
                                                                                     break;
                                                                                 case UPDATE_MESSAGE_WHAT:
                                                                                     XMessage updateMessage = (XMessage)msg.obj;
                                                                                     // If the updated message is not in the loaded pool,
                                                                                     // index is -1 and the update is dropped, so updates
                                                                                     // to messages outside the loaded pages change
                                                                                     // nothing on screen.
                                                                                     int index = mMessagePool.indexOf(updateMessage);
                                                                                     if (index >= 0) {
                                                                                         mMessagePool.set(index,
                                                                                                          updateMessage);
                                                                                         mAdapter.update(updateMessage);
                                                                                         refreshMessage(false, 0);
                                                                                     }
                                                                                     break;
                                                                             }
                                                                         }
                                                                     };

    /**
     * Decides whether the empty view may show after a refresh, a layout change that is not at the
     * bottom, or a delete.
     */
    protected abstract boolean hasPairData();

    protected abstract Context getContext();

    /**
     * Wires listeners onto views bound in initViews, so it must run after initViews; the database
     * listener registered here is removed in onDestroy.
     */
    @Override
    protected void initEvents() {
        // 底部操作UI的点击时间
        mIVAddPlusDitor.setOnClickListener(this);
        mIbTextDitorEmote.setOnClickListener(this);
        mIbTextDitorKeyBoardLeft.setOnClickListener(this);
        mIbTextDitorKeyBoardRight.setOnClickListener(this);
        mBtnTextDitorSend.setOnClickListener(this);
        mChangeAudioMode.setOnClickListener(this);
        mEetTextDitorEditer.addTextChangedListener(this);
        // 设置整个Listview的点击
        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list closes both panels and the keyboard; returning false lets the
                // RecyclerView still scroll on the same gesture.
                closeEmoteAndPlus();
                hideKeyBoard();
                return false;
            }
        });

        mEetTextDitorEditer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeEmoteAndPlus();
                // mEditFocus keeps the result of requestFocus, which the plus and emote clicks
                // later use to pick a 200 ms delay; the scroll to the end is delayed 300 ms rather
                // than run inside this touch.
                mEditFocus = mEetTextDitorEditer.requestFocus();
                mEetTextDitorEditer.setFocusable(true);
                refreshMessage(false, 300);
                return false;
            }
        });

        mTextDitorRecorderAudio.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleTouchEvent(event);
                // Returning true consumes every event on the record button, so handleTouchEvent
                // receives the whole down, move and up sequence.
                return true;
            }
        });

        mSoundMeter = new VoiceRecorder(mContext);
        mEmoteInputView.setEditText(mEetTextDitorEditer);

        // Paired with removeMessageListener in onDestroy; without the removal the operator would
        // keep calling into a destroyed activity.
        MessageDBOperator.getInstance().addMessageListener(mMessageListener);
        //NOTE:布局变化时滚动到底部，并更新空页面
        if (Build.VERSION.SDK_INT >= 11) {
            // The layout-change and scroll listeners are attached only on API level 11 and above,
            // so older devices get neither the auto-scroll on resize nor the drag-to-top loading.
            mListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                private Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        mListView.smoothScrollToPosition(Integer.MAX_VALUE);
                    }
                };

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                           int oldRight, int oldBottom) {
                    // When the view is at the bottom, removeCallbacks plus a 200 ms post collapses
                    // several layout passes into one scroll; the empty view is shown only if the
                    // list grew taller, for example after a panel closes.
                    if (mScrollBottom && oldBottom != bottom) {
                        mListView.removeCallbacks(runnable);
                        mListView.postDelayed(runnable, 200);
                        showEmptyView(Boolean.valueOf(bottom > oldBottom));
                    } else if (oldBottom != bottom) {
                        // Off the bottom no scroll is scheduled, and the empty view additionally
                        // needs hasPairData to be true.
                        showEmptyView(Boolean.valueOf(bottom > oldBottom && hasPairData()));
                    }
                }
            });

            mListView.setOnScrollListener(new RecyclerView.OnScrollListener() {

                private Runnable queryRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // Calling onRefresh directly does not turn on the SwipeRefreshLayout
                        // spinner, so it is switched on by hand below except for the first time.
                        onRefreshListener.onRefresh();
                        if (once) {
                            once = Boolean.FALSE;
                        } else {
                            mPullRefreshLayout.setRefreshing(true);
                        }
                    }
                };

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Any state other than an idle stop with the last visible position at or past
                    // the pool size clears mScrollBottom, so a drag or fling always counts as off
                    // the bottom.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && mLinearLayoutManager.findLastVisibleItemPosition() >= mMessagePool.size()) {
                        mScrollBottom = Boolean.TRUE;
                    } else {
                        mScrollBottom = Boolean.FALSE;
                    }
                }

                private boolean isDragToTop(RecyclerView recyclerView) {
                    // Counts as reaching the top when item 0 is visible and its top is higher than
                    // -10 dp; with a density of 3 the top must be greater than -30 px.
                    return mLinearLayoutManager.findFirstVisibleItemPosition() == 0 && recyclerView.getChildAt(0) != null && recyclerView.getChildAt(0).getTop() > -10 * mDensity;
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // All three guards must pass: at the top, history not exhausted, and no load
                    // already pending.
                    if (isDragToTop(recyclerView) && !none && !query) {
                        query = Boolean.TRUE;
                        mListView.postDelayed(queryRunnable, 100);
                        // Passing false lets parent views such as the SwipeRefreshLayout intercept
                        // the rest of this gesture again.
                        mListView.requestDisallowInterceptTouchEvent(Boolean.FALSE);
                    }
                }
            });
        }


        // The refresh layout is bound here rather than in initViews; onRefreshListener
        // dereferences it, so no load can run before this line.
        mPullRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mPullRefreshLayout.setOnRefreshListener(onRefreshListener);

        //NOTE:添加动画
        mListView.setItemAnimator(new DefaultItemAnimator());
        // Add, remove, move and change animations all use 150 ms.
        mListView.getItemAnimator().setAddDuration(150);
        mListView.getItemAnimator().setRemoveDuration(150);
        mListView.getItemAnimator().setMoveDuration(150);
        mListView.getItemAnimator().setChangeDuration(150);
    }

    /**
     * Loads one older page, using the number of real messages in the pool as the offset, and
     * prepends it to the pool. It returns how many messages arrived, and 0 means there is no more
     * history. For example, with 10 loaded messages plus the placeholder (size 11), it queries
     * queryMessage(10, 10). The placeholder is not counted in the offset.
     */
    private int queryMoreMessage() {
        List<XMessage> messages = queryMessage(mMessagePool == null ? 0 : mMessagePool.size() - 1, mPageSize);
        mMessagePool.addAll(0, messages);
        // The counter rises even when the page comes back empty, which is what the first-call
        // toast check in onRefreshListener depends on.
        mQueryCount++;
        return messages.size();
    }

    /**
     * Returns up to size messages starting at offset start, in the order they should appear;
     * initMessage appends to the returned list, so it must accept add.
     */
    protected abstract List<XMessage> queryMessage(int start, int size);

    /**
     * Reuses the cached blur bitmap if one exists, otherwise loads one; the callback keeps an
     * earlier cached bitmap instead of replacing it, so the first result wins.
     */
    protected void refreshBlurImage(ChatUser user) {
        if (mBlurView != null) {
            if (mBlurBitmap != null) {
                mBlurView.setImageBitmap(mBlurBitmap);
            } else {
                BlurBitmapLoader.create(new BlurBitmapLoader.BlurCallback() {

                    @Override
                    public void complete(Bitmap blurBitmap) {
                        if (mBlurBitmap == null) {
                            mBlurBitmap = blurBitmap;
                        }
                        mBlurView.setImageBitmap(mBlurBitmap);
                    }

                }).load(mContext, user);
            }
        }
    }

    /**
     * Binds all views and the adapter; mEmptyView is not assigned by this class, and showEmptyView
     * does nothing while it is null.
     */
    @Override
    protected void initViews() {
        mListView = (RecyclerView) findViewById(R.id.chat_list);
        mListView.setFadingEdgeLength(0);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(mLinearLayoutManager);

        mAdapter = new ChatAdapter(mContext);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnOperateListener(mOnOperateListener);
        mAdapter.setOnItemClickListener(new ChatAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {

            }

            @Override
            public void onItemLongClick(View view, int postion) {
                // Long press builds the allowed operations from the message type: DELETE always,
                // COPY only for text, RESEND only for a ChatMessage whose send status is
                // SEND_FAILED. A failed image message therefore offers DELETE and RESEND.
                XMessage message = mAdapter.getItem(postion);
                List<OperateType> types = new ArrayList<OperateType>();
                types.add(OperateType.DELETE);
                if (message instanceof ChatTextMessage) {
                    types.add(OperateType.COPY);
                }
                if (message instanceof ChatMessage && ((ChatMessage)message).getSendStatus() == MessageSendStatus.SEND_FAILED) {
                    types.add(OperateType.RESEND);
                }
                // The popup and the adapter share mOnOperateListener, so a delete, copy or resend
                // is handled in one place.
                OperatePopup popup = OperatePopup.initInstance(mContext, types, message);
                popup.setmOnOperateListener(mOnOperateListener);
                popup.showPopup(view, 0, 0, 1, 0);
            }
        });
        mInputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        mPlusGridView = (GridView)findViewById(R.id.gridView);

        mJoinGroupLayout = (RelativeLayout)findViewById(R.id.chat_state_group_layout);
        mJoinStateView = (TextView)findViewById(R.id.joinStateView);
        mChatInputLayout = (LinearLayout)findViewById(R.id.chat_layout_editor);
        mEmoteInputView = (EmoteInputView)findViewById(R.id.chat_eiv_inputview);
        mTextDitorRecorderAudio = (TextView)findViewById(R.id.chat_textditor_recorder_audio);
        mChangeAudioMode = (ImageView)findViewById(R.id.chat_textditor_iv_audio);
        mIVAddPlusDitor = (ImageView)findViewById(R.id.chat_textditor_ib_plus);
        mIbTextDitorKeyBoardLeft = (ImageView)findViewById(R.id.chat_textditor_ib_keyboard_left);
        mIbTextDitorKeyBoardRight = (ImageView)findViewById(R.id.chat_textditor_ib_keyboard_right);
        mIbTextDitorEmote = (ImageView)findViewById(R.id.chat_textditor_ib_emote);
        mBtnTextDitorSend = (Button)findViewById(R.id.chat_textditor_btn_send);
        mEetTextDitorEditer = (EmoticonsEditText)findViewById(R.id.chat_textditor_eet_editer);
        mLayoutMessagePlusBar = (RelativeLayout)findViewById(R.id.message_plus_layout_bar);
        mLayoutProceedRecorder = (LinearLayout)findViewById(R.id.layout_recorder_proceed);
        mLayoutCancelRecorder = (LinearLayout)findViewById(R.id.layout_cancel_recorder);

        mLayoutRecorderPopup = (LinearLayout)findViewById(R.id.chat_recorder_popup);
        mLayoutRecorderLoading = (RelativeLayout)findViewById(R.id.voice_recorder_short_hint);
        mRecorderTime = (Chronometer)findViewById(R.id.recorder_chronometer);

        mBlurView = (ImageView)findViewById(R.id.blur_view);
        mBlurMask = (ImageView)findViewById(R.id.blur_mask);
        //NOTE:空页面
        mEmptyViewStub = (ViewStub)findViewById(R.id.viewStub);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the one handlePlusEvent uses for both the picture and the camera
        // entries; only the first selected path is sent, and a cancelled result sends nothing.
        if (requestCode == 2) {
            //NOTE:发送图片
            if (resultCode == Activity.RESULT_OK) {
                // An OK result without paths shows the failure toast and sends nothing.
                ArrayList<String> results = data.getStringArrayListExtra("select_result");
                if (results == null || results.isEmpty()) {
                    ToastUtils.showToast(mContext, "信息发送失败");
                    return;
                }
                ChatImageMessage chatImageMessage = (ChatImageMessage)createNewMessage(MessageContentType.IMAGE);
                chatImageMessage.setLocalPath(results.get(0));
                sendMessage(chatImageMessage);
            }
        } else if (requestCode == 4) {
            //NOTE:定位
            if (data == null) {
                // Request code 4 comes from the location entry; this branch checks only for
                // missing data, not resultCode.
                return;
            }
            // The coordinate arrives as a string extra and is turned into a LatLng by Utils.parse
            // before its latitude and longitude are copied into the map message.
            LatLng latLng = Utils.parse(data.getStringExtra("LatLng"), LatLng.class);
            String address = data.getStringExtra("address");
            ChatMapMessage chatMapMessage = (ChatMapMessage)createNewMessage(MessageContentType.MAP);
            chatMapMessage.setLatitude(latLng.latitude);
            chatMapMessage.setLongitude(latLng.longitude);
            chatMapMessage.setAddress(address);
            try {
                // Exceptions thrown while queueing the send show the failure toast instead of
                // ending the activity.
                sendMessage(chatMapMessage);
            } catch (Exception e) {
                ToastUtils.showToast(mContext, "信息发送失败");
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据收发创建新的聊天消息
     *
     * @param type
     *         {@link com.dalvinix.core.model.im.MessageContentType}
     */
    protected abstract ChatMessage createNewMessage(MessageContentType type);

    /**
     * 发送新消息(文本，图片，音频，地图)
     *
     * @param msg
     *         消息
     */
    protected void sendMessage(final ChatMessage msg) {
        // This method does not add msg to mMessagePool or the adapter; in this class the list
        // changes through messages posted by mMessageListener, deletes, initMessage,
        // queryMoreMessage and addNewMessage. The Boolean result is always null and is not used.
        putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                MessageManager.getInstance().send(msg);
                return null;
            }
        });
        // The empty view is hidden at once, without waiting for the background send.
        showEmptyView(false);
    }

    /**
     * Filters database events so that only messages belonging to this chat reach the handler.
     */
    protected abstract boolean isCurChat(ChatMessage message);

    /**
     * 刷新整个聊天列表
     */
    protected void refreshMessage(boolean refresh, int delay) {
        // With refresh true the adapter is reloaded from the pool; in both cases the empty view is
        // re-evaluated and a scroll to the last index, the placeholder, runs after delay
        // milliseconds.
        Logger.trace("", "refreshMessage");

        if (refresh) {
            mAdapter.refreshList(mMessagePool, refresh);
        }
        showEmptyView(hasPairData());

        mListView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mListView.scrollToPosition(mMessagePool.size() - 1);
            }
        }, delay);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text shows the voice button and hides send; text made only of spaces is not empty
        // here, so send appears, but the send click trims it and sends nothing.
        if (TextUtils.isEmpty(s)) {
            mChangeAudioMode.setVisibility(View.VISIBLE);
            mBtnTextDitorSend.setVisibility(View.GONE);
        } else {
            mChangeAudioMode.setVisibility(View.GONE);
            mBtnTextDitorSend.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Returns true when the voice file is missing, which also shows a toast, or shorter than 500
     * bytes; a 499-byte file fails and a 500-byte file passes.
     */
    private boolean recordFail() {
        boolean fail = true;
        File f = new File(AppPaths.VOICE_PATH + mVoiceName);
        if (f == null || !f.isFile()) {
            ToastUtils.showToast(mContext, "录音出现了点问题..");
        } else {
            Logger.log("recordFail " + f.length() + "  name:" + f.getPath() + "  ");
            if (f.length() == 0 || f.length() < 500) {
                fail = true;
            } else {
                fail = false;
            }
        }
        return fail;
    }

    /**
     * The file-size check runs before stopRecording; if it fails, the else branch still stops the
     * recorder but sends nothing.
     */
    protected void stopRecorder(String saveFilePath) {
        Logger.log("TAG", "stopRecorder " + saveFilePath);
        mRecorderStatus = false;
        if (mSoundMeter.getRecorder() != null && !recordFail()) {
            // Duration in seconds rounds up by adding one to the integer division: if
            // stopRecording returns 2400, times is 1 + 2 = 3, and 900 gives 1.
            long times = 1 + mSoundMeter.stopRecording() / 1000;
            File file = new File(saveFilePath);
            // A voice message is created and sent only if the file is still a regular file at this
            // point.
            if (file.isFile()) {
                ChatVoiceMessage chatVoiceMessage = (ChatVoiceMessage)createNewMessage(MessageContentType.VOICE);
                chatVoiceMessage.setLocalPath(saveFilePath);
                chatVoiceMessage.setDuration(times);
                chatVoiceMessage.setContent(getResources().getString(R.string.message_type_voice));
                SoundPlayer.getInstance(mContext).play(mContext, R.raw.ref_success, Boolean.FALSE);
                sendMessage(chatVoiceMessage);
            }
        } else {
            mSoundMeter.stopRecording();
        }
    }

    /**
     * The chronometer base is set one second in the past so the display starts at one second
     * rather than zero.
     */
    protected void startRecorder(final String saveFilePath) {
        mSoundMeter.startRecording(saveFilePath);
        mRecorderTime.setBase(SystemClock.elapsedRealtime() - 1000);
        mRecorderTime.start();
        /* 检测录音状态，如果录音失败，提示 */
        mChatHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The check runs only if recording is still in progress after 500 ms; a release
                // inside that window skips it. Recording itself is not stopped here; only the
                // dialog's positive button deletes the file.
                if (mRecorderFlag == RECORD_ON) {
                    mRecorderFail = recordFail();
                    if (mRecorderFail) {
                        // //NOTE: 没有录音权限,提示且不能发送
                        DialogWrapper dialogWrapper = new DialogWrapper(mContext);
                        dialogWrapper
                                .title(getString(R.string.prompt))
                                .message("录音出现了点问题...请检查是否在“360”,“猎豹”等手机助手中开启了“传说”的录音权限")
                                .positiveText(getString(R.string.ok)).callback(new DialogWrapper.ButtonCallback() {

                                    @Override
                                    public void onNegative() {

                                    }

                                    @Override
                                    public void onPositive() {
                                        delRecorderFile();
                                    }
                                }).show();
                    }
                }
            }
        }, 500);

    }

    /**
     * Deletes the file of the current recording, named by mVoiceName, if it exists.
     */
    private void delRecorderFile() {
        File file = new File(AppPaths.VOICE_PATH + mVoiceName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Always stores the result in mBlurBitmap, even when the blur views are missing, so a later
     * refreshBlurImage can reuse it.
     */
    protected void startBlurBackground(ChatUser chatUser) {
        BlurBitmapLoader.create(new BlurBitmapLoader.BlurCallback() {

            @Override
            public void complete(Bitmap blurBitmap) {
                mBlurBitmap = blurBitmap;
                if (mBlurView == null || mBlurMask == null) {
                    return;
                }
                Logger.log("Blur stop processBlur   " + System.currentTimeMillis());
                mBlurView.setImageBitmap(blurBitmap);
                mBlurMask.setBackgroundResource(R.color.alpha_75_white);
            }

        }).load(mContext, chatUser);

    }

    /**
     * Hides the emoticon panel before focusing the editor and asking the input method to show the
     * keyboard.
     */
    protected void showKeyBoard() {
        if (mEmoteInputView.isShown()) {
            mEmoteInputView.setVisibility(View.GONE);
        }
        mEditFocus = mEetTextDitorEditer.requestFocus();
        mInputMethodManager.showSoftInput(mEetTextDitorEditer, 0);
    }

    /**
     * Starts the IM service on every resume and then clears all notifications through
     * MessageNotifier.
     */
    @Override
    protected void onResume() {
        startService(new Intent(mContext, IMCoreService.class));
        super.onResume();
        MessageNotifier.getInstance().cancelAll();
    }

    /**
     * Every click hides the recorder popup first; the cases then show one input mode and hide the
     * others.
     */
    @Override
    public void onClick(View v) {
        mLayoutRecorderPopup.setVisibility(View.GONE);
        switch (v.getId()) {
            case R.id.chat_textditor_ib_plus:
                // The delay is computed from mEditFocus before hideKeyBoard resets it, so swapping
                // these calls would always pass 0.
                onPlusClick(mEditFocus ? 200 : 0);
                hideVoiceBar();
                hideKeyBoard();
                break;
            case R.id.chat_textditor_iv_audio:// 语音
                showVoiceBar();
                hidePlusBar();
                hideKeyBoard();
                break;
            case R.id.chat_textditor_ib_keyboard_right:// 键盘
                hidePlusBar();
                hideVoiceBar();
                showKeyBoard();
                break;
            case R.id.chat_textditor_ib_keyboard_left: // 切回键盘
                hidePlusBar();
                hideVoiceBar();
                mEetTextDitorEditer.setVisibility(View.VISIBLE);
                mIbTextDitorKeyBoardLeft.setVisibility(View.GONE);
                mIbTextDitorEmote.setVisibility(View.VISIBLE);
                showKeyBoard();
                break;
            case R.id.chat_textditor_btn_send:
                // The button is disabled while the message is built and re-enabled afterwards;
                // whitespace-only input is neither sent nor cleared from the editor.
                mBtnTextDitorSend.setEnabled(Boolean.FALSE);
                String content = mEetTextDitorEditer.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    mEetTextDitorEditer.setText(null);
                    ChatTextMessage chatTextMessage = (ChatTextMessage)createNewMessage(MessageContentType.TEXT);
                    chatTextMessage.setContent(content);
                    sendMessage(chatTextMessage);
                }
                mBtnTextDitorSend.setEnabled(Boolean.TRUE);
                break;
            case R.id.chat_textditor_ib_emote:
                onEmoteClick(mEditFocus ? 200 : 0);
                hideKeyBoard();
                hidePlusBar();
                hideVoiceBar();
                break;
        }
    }

    /**
     * Toggles the plus bar after the delay, and also closes the emoticon panel; the focus flag is
     * set at once, before the panel actually changes.
     */
    private void onPlusClick(long delayMillis) {
        mChatHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mEmoteInputView.setVisibility(View.GONE);
                mIbTextDitorKeyBoardLeft.setVisibility(View.GONE);
                mIbTextDitorEmote.setVisibility(View.VISIBLE);
                if (!mLayoutMessagePlusBar.isShown()) {
                    showPlusBar();
                } else {
                    hidePlusBar();
                }
                showEmptyView(false);
            }
        }, delayMillis);
        mEmoteAndPlusFocus = Boolean.TRUE;
    }

    /**
     * Unlike onPlusClick this only opens the emoticon panel; it never closes it, and it swaps the
     * emote icon for the keyboard icon.
     */
    private void onEmoteClick(long delayMillis) {
        mChatHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIbTextDitorKeyBoardLeft.setVisibility(View.VISIBLE);
                mIbTextDitorEmote.setVisibility(View.GONE);
                if (!mEmoteInputView.isShown()) {
                    mEmoteInputView.setVisibility(View.VISIBLE);
                }
                showEmptyView(false);
            }
        }, delayMillis);
        mEmoteAndPlusFocus = Boolean.TRUE;
    }

    /**
     * Restores the editor and chooses between send and voice buttons from the current text length,
     * the same rule as onTextChanged.
     */
    private void hideVoiceBar() {
        mIbTextDitorKeyBoardRight.setVisibility(View.GONE);
        mEetTextDitorEditer.setVisibility(View.VISIBLE);
        mTextDitorRecorderAudio.setVisibility(View.GONE);

        if (mEetTextDitorEditer.length() > 0) {
            mBtnTextDitorSend.setVisibility(View.VISIBLE);
            mChangeAudioMode.setVisibility(View.GONE);
        } else {
            mChangeAudioMode.setVisibility(View.VISIBLE);
            mBtnTextDitorSend.setVisibility(View.GONE);
        }
    }

    /**
     * 关闭表情和加号面板
     */
    private void closeEmoteAndPlus() {
        hidePlusBar();
        hideEmote();
        // Clearing the flag lets showEmptyView display the empty view again.
        mEmoteAndPlusFocus = Boolean.FALSE;
    }

    private void hidePlusBar() {
        mLayoutMessagePlusBar.setVisibility(View.GONE);
    }

    private void showVoiceBar() {
        mIbTextDitorKeyBoardRight.setVisibility(View.VISIBLE);
        mTextDitorRecorderAudio.setVisibility(View.VISIBLE);
        mBtnTextDitorSend.setVisibility(View.GONE);
        mEmoteInputView.setVisibility(View.GONE);
        mChangeAudioMode.setVisibility(View.GONE);
        mEetTextDitorEditer.setVisibility(View.GONE);
    }

    /**
     * The grid adapter is created once on first use and only notified afterwards; the item
     * listener is set again on every call.
     */
    private void showPlusBar() {
        if (mPlusGridViewrAdapter == null) {
            mPlusGridViewrAdapter = new PlusGridViewrAdapter(getContext(), 0);
            mPlusGridView.setAdapter(mPlusGridViewrAdapter);
        } else {
            mPlusGridViewrAdapter.notifyDataSetChanged();
        }
        mPlusGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen entry is identified by its displayed text, which handlePlusEvent
                // compares with string resources.
                handlePlusEvent(mPlusGridViewrAdapter.getItem(position).getText());
            }
        });
        mLayoutMessagePlusBar.setVisibility(View.VISIBLE);
        showEmptyView(false);
    }

    /**
     * 根据选择项执行相应等操作
     */
    private void handlePlusEvent(String choose) {
        // Entries whose text matches none of the three resources do nothing. The picture and
        // camera entries both open MultiImageSelectorActivity with request code 2; only the
        // picture entry also sets image_compress, and both return through the same branch of
        // onActivityResult.
        if (choose.equals(getString(R.string.plus_picture))) {
            Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
            intent.putExtra("select_count_mode", 0);
            // 是否显示裁剪
            intent.putExtra("show_crop", false);
            intent.putExtra("image_compress", true);
            startActivityForResult(intent, 2);
            hidePlusBar();
        } else if (choose.equals(getString(R.string.plus_camera))) {
            Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
            intent.putExtra("select_count_mode", 0);
            // 是否显示裁剪
            intent.putExtra("show_crop", false);
            startActivityForResult(intent, 2);
            hidePlusBar();
        } else if (choose.equals(getString(R.string.plus_location))) {
            Intent intent = new Intent(mContext, LocationChooseActivity.class);
            startActivityForResult(intent, 4);
            hidePlusBar();
        }
    }

    /**
     * 长按录音，及松开发送
     */
    private void handleTouchEvent(MotionEvent event) {
        // Nothing happens while the record button is hidden. The button position and the cancel
        // view position are read on every event; the cancel view position is not used below.
        if (!mTextDitorRecorderAudio.isShown()) {
            return;
        }
        int location[] = new int[2];
        mTextDitorRecorderAudio.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
        int btn_rc_Y = location[1];
        int btn_rc_X = location[0];

        int[] del_location = new int[2];
        mLayoutCancelRecorder.getLocationInWindow(del_location);//删除录音view的坐标
        // A press starts recording only from RECORD_IDLE, and only if external storage exists and
        // the popup is not still showing.
        if (event.getAction() == MotionEvent.ACTION_DOWN && mRecorderFlag == RECORD_IDLE) { // 按下语音录制按钮时
            if (!Environment.getExternalStorageDirectory().exists()) {
                ToastUtils.showToast(this, "No SDCard");
                return;
            }
            // The popup can still be visible during the one-second short-recording hint; a press
            // then only sets mRecorderStatus and starts nothing.
            if (mLayoutRecorderPopup.isShown()) {// 如果弹出框还在显示
                mRecorderStatus = true;
                return;
            }
            mTextDitorRecorderAudio.setBackgroundResource(R.drawable.edittext_audio_pressed);
            // Only the button's top-left corner is checked, so any point to the right and below it
            // counts as inside.
            if (event.getRawY() > btn_rc_Y && event.getRawX() > btn_rc_X) {// 判断手势按下的位置是否是语音录制按钮的范围内
                mLayoutRecorderPopup.setVisibility(View.VISIBLE);
                mLayoutProceedRecorder.setVisibility(View.VISIBLE);
                mLayoutRecorderLoading.setVisibility(View.GONE);
                mLayoutCancelRecorder.setVisibility(View.GONE);
                // 声音文件名，毫秒数
                startVoiceT = System.currentTimeMillis();
                mVoiceName = startVoiceT + ".amr";
                startRecorder(AppPaths.VOICE_PATH + mVoiceName);
                mRecorderFlag = RECORD_ON;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP && mRecorderFlag == RECORD_ON) { // 松开手势时执行录制完成
            mTextDitorRecorderAudio.setBackgroundResource(R.drawable.edittext_audio_normal);
            // Releasing above the button's top edge cancels: recording stops, the state returns to
            // idle and the file is deleted.
            if (event.getRawY() < btn_rc_Y) {// 上滑，取消发送
                mLayoutRecorderPopup.setVisibility(View.GONE);
                mLayoutCancelRecorder.setVisibility(View.GONE);
                mRecorderFlag = RECORD_IDLE;

                mSoundMeter.stopRecording();
                mTextDitorRecorderAudio.setEnabled(true);
                delRecorderFile();
            } else {
                mLayoutRecorderLoading.setVisibility(View.GONE);
                // 录音结束时间
                endVoiceT = System.currentTimeMillis();
                mRecorderFlag = RECORD_IDLE;
                // Elapsed milliseconds since the press; below 1500 the short-recording hint shows
                // and the file is discarded a second later. Releasing after 1200 ms deletes the
                // file; after 1600 ms stopRecorder sends it.
                int time = (int)(endVoiceT - startVoiceT);
                if (time < 1500) {// 限制不能发小于1.5秒的语音
                    mLayoutProceedRecorder.setVisibility(View.GONE);
                    mLayoutCancelRecorder.setVisibility(View.GONE);
                    mLayoutRecorderLoading.setVisibility(View.VISIBLE);
                    // During this one-second wait the popup stays visible, which is what makes a
                    // new press hit the early return above.
                    mChatHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mSoundMeter.stopRecording();
                            mTextDitorRecorderAudio.setEnabled(true);
                            delRecorderFile();
                            mRecorderStatus = false;
                            mLayoutRecorderPopup.setVisibility(View.GONE);
                        }
                    }, 1000);
                    return;
                }
                // The state is already idle, so a new press can start right after this send.
                stopRecorder(AppPaths.VOICE_PATH + mVoiceName);
                mLayoutRecorderPopup.setVisibility(View.GONE);

            }
        }
        // Runs for every event that did not return early, including moves, so dragging above the
        // button's top switches the popup to the cancel hint and dragging back restores the
        // proceed hint.
        if (mLayoutRecorderPopup.isShown() && mRecorderStatus) {
            // 什么都不做
        } else {
            if (event.getRawY() < btn_rc_Y) {// 上滑，取消发送录音
                mLayoutCancelRecorder.setVisibility(View.VISIBLE);
                mLayoutProceedRecorder.setVisibility(View.GONE);
            } else {
                mLayoutCancelRecorder.setVisibility(View.GONE);
                mLayoutProceedRecorder.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stops any voice message playback whenever the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AudioPlayer.getInstance().stop();
    }

    private void hideEmote() {
        mEmoteInputView.setVisibility(View.GONE);
        mIbTextDitorKeyBoardLeft.setVisibility(View.GONE);
        mIbTextDitorEmote.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the keyboard using the send button's window token, drops editor focus and clears
     * mEditFocus, which later panel clicks read.
     */
    private void hideKeyBoard() {
        mInputMethodManager.hideSoftInputFromWindow(mBtnTextDitorSend.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        mEetTextDitorEditer.clearFocus();
        mEditFocus = Boolean.FALSE;
    }

    /**
     * Removes the database listener and stops playback before recycling the cached blur bitmap;
     * the try block also covers super.onDestroy, so an exception from any step is only printed.
     */
    @Override
    public void onDestroy() {
        try {

            MessageDBOperator.getInstance().removeMessageListener(mMessageListener);
            AudioPlayer.getInstance().stop();
            if (mBlurBitmap != null && !mBlurBitmap.isRecycled()) {
                mBlurBitmap.recycle();
            }
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to onBackPressed here; super.onKeyDown is never called and false is
        // returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return Boolean.FALSE;
    }

    @Override
    public void onBackPressed() {
        // Back closes open panels first, then the keyboard case, and only then finishes the screen
        // through the superclass.
        if (mLayoutMessagePlusBar.isShown() || mEmoteInputView.isShown()) {
            // 关闭底部面板
            closeEmoteAndPlus();
            hideKeyBoard();
        } else {
            // When the window's softInputMode equals SOFT_INPUT_STATE_VISIBLE, back only hides the
            // keyboard and shows the keyboard icon in place of the emote icon.
            if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
                //修改图标
                mIbTextDitorKeyBoardLeft.setVisibility(View.VISIBLE);
                mIbTextDitorEmote.setVisibility(View.GONE);

                hideKeyBoard();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * 监听消息，刷新message列表
     */
    private MessageDBOperator.MessageListener mMessageListener       = new MessageDBOperator.MessageListener() {
        // Both callbacks ignore anything that is not a ChatMessage of this chat, then hand the
        // message to mChatHandler so the pool and adapter change on the handler's thread.
        @Override
        public void messageAdded(XMessage xMessage) {
            if ((!(xMessage instanceof ChatMessage)) || !isCurChat((ChatMessage)xMessage)) {
                return;
            }
            mChatHandler.sendMessage(mChatHandler.obtainMessage(ADD_MESSAGE_WHAT, xMessage));
        }

        @Override
        public void messageUpdated(XMessage xMessage) {
            if ((!(xMessage instanceof ChatMessage) || !isCurChat((ChatMessage)xMessage))) {
                return;
            }
            // Updates are posted with a 50 ms delay, while additions are posted at once.
            mChatHandler.sendMessageDelayed(mChatHandler.obtainMessage(UPDATE_MESSAGE_WHAT, xMessage), 50);
        }
    };
    private OperatePopup.OnOperateListener mOnOperateListener       = new OperatePopup.OnOperateListener() {

                                                                         @Override
                                                                         public void onOperate(OperateType type, Object data) {
                                                                             switch (type) {
                                                                                 case RESEND:
                                                                                     // Resend hands the message to MessageManager; the
                                                                                     // popup offers this only for failed sends.
                                                                                     MessageManager.getInstance().resend((ChatMessage)data);
                                                                                     break;
                                                                                 case DELETE:
                                                                                     // Delete removes the row from the database, the pool
                                                                                     // and the adapter, then re-evaluates the empty view.
                                                                                     MessageDBOperator.getInstance().delMsgByMsgId(((XMessage)data).getId(),
                                                                                                                                   false);
                                                                                     mMessagePool.remove(data);
                                                                                     mAdapter.remove((XMessage)data);
                                                                                     showEmptyView(hasPairData());
                                                                                     break;
                                                                                 case COPY:
                                                                                     // Below API 11 the text clipboard class is used,
                                                                                     // from 11 upwards the content one; both copy the
                                                                                     // message content.
                                                                                     if (Build.VERSION.SDK_INT < 11) {
                                                                                         android.text.ClipboardManager cbm = (android.text.ClipboardManager)mContext
                                                                                                 .getSystemService(CLIPBOARD_SERVICE);
                                                                                         cbm.setText(((XMessage)data).getContent());
                                                                                     } else {
                                                                                         android.content.ClipboardManager cbm = (android.content.ClipboardManager)mContext
                                                                                                 .getSystemService(CLIPBOARD_SERVICE);
                                                                                         cbm.setText(((XMessage)data).getContent());
                                                                                     }
                                                                                     break;
                                                                             }
                                                                         }
                                                                     };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads the first page and replaces the pool; none, query and mQueryCount keep their
        // values.
        initMessage(0, mPageSize);
    }

    protected abstract void initEmptyView();

    private void showEmptyView(boolean show) {
        if (mEmptyView != null) {
            // Showing needs the request plus no editor focus and no open panel; the view fades in
            // over 300 ms after a 200 ms delay, while hiding takes effect at once.
            if (show && !mEditFocus && !mEmoteAndPlusFocus) {
                mEmptyView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
                        animation.setDuration(300);
                        mEmptyView.startAnimation(animation);
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                }, 200);
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_chat_main_layout);
        initViews();
        initEvents();

        // initMessage runs after initViews and initEvents, because it uses mAdapter and mListView.
        initMessage(0, 10);
    }

    protected List<XMessage> getMessages() {
        // Returns the live pool, placeholder included; initMessage later replaces the field, so a
        // list obtained earlier no longer tracks the screen.
        return mMessagePool;
    }

    /**
     * Replaces the pool with a fresh page and appends a placeholder XMessage whose send time is
     * Integer.MAX_VALUE, so it always sorts after every real message. Other code relies on this
     * trailing item: queryMoreMessage leaves it out of the query offset, and the scroll
     * listener treats "last visible >= pool size" as reaching the bottom.
     */
    private void initMessage(int start, int size) {
        // The field now points to the list returned by queryMessage, so the placeholder is
        // appended to that list itself.
        mMessagePool = queryMessage(start, size);
        XMessage xMessage = new XMessage();
        xMessage.setSendTime(Integer.MAX_VALUE);
        mMessagePool.add(xMessage);
        mAdapter.refreshList(mMessagePool,Boolean.TRUE);

        // Jumps to the placeholder's index without animation so the newest messages are in view.
        mListView.scrollToPosition(mMessagePool.size() - 1);
    }

    public Boolean addNewMessage(XMessage message) {
        Boolean added;
        if (message != null) {
            // The message is appended and the whole pool re-sorted with XMessage's natural order,
            // then the adapter is told everything changed; a null message changes nothing and
            // returns FALSE.
            mMessagePool.add(message);
            Collections.sort(mMessagePool);
            mAdapter.notifyDataSetChanged();
            mListView.smoothScrollToPosition(Integer.MAX_VALUE);
            added = Boolean.TRUE;
        } else {
            added = Boolean.FALSE;
        }
        return added;
    }

}
