/*
 * Shows a paged list of the signed-in user's comments and lets them reply to one from a bottom
 * input bar with an emoticon panel. initViews fills the list from the locally stored copy, then
 * fetches page 1. Pull-to-refresh resets to page 1, and the list's bottom click loads the next
 * page. Tapping a row stores that comment as the reply target and opens the keyboard. Send posts
 * the reply through MomentRequest. A layout-change listener tells whether the keyboard or emote
 * panel is up by how much the list's height changes, and shows or hides the touch overlay and
 * reply bar to match.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.pair.Comment;
import com.dalvinix.core.model.pair.CommentList;
import com.dalvinix.core.model.pair.Moment;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.util.DateUtils2;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.model.CommentType;
import com.dalvinix.pair.model.PhotoType;
import com.dalvinix.pair.request.api.MomentRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.avatar.UserHeadView;
import com.dalvinix.pair.ui.views.emoticons.EmoteInputView;
import com.dalvinix.pair.ui.views.emoticons.EmoticonsEditText;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;

import java.util.List;

public class CommentListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Page most recently requested, starting at 1. It is raised before a load-more request and
     * lowered again if that request fails.
     */
    private int mPage = 1;

    private View mReplyLayout;
    private TextView mSendView;
    private EmoticonsEditText mInputView;
    private EmoteInputView mEmoteInputView;
    private View mEmoteView;
    private InputMethodManager mInputMethodManager;

    private View mTouchView;
    private PullListView mPullListView;
    private View mEmptyView;
    private Toolbar mToolbar;
    private VerticalSwipeRefreshLayout mListRefreshLayout;
    /**
     * Comment and moment ids of the reply target, set by showReplyComment and cleared after a
     * successful reply. While mReplyId is null, Send does nothing.
     */
    private String mReplyId;
    private String mMomentId;
    /**
     * Set by the layout-change listener and read by the touch overlay and mRunnable.
     */
    private boolean mKeyboardOrEmoteShow;

    private CommentAdapter mCommentAdapter;
    private List<Comment> mComments;

    private void hideEmoteInput() {
        mEmoteInputView.setVisibility(View.GONE);
        mEmoteView.setBackgroundResource(R.drawable.ic_moment_comment_emote);
    }

    private void hideKeyBoard() {
        mInputMethodManager.hideSoftInputFromWindow(mInputView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        mInputView.clearFocus();
    }

    /**
     * Posts the reply. On success it clears the target, text and hint and hides the keyboard,
     * emote panel and reply bar, so the next reply needs a fresh row tap. A non-zero response code
     * or a network error leaves everything in place so the user can retry.
     */
    private void replyComment(String replyId, String momentId, String message) {

        final MomentRequest momentRequest = MomentRequest.getInstance();
        momentRequest.replyMomentComment(momentId, message, replyId, new RequestManager.RequestListener<CommentList>() {
            public void onError(String error, String code, int requestCode) {
                ToastUtils.showToast(mContext, "评论失败");
            }

            public void onRequest() {
            }

            public void onSuccess(CommentList response, String respondString, int requestCode, Class tClass) {
                if (response.getCode() == 0) {

                    mReplyId = null;
                    mMomentId = null;
                    mInputView.setHint(null);
                    mInputView.setText(null);

                    hideKeyBoard();

                    mEmoteView.setBackgroundResource(R.drawable.ic_moment_comment_emote);
                    mEmoteInputView.setVisibility(View.GONE);
                    mReplyLayout.setVisibility(View.GONE);
                    ToastUtils.showToast(mContext, "评论成功");
                } else {
                    ToastUtils.showToast(mContext, "评论失败");
                }
            }
        });
    }

    private void showEmoteInput() {
        mEmoteInputView.setVisibility(View.VISIBLE);
        mEmoteView.setBackgroundResource(R.drawable.ic_moment_comment_keyboard);
    }

    /**
     * Runs 200 ms later on the UI thread, after showReplyComment has made the reply bar visible.
     * Focus is requested before showSoftInput so the input method attaches to this field.
     */
    private void showKeyBoard() {
        mInputView.postDelayed(new Runnable() {
            public void run() {
                mInputView.requestFocus();
                mInputMethodManager.showSoftInput(mInputView, 0);
            }
        }, 200);
    }

    /**
     * Stores the tapped comment as the reply target and shows "@" plus the author's name as the
     * hint. Any half-typed text is dropped.
     */
    private void showReplyComment(Comment comment) {
        mReplyLayout.setVisibility(View.VISIBLE);
        mReplyId = comment.getCommentId();
        mMomentId = comment.getMomentId();
        mInputView.setText(null);
        mInputView.setHint("@" + comment.getUser().getName());
        showKeyBoard();
    }

    /**
     * Fetches whatever page mPage holds now. The page number is captured so a response that
     * arrives after the user has moved to another page is ignored. For example, a slow page-2
     * reply arriving after a refresh has reset mPage to 1 is dropped. Failure on a later page
     * steps mPage back (3 becomes 2), so the next bottom click asks for the same page again.
     */
    private void updateComments() {

        final MomentRequest momentRequest = MomentRequest.getInstance();
        final int page = mPage;
        momentRequest.getMyComments(page, new RequestManager.RequestListener<CommentList>() {
            public void onError(String error, String code, int requestCode) {
                if (page != mPage) {
                    return;
                }
                ToastUtils.showToast(mContext, error);

                if (mPage > 1) {
                    mPage--;
                }
                mListRefreshLayout.setRefreshing(false);
                mPullListView.onOperateComplete();
            }

            public void onRequest() {
            }

            public void onSuccess(CommentList response, String respondString, int requestCode, Class tClass) {
                if (page != mPage) {
                    return;
                }
                if (response.getCode() == 0) {
                    // Page 1 replaces the list and is written to local storage, which initViews
                    // reads on the next launch. Later pages are only appended in memory.
                    if (mPage == 1) {
                        mComments.clear();
                        ObjectDBOperator.getInstance().putCommentList(CommentType.MYSELF, response.getData());
                    }
                    mComments.addAll(response.getData());
                    mCommentAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showToast(mContext, "获取评论失败");

                    if (mPage > 1) {
                        mPage--;
                    }
                }
                mListRefreshLayout.setRefreshing(false);
                // The has-more flag from the response tells the footer whether more pages can be
                // loaded.
                mPullListView.onOperateComplete(response.isHasMore());
            }
        });
    }

    /**
     * Builds one row per entry of mComments, the same list that updateComments fills. Item ids are
     * simply positions.
     */
    class CommentAdapter extends BaseAdapter {
        private static final String TIME_FORMAT = "MM-dd HH:mm";

        public int getCount() {
            return mComments.size();
        }

        public Comment getItem(int position) {
            return mComments.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates the row and its holder once per recycled view. It also creates the row's
         * listeners and spans once, then rebinds them to the current comment on every call, so
         * taps act on the row now shown and not on the one the view first held.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentHolder holder;
            if (convertView == null) {
                holder = new CommentHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment_layout, null);
                holder.userHeadView = (UserHeadView) convertView.findViewById(R.id.headView);
                holder.userNameView = (TextView) convertView.findViewById(R.id.userNameView);
                holder.timeView = (TextView) convertView.findViewById(R.id.commentTimeView);
                holder.commentContentView = (TextView) convertView.findViewById(R.id.commentContentView);
                holder.replyCommentContentView = (TextView) convertView.findViewById(R.id.replyCommentContentView);
                holder.contentLayout = convertView.findViewById(R.id.contentLayout);
                holder.momentLayout = convertView.findViewById(R.id.momentLayout);
                holder.momentImageView = (SimpleDraweeView) convertView.findViewById(R.id.momentImageView);
                holder.momentUserNameView = (TextView) convertView.findViewById(R.id.momentUserNameView);
                holder.momentContentView = (TextView) convertView.findViewById(R.id.momentContentView);
                holder.replyView = (TextView) convertView.findViewById(R.id.replyView);

                holder.replyListener = new ReplyListener(mContext);
                holder.momentListener = new MomentListener(mContext);
                holder.clickableSpan1 = new UserClickableSpan(mContext);
                holder.clickableSpan2 = new UserClickableSpan(mContext);

                convertView.setOnClickListener(holder.replyListener);
                holder.replyView.setOnClickListener(holder.replyListener);
                holder.contentLayout.setOnClickListener(holder.momentListener);
                convertView.setTag(holder);
            } else {
                holder = (CommentHolder) convertView.getTag();
            }
            Comment comment = mComments.get(position);
            User fromUser = comment.getUser();
            if (fromUser != null) {
                holder.userHeadView.show(fromUser, PhotoType.Type.SMALL);
                holder.userNameView.setText(fromUser.getName());
            }

            holder.commentContentView.setVisibility(View.VISIBLE);
            // The timestamp is multiplied by 1000L, treating it as seconds and turning it into
            // milliseconds. The long literal keeps the product in long arithmetic, because a value
            // such as 1,500,000,000 times 1000 would overflow an int.
            holder.timeView.setText(DateUtils2.formatDate(comment.getCtime() * 1000L, TIME_FORMAT));
            holder.replyListener.bindComment(comment);
            Comment replyComment = comment.getReplyComment();
            // Selected state is set in both branches so a recycled view never keeps the previous
            // row's state. It is true only for comments that answer another comment.
            if (replyComment == null) {
                holder.commentContentView.setText(comment.getContent());
                holder.replyCommentContentView.setVisibility(View.GONE);
                holder.contentLayout.setSelected(false);
                holder.momentLayout.setSelected(false);
            } else {
                holder.contentLayout.setSelected(true);
                holder.momentLayout.setSelected(true);
                User replyUser = replyComment.getUser();
                SpannableString sp1 = new SpannableString("回复@" + replyUser.getName() + "：" + comment.getContent());
                // The text starts with two characters before "@", so the span starts at index 2.
                // It ends after "@" plus the name. For a name of length 3, the span covers indices
                // 2 to 6, which is "@xyz".
                int userNameStartIndex = 2;
                int userNameEndIndex = userNameStartIndex + replyUser.getName().length() + 1;
                sp1.setSpan(holder.clickableSpan1, userNameStartIndex, userNameEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.clickableSpan1.bindUser(replyUser);
                holder.commentContentView.setText(sp1);
                holder.commentContentView.setMovementMethod(LinkMovementMethod.getInstance());

                holder.replyCommentContentView.setVisibility(View.VISIBLE);
                User replyReplyUser = replyComment.getReplyUser();
                // In the quoted line "@" sits at index 0, so the first span covers 0 to name
                // length + 1. For a name of length 3, that is 0 to 4.
                userNameEndIndex = replyUser.getName().length() + 1;
                SpannableString sp2;
                if (replyReplyUser == null) {
                    sp2 = new SpannableString("@" + replyUser.getName() + "：" + replyComment.getContent());
                    sp2.setSpan(holder.clickableSpan1, 0, userNameEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    sp2 = new SpannableString("@" + replyUser.getName() + "回复@" + replyReplyUser.getName() + "：" + replyComment.getContent());
                    sp2.setSpan(holder.clickableSpan1, 0, userNameEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Skips the two characters between the two names. In the example, the second
                    // "@" starts at index 6, and a second name of length 2 ends the span at 9.
                    userNameStartIndex = userNameEndIndex + 2;
                    userNameEndIndex = userNameStartIndex + replyReplyUser.getName().length() + 1;
                    sp2.setSpan(holder.clickableSpan2, userNameStartIndex, userNameEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.clickableSpan2.bindUser(replyComment.getReplyUser());
                }
                holder.replyCommentContentView.setText(sp2);
                holder.replyCommentContentView.setMovementMethod(LinkMovementMethod.getInstance());
            }

            Moment moment = comment.getMoment();
            // Bound even when null, so a recycled row with no moment ignores taps. Its image and
            // texts are cleared as well.
            holder.momentListener.bindMoment(moment);
            if (moment != null) {
                // Only the first image's small URL is shown as the moment's thumbnail.
                holder.momentImageView.setImageURI(Uri.parse(moment.getImages().get(0).getSmall()));
                if (moment.getFromUser() != null) {
                    holder.momentUserNameView.setText(moment.getFromUser().getName());
                } else {
                    holder.momentUserNameView.setText("未知");
                }
                holder.momentContentView.setText(moment.getText());
            } else {
                holder.momentImageView.setImageURI((Uri) null);
                holder.momentUserNameView.setText(null);
                holder.momentContentView.setText(null);
            }
            return convertView;
        }
    }

    /**
     * Caches a row's child views together with the listeners and spans that are rebound in
     * getView.
     */
    class CommentHolder {
        UserHeadView userHeadView;
        TextView userNameView;
        TextView timeView;
        TextView commentContentView;
        TextView replyCommentContentView;
        TextView momentUserNameView;
        TextView momentContentView;
        SimpleDraweeView momentImageView;
        TextView replyView;
        ReplyListener replyListener;
        MomentListener momentListener;
        UserClickableSpan clickableSpan1;
        UserClickableSpan clickableSpan2;
        View contentLayout;
        View momentLayout;
    }

    /**
     * One per row, attached to both the whole row and its reply view. Either tap opens the reply
     * bar for the comment bound last.
     */
    class ReplyListener implements View.OnClickListener {

        Context context;
        Comment comment;

        public ReplyListener(Context context) {
            this.context = context;
        }

        public void bindComment(Comment comment) {
            this.comment = comment;
        }

        @Override
        public void onClick(View v) {
            if (comment != null) {
                showReplyComment(comment);
            }
        }
    }

    /**
     * Opens ImageInfoActivity for the bound moment. The moment is passed as the string from
     * Utils.json under the "moment" extra. It does nothing while the bound moment is null.
     */
    class MomentListener implements View.OnClickListener {

        Context context;
        Moment moment;

        public MomentListener(Context context) {
            this.context = context;
        }

        public void bindMoment(Moment moment) {
            this.moment = moment;
        }

        @Override
        public void onClick(View v) {
            if (moment != null) {
                Intent intent = new Intent(mContext, ImageInfoActivity.class);
                intent.putExtra("moment", Utils.json(moment));
                SysApplication.startActivity(mContext, intent);
            }
        }
    }

    /**
     * Makes a user's name in the comment text tappable and opens UserInfoActivity with that user
     * serialized under the "user" extra. One instance can sit in two spannables at once, as
     * clickableSpan1 does.
     */
    class UserClickableSpan extends ClickableSpan {

        Context context;
        User user;

        public UserClickableSpan(Context context) {
            this.context = context;
        }

        public void bindUser(User user) {
            this.user = user;
        }

        public void onClick(View widget) {
            if (user != null) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                intent.putExtra("user", Utils.json(user));
                SysApplication.startActivity(context, intent);
            }
        }

        /**
         * Not calling super means ClickableSpan's default link color and underline are not
         * applied. Only this fixed color is.
         */
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#586c95"));
        }
    }

    @Override
    protected void initActionBar() {
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setTitle("我的评论");
    }

    @Override
    protected void initEvents() {
        mEmoteView.setOnClickListener(this);
        mSendView.setOnClickListener(this);

        // The bottom click raises mPage before fetching, and updateComments lowers it again on
        // failure.
        mPullListView.setOnBottomClickListener(new PullListView.OnBottomClickListener() {
            public void onBottomClick(PullListView listView) {
                mPage++;
                updateComments();
            }
        });

        mPullListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                // A large height change means the keyboard or emote panel was shown (list shrank) or hidden
                if (Math.abs(bottom - oldBottom) > ToolUtils.dpToPx(mContext, 60)) {
                    mKeyboardOrEmoteShow = bottom < oldBottom;
                    mTouchView.setVisibility(mKeyboardOrEmoteShow ? View.VISIBLE : View.GONE);

                    mPullListView.removeCallbacks(mRunnable);
                    mPullListView.postDelayed(mRunnable, 50);
                }
            }
        });

        mPullListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 2 is AbsListView.SCROLL_STATE_FLING, so only a fling hides the reply bar. Slow
                // touch scrolling leaves it shown.
                if (scrollState == 2) {
                    mReplyLayout.setVisibility(View.GONE);
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // The overlay is only visible while the keyboard or panel is up. It consumes the first
        // touch-down to dismiss both, so that touch never reaches the list beneath.
        mTouchView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && mKeyboardOrEmoteShow) {
                    hideKeyBoard();
                    hideEmoteInput();

                    return true;
                }
                return false;
            }
        });

        mInputView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the edit text still handle the touch itself, for example to
                // place the cursor, after the emote panel gives way to the keyboard.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideEmoteInput();
                    showKeyBoard();
                }
                return false;
            }
        });

        mInputView.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // Checks the raw text, so whitespace alone enables Send. The Send handler trims it
                // and then ignores it.
                mSendView.setEnabled(s.toString().length() > 0);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        mListRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                mPage = 1;
                updateComments();
            }
        });
    }

    /**
     * Must run first in onCreate, because initActionBar and initEvents use the views and fields
     * assigned here. The adapter reads mComments, so the stored list is loaded before the adapter
     * is set and before page 1 is requested.
     */
    @Override
    protected void initViews() {
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mToolbar = (Toolbar) findViewById(R.id.actionBar);
        mPullListView = (PullListView) findViewById(R.id.listView);
        mListRefreshLayout = (VerticalSwipeRefreshLayout) findViewById(R.id.refreshLayout);
        mPullListView.setMode(PullListView.Mode.ONLY_FOOTER);
        mEmptyView = findViewById(android.R.id.empty);

        mPullListView.setEmptyView(mEmptyView);

        mEmoteView = findViewById(R.id.emoteView);
        mSendView = (TextView) findViewById(R.id.sendView);
        mInputView = (EmoticonsEditText) findViewById(R.id.inputView);
        mEmoteInputView = (EmoteInputView) findViewById(R.id.emoteInputView);
        mEmoteInputView.setEditText(mInputView);

        mTouchView = findViewById(R.id.touchView);
        mReplyLayout = findViewById(R.id.replyLayout);

        mComments = ObjectDBOperator.getInstance().getCommentList(CommentType.MYSELF);

        mCommentAdapter = new CommentAdapter();
        mPullListView.setAdapter(mCommentAdapter);
        updateComments();
    }

    /**
     * Back closes the emote panel first. It then hides the keyboard if the window's soft-input
     * mode equals SOFT_INPUT_STATE_VISIBLE. Only when neither applies does it leave the screen.
     */
    public void onBackPressed() {

        if (mEmoteInputView.isShown()) {
            mEmoteInputView.setVisibility(View.GONE);
            mEmoteView.setBackgroundResource(R.drawable.ic_moment_comment_emote);
        } else if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {

            hideKeyBoard();
        } else {
            super.onBackPressed();
        }
    }

    public void onClick(View v) {
        // Switches between emote panel and keyboard. When the panel opens, the keyboard is hidden
        // at once and the panel is shown 200 ms later, which gives the keyboard time to close
        // before the panel takes its space.
        if (v == mEmoteView) {
            if (mEmoteInputView.isShown()) {
                mEmoteView.setBackgroundResource(R.drawable.ic_moment_comment_emote);
                mEmoteInputView.setVisibility(View.GONE);

                showKeyBoard();
            } else {
                mEmoteView.setBackgroundResource(R.drawable.ic_moment_comment_keyboard);
                hideKeyBoard();

                mInputView.postDelayed(new Runnable() {
                    public void run() {
                        mEmoteInputView.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }
        } else if (v == mSendView) {
            String text = mInputView.getText().toString().trim();
            // Sending only works as a reply. Without a target chosen by tapping a row, the typed
            // text is kept and nothing is posted.
            if (text.length() > 0 && mReplyId != null) {
                replyComment(mReplyId, mMomentId, text);
            }
        }
    }

    /**
     * Posted from the layout-change listener. It shows the reply bar while the keyboard or emote
     * panel is up and hides it otherwise.
     */
    private Runnable mRunnable = new Runnable() {
        public void run() {
            mReplyLayout.setVisibility(mKeyboardOrEmoteShow ? View.VISIBLE : View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);

        initViews();
        initActionBar();
        initEvents();
    }
}
