/*
 * Shows one moment: its large image with tappable labels, author, text, topic, likes and a paged
 * comment list. The user can like, favorite, comment, reply, delete comments or the moment, and
 * open trade links. onCreate binds the views, then initViews takes the moment from the intent or
 * AppCache, draws it with loadMoment, starts MomentUpdateTask to fetch a fresh copy and requests
 * the first comment page. Comments from the server live in mComments and comments posted during
 * this visit live in mSendComments; CommonAdapter.notifyDataSetChanged merges both around an
 * optional load-more row. Every network action goes through a MomentRequest callback that adjusts
 * mMoment's counters in place and redraws the header or list, without reloading.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.http.RequestManager.RequestListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.pair.Channel;
import com.dalvinix.core.model.pair.Comment;
import com.dalvinix.core.model.pair.CommentList;
import com.dalvinix.core.model.pair.Like;
import com.dalvinix.core.model.pair.Moment;
import com.dalvinix.core.model.pair.Moment.Trade;
import com.dalvinix.core.model.pair.Tag;
import com.dalvinix.core.utils.Api;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.DateUtils2;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.im.manager.ServerTimeManager;
import com.dalvinix.pair.model.PhotoType.Type;
import com.dalvinix.pair.request.api.MomentRequest;
import com.dalvinix.pair.request.async.MomentUpdateTask;
import com.dalvinix.pair.request.async.MomentUpdateTask.MomentUpdateListener;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.LabelControllView;
import com.dalvinix.pair.ui.views.LabelControllView.OnLabelClickListener;
import com.dalvinix.pair.ui.views.LabelView;
import com.dalvinix.pair.ui.views.avatar.UserHeadView;
import com.dalvinix.pair.ui.views.dialog.DialogHelper;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper.ButtonCallback;
import com.dalvinix.pair.ui.views.emoticons.EmoteInputView;
import com.dalvinix.pair.ui.views.emoticons.EmoticonsEditText;
import com.dalvinix.pair.ui.views.emoticons.EmoticonsTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the one click listener for the header and input views; onClick dispatches by comparing
 * the view against each field.
 */
public class ImageInfoActivity extends BaseActivity implements OnClickListener {
    private ListView mListView;
    private Toolbar mToolbar;
    private InputMethodManager mInputMethodManager;
    private Moment mMoment;
    private String mMomentId;

    private View mTouchView;
    /**
     * True while the list is shrunk by the keyboard or emote panel. The layout listener sets it,
     * and only from bottom changes larger than 60dp.
     */
    private boolean mKeyboardOrEmoteShow;
    private EmoteInputView mEmoteInputView;
    private EmoticonsEditText mInputView;
    private View mEmoteView;
    private View mInputLayout;
    private TextView mSendView;
    private View mFavorateView;
    private View mPraiseView;
    private View mCommentView;
    private Button mBuyButton;
    private View mPraiseLayout;
    /**
     * Set in onCreateOptionsMenu. It can still be null when loadMoment first runs, which is why
     * loadMoment checks it.
     */
    private MenuItem mDeleteItem;

    private LabelControllView mImageView;
    private TextView mChannelSubjectView;
    private TextView mUserName;
    private TextView mTimeView;
    private SimpleDraweeView mUserAvatar;
    private TextView mMomentTextView;
    private TextView mPraiseCountView;

    private UserHeadView mUserHeadView1;
    private UserHeadView mUserHeadView2;
    private UserHeadView mUserHeadView3;
    /**
     * Kept so that onDestroy can detach mMomentUpdateListener.
     */
    private MomentUpdateTask mMomentUpdateTask;

    /**
     * 1-based page of comments to request. The load-more row raises it, and it is rolled back when
     * a page above 1 fails.
     */
    private int mCommentPage = 1;
    /**
     * Comments loaded from the server, in page order. Page 1 replaces the contents; later pages
     * append.
     */
    private List<Comment> mComments = new ArrayList<>();
    /**
     * Comments posted or replied during this visit. They are listed after the server comments and
     * stripped from later pages, so each appears once.
     */
    private List<Comment> mSendComments = new ArrayList<>();
    /**
     * Id of the comment being answered. Null means the send button posts a top-level comment.
     */
    private String mReplyId;
    private CommonAdapter mAdapter;
    /**
     * Must be set before initViews runs, because the CommonAdapter constructor reads its uid.
     */
    private User mSelfUser;
    /**
     * hasMore flag from the last page response; it decides whether the adapter inserts a load-more
     * row.
     */
    private boolean mHasMore;
    private View mHeadView;

    /**
     * Receives the result of MomentUpdateTask.update. A fresh moment is drawn with init true,
     * which also reveals the input bar and syncs the like and favorite buttons.
     */
    private MomentUpdateListener mMomentUpdateListener = new MomentUpdateListener() {
        @Override
        public void onMomentUpdate(Moment moment) {
            mMoment = moment;
            loadMoment(true);
        }

        @Override
        public void onMomentDelete() {
            ToastUtils.showToast(mContext, "动态获取失败或已经删除");
            finish();
        }

        @Override
        public void onMomentUpdateFail(String errorMessage) {
            ToastUtils.showToast(mContext, "动态获取失败");
        }
    };

    /**
     * Posts a top-level comment. Send stays disabled until the request ends, so a second tap
     * cannot post twice. Code 0 appends the returned first comment to mSendComments, raises the
     * local count and closes input, emote panel and keyboard. Code 71004 shows the server message
     * in a dialog unless the activity is finishing; other codes toast the message.
     */
    private void comment(String content) {
        mSendView.setEnabled(false);
        MomentRequest.getInstance().commentMoment(mMomentId, content, new RequestListener<CommentList>() {
            @Override
            public void onError(String errorCode, String errorMessage, int requestTag) {
                ToastUtils.showToast(mContext, "评论失败");
                mSendView.setEnabled(true);
            }

            @Override
            public void onRequest() {
            }

            @Override
            public void onSuccess(CommentList json, String resultStr, int requestTag, Class cls) {
                mSendView.setEnabled(true);
                if (json.getCode() == 0) {
                    Comment comment = json.getData().get(0);
                    if (mMoment != null) {
                        mMoment.setComments_count(mMoment.getComments_count() + 1);
                    }
                    mInputView.setText(null);
                    showEmoteInput(false);
                    switchKeyBoard(false);

                    ToastUtils.showToast(mContext, "评论成功");
                    // Goes into mSendComments rather than mComments, so it is drawn at the end of
                    // the list, after any load-more row.
                    mSendComments.add(comment);
                    mAdapter.notifyDataSetChanged();
                } else if (json.getCode() == 71004) {
                    if (!isFinishing()) {
                        new DialogWrapper(mContext).title(R.string.prompt).message(json.getMessage())
                                .positiveText("确定").show();
                    }
                } else {
                    ToastUtils.showToast(mContext, json.getMessage());
                }
            }
        });
    }

    /**
     * Deletes a comment once the user has confirmed. A progress dialog covers the request and is
     * closed on every outcome.
     */
    private void deleteComment(final Comment comment) {
        MomentRequest.getInstance().deleteMomentComment(mMomentId, comment.getCommentId(),
                new RequestListener<JSONData>() {
                    @Override
                    public void onError(String errorCode, String errorMessage, int requestTag) {
                        DialogHelper.closeProgress();
                        ToastUtils.showToast(mContext, "评论删除失败");
                    }

                    @Override
                    public void onRequest() {
                        DialogHelper.showProgress(mContext, "请等待...");
                    }

                    @Override
                    public void onSuccess(JSONData json, String resultStr, int requestTag, Class cls) {
                        DialogHelper.closeProgress();
                        if (json.getCode() == 0) {
                            ToastUtils.showToast(mContext, "评论删除成功");
                            // The comment may sit in either list, so both are tried; the adapter
                            // rebuild then drops its row.
                            mComments.remove(comment);
                            mSendComments.remove(comment);
                            if (mMoment != null) {
                                mMoment.setComments_count(mMoment.getComments_count() - 1);
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showToast(mContext, "评论删除失败");
                        }
                    }
                });
    }

    /**
     * Deletes the whole moment and closes the screen on success; on failure the screen stays open.
     */
    private void deleteMoment() {
        MomentRequest.getInstance().deleteMoment(mMomentId, new RequestListener<JSONData>() {
            @Override
            public void onError(String errorCode, String errorMessage, int requestTag) {
                DialogHelper.closeProgress();
                ToastUtils.showToast(mContext, "动态删除失败");
            }

            @Override
            public void onRequest() {
                DialogHelper.showProgress(mContext, "请等待...");
            }

            @Override
            public void onSuccess(JSONData json, String resultStr, int requestTag, Class cls) {
                DialogHelper.closeProgress();
                if (json.getCode() == 0) {
                    ToastUtils.showToast(mContext, "动态删除成功");
                    finish();
                } else {
                    ToastUtils.showToast(mContext, "动态删除失败");
                }
            }
        });
    }

    /**
     * Withdraws the current user's like. On success the praise button is deselected, likes_count
     * drops by one and the current user's entries are removed from likes before the avatars are
     * redrawn.
     */
    private void dislike() {
        MomentRequest.getInstance().dislikeMoment(mMomentId, new RequestListener<JSONData>() {
            @Override
            public void onError(String errorCode, String errorMessage, int requestTag) {
                ToastUtils.showToast(mContext, "取消点赞失败");
            }

            @Override
            public void onRequest() {
            }

            @Override
            public void onSuccess(JSONData json, String resultStr, int requestTag, Class cls) {
                if (json.getCode() == 0) {
                    mPraiseView.setSelected(false);
                    if (mMoment != null) {
                        mMoment.setLikes_count(mMoment.getLikes_count() - 1);
                        if (mMoment.getLikes() != null) {
                            for (int i = 0; i < mMoment.getLikes().size(); i++) {
                                if (AppCache.instance().isMe(mMoment.getLikes().get(i).getUid())) {
                                    mMoment.getLikes().remove(i);
                                }
                            }
                        }
                        updatePraiseLayout();
                    }
                } else {
                    ToastUtils.showToast(mContext, "取消点赞失败");
                }
            }
        });
    }

    /**
     * Toggles favorite. The endpoint is picked from the current flag: momentDelFavorite when
     * already favorited, momentfavorite otherwise. The flag flips only when the server returns
     * code 0. Requires a non-null mMoment, which onClick checks before calling.
     */
    private void doFavorite() {
        MomentRequest.getInstance().runMomentOperation((mMoment.getFavorite() ? Api.momentDelFavorite
                        : Api.momentfavorite), mMoment.getMomentId(),
                new RequestListener<JSONData>() {
                    @Override
                    public void onError(String errorCode, String errorMessage, int requestTag) {
                        ToastUtils.showToast(mContext, (mMoment.getFavorite() ? "取消收藏失败" : "收藏失败"));
                    }

                    @Override
                    public void onRequest() {
                    }

                    @Override
                    public void onSuccess(JSONData json, String resultStr, int requestTag, Class cls) {
                        if (json.getCode() == 0) {
                            mMoment.setFavorite(!mMoment.getFavorite());
                            mFavorateView.setSelected(mMoment.getFavorite());
                            if (mMoment.getFavorite()) {
                                ToastUtils.showToast(mContext, "收藏成功");
                            }
                        } else {
                            ToastUtils.showToast(mContext, (mMoment.getFavorite() ? "取消收藏失败" : "收藏失败"));
                        }
                    }

                });
    }

    /**
     * Builds a relative comment time from the day, hour and minute difference between time and the
     * server clock. A day part of 1 or more, or 0 days with more than 4 hours, gives MM-dd; otherwise
     * whole hours, then minutes over 3, then the just-now text. Example: 0 d 2 h gives "2小时前"; 0 d
     * 0 h 10 min gives "10分钟前"; 2 minutes gives "刚刚".
     */
    private String getTimeStr(long time) {
        int[] res = DateUtils2.diffDaysHoursMinutes(time, ServerTimeManager.getInstance().getServerTime());
        int day = res[0];
        long hour = res[1];
        long minutes = res[2];
        if (day > 0 || hour > 4) {
            return DateUtils2.formatDate(time, "MM-dd");
        } else {
            if (hour > 0) {
                return hour + "小时前";
            } else {
                if (minutes > 3) {
                    return minutes + "分钟前";
                } else {
                    return "刚刚";
                }
            }
        }
    }

    /**
     * HIDE_NOT_ALWAYS leaves a keyboard that was forced open. Focus is then dropped from the input
     * field.
     */
    private void hideKeyBoard() {
        mInputMethodManager.hideSoftInputFromWindow(mInputView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        mInputView.clearFocus();
    }

    /**
     * On success, selects the praise button, raises likes_count and puts the current user at index
     * 0 of likes, creating the list if absent. The newest liker is therefore the first avatar
     * drawn.
     */
    private void like() {
        MomentRequest.getInstance().likeMoment(mMomentId, new RequestListener<JSONData>() {
            @Override
            public void onError(String errorCode, String errorMessage, int requestTag) {
                ToastUtils.showToast(mContext, "点赞失败");
            }

            @Override
            public void onRequest() {
            }

            @Override
            public void onSuccess(JSONData json, String resultStr, int requestTag, Class cls) {
                if (json.getCode() == 0) {
                    mPraiseView.setSelected(true);
                    Like like = new Like();
                    like.setUid(AppCache.instance().getCurUser().getUid());
                    like.setTime(ServerTimeManager.getInstance().getCurrentTime());
                    like.setUser(AppCache.instance().getCurUser());

                    if (mMoment != null) {
                        mMoment.setLikes_count(mMoment.getLikes_count() + 1);
                        if (mMoment.getLikes() == null) {
                            List<User> list = new ArrayList<>();
                            list.add(AppCache.instance().getCurUser());
                            mMoment.setLikes(list);
                        } else {
                            mMoment.getLikes().add(0, AppCache.instance().getCurUser());
                        }
                        updatePraiseLayout();
                    }
                } else {
                    ToastUtils.showToast(mContext, "点赞失败");
                }
            }

        });
    }

    /**
     * Draws mMoment into the header and does nothing when it is null. init is false for the first
     * draw from the intent or cache, and true when MomentUpdateTask delivers a fresh copy. Only
     * the fresh copy shows the input bar and sets the like and favorite selection.
     */
    private void loadMoment(boolean init) {
        if (mMoment != null) {
            // Any exception here, such as an empty image list, skips the image and labels; the
            // rest of the header still renders.
            try {
                mImageView.setImageURI(Uri.parse(mMoment.getImages().get(0).getLarge()));
                mImageView.removeAllLabels();
                mImageView.addLabels(mMoment.getImages().get(0).getTags());
            } catch (Exception e) {
            }

            //处理话题信息
            if (mMoment.getChannel() == null) {
                mChannelSubjectView.setVisibility(View.GONE);
            } else {
                mChannelSubjectView.setVisibility(View.VISIBLE);
                mChannelSubjectView.setText(mMoment.getChannel().getSubject());
            }

            if (mMoment.getText() == null || mMoment.getText().length() == 0) {
                mMomentTextView.setVisibility(View.GONE);
            } else {
                mMomentTextView.setVisibility(View.VISIBLE);
                mMomentTextView.setText(mMoment.getText());
            }

            User user = mMoment.getFromUser();
            mUserName.setText(user == null ? "" : user.getName());
            if (user != null) {
                mUserAvatar.setImageURI(Uri.parse(ToolUtils.getAvatarUrl(user.getUid(), user.getAvatar())));
                // The options menu may not exist on the first draw; onCreateOptionsMenu applies
                // the same author check in that case.
                if (mDeleteItem != null) {
                    // 设置删除菜单可见性
                    mDeleteItem.setVisible(AppCache.instance().isMe(user.getUid()));
                }
            }

            // ctime is in seconds. Multiplying by 1000L gives milliseconds as a long, so large
            // values do not overflow int.
            mTimeView.setText(DateUtils2.formatDate(mMoment.getCtime() * 1000L, "MM-dd HH:mm"));
            Channel channel = mMoment.getChannel();
            if (channel != null) {
                // Replaces the plain subject set above with the #subject# form.
                mChannelSubjectView.setText("#" + channel.getSubject() + "#");
            }

            // 如果有标签地址或者淘宝链接则显示购买按钮
            boolean showBuy = mMoment.getTrades() != null && mMoment.getTrades().size() > 0;
            mBuyButton.setVisibility(showBuy ? View.VISIBLE : View.GONE);

            updatePraiseLayout();

            if (init) {
                mInputLayout.setVisibility(View.VISIBLE);
                mPraiseView.setSelected(mMoment.getLikeStatus());
                mFavorateView.setSelected(mMoment.getFavorite());
            }
        }
    }

    private void replyComment(String commentId, String comment) {
        MomentRequest.getInstance().replyMomentComment(mMomentId, comment, commentId,
                new RequestListener<CommentList>() {
                    @Override
                    public void onError(String errorCode, String errorMessage, int requestTag) {
                        ToastUtils.showToast(mContext, "评论失败");
                    }

                    @Override
                    public void onRequest() {
                    }

                    @Override
                    public void onSuccess(CommentList json, String resultStr, int requestTag, Class cls) {
                        if (json.getCode() == 0) {
                            if (json.getData().size() > 0) {
                                Comment comment = json.getData().get(0);
                                mSendComments.add(comment);
                                mAdapter.notifyDataSetChanged();
                            }
                            if (mMoment != null) {
                                mMoment.setComments_count(mMoment.getComments_count() + 1);
                            }
                            mReplyId = null;
                            mInputView.setHint(null);
                            mInputView.setText(null);
                            hideKeyBoard();
                            mEmoteView.setBackgroundResource(R.drawable.ic_moment_comment_emote);
                            mEmoteInputView.setVisibility(View.GONE);
                            ToastUtils.showToast(mContext, "评论成功");
                        } else if (json.getCode() == 71004) {
                            if (!isFinishing()) {
                                new DialogWrapper(mContext).title(R.string.prompt).message(json.getMessage())
                                        .positiveText("确定").show();
                            }
                        } else {
                            ToastUtils.showToast(mContext, "评论失败");
                        }
                    }

                });
    }

    /**
     * Confirmation dialog; only the positive button calls deleteComment.
     */
    private void showDeleteComment(final Comment comment) {
        new DialogWrapper(mContext).title(R.string.prompt).message("是否删除评论？").positiveText("是")
                .negativeText(android.R.string.cancel).callback(new ButtonCallback() {
            @Override
            public void onPositive() {
                deleteComment(comment);
            }

            @Override
            public void onNegative() {
            }
        }).show();
    }

    /**
     * The emote button's icon shows the mode a tap would switch to: the keyboard icon while the
     * panel is open, the emote icon otherwise.
     */
    private void showEmoteInput(boolean isShow) {
        mEmoteInputView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mEmoteView.setBackgroundResource(isShow ? R.drawable.ic_moment_comment_keyboard
                : R.drawable.ic_moment_comment_emote);
    }

    /**
     * Focus and the soft-input request run 200 ms later, after any emote-panel change made in the
     * same tap.
     */
    private void showKeyBoard() {
        mInputView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mInputView.requestFocus();
                mInputMethodManager.showSoftInput(mInputView, 0);
            }
        }, 200);
    }

    /**
     * Sets mReplyId so the next send goes through replyComment, and shows the target author's name
     * as the hint.
     */
    private void showReplyComment(Comment comment) {
        mReplyId = comment.getCommentId();
        mInputView.setText(null);
        mInputView.setHint("@" + comment.getUser().getName());
        switchKeyBoard(true);
    }

    private void switchKeyBoard(boolean isShow) {
        if (isShow) {
            showKeyBoard();
        } else {
            hideKeyBoard();
        }
    }

    /**
     * Fetches page mCommentPage. Page 1 replaces mComments and later pages append. Comments
     * already in mSendComments are removed from the page, so one posted here is not shown twice. A
     * failed page above 1 rolls mCommentPage back, so the next tap asks for it again.
     */
    private void updateComments() {
        MomentRequest.getInstance().getMomentComments(mMomentId, mCommentPage, new RequestListener<CommentList>() {
            @Override
            public void onError(String errorCode, String errorMessage, int requestTag) {
                if (mCommentPage > 1)
                    mCommentPage--;
                mAdapter.loading = false;
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRequest() {
            }

            @Override
            public void onSuccess(CommentList json, String resultStr, int requestTag, Class cls) {
                if (json.getCode() == 0) {
                    if (mCommentPage == 1) {
                        mComments.clear();
                    }
                    List<Comment> list = json.getData();
                    for (int i = 0; i < list.size(); i++) {
                        // 移除已服务器存在内容
                        list.removeAll(mSendComments);
                    }
                    mComments.addAll(list);
                } else if (mCommentPage > 1) {
                    mCommentPage--;
                }
                mHasMore = json.isHasMore();
                // Remaining count shown in the load-more row's hint.
                mAdapter.hasDataCount = json.getCount();
                // Clearing loading lets the load-more row accept taps again, and the rebuild shows
                // its hint instead of the wheel.
                mAdapter.loading = false;
                mAdapter.notifyDataSetChanged();
            }

        });
    }

    /**
     * Shows the like count and up to three liker avatars, taken from the first three entries of
     * likes. With no likes the count is INVISIBLE rather than GONE, so it keeps its space.
     */
    private void updatePraiseLayout() {
        if (mMoment != null) {
            if (mMoment.getLikes_count() > 0) {
                mPraiseCountView.setText("共" + mMoment.getLikes_count() + "赞");
                mPraiseCountView.setVisibility(View.VISIBLE);
            } else {
                mPraiseCountView.setVisibility(View.INVISIBLE);
            }

            List<User> list = mMoment.getLikes();
            if (list == null) {
                mUserHeadView1.setVisibility(View.GONE);
                mUserHeadView2.setVisibility(View.GONE);
                mUserHeadView3.setVisibility(View.GONE);
            } else {
                boolean show = list.size() > 0;
                mUserHeadView1.setVisibility(show ? View.VISIBLE : View.GONE);
                if (show)
                    mUserHeadView1.show(list.get(0), Type.SMALL);
                show = list.size() > 1;
                mUserHeadView2.setVisibility(show ? View.VISIBLE : View.GONE);
                if (show)
                    mUserHeadView2.show(list.get(1), Type.SMALL);
                show = list.size() > 2;
                mUserHeadView3.setVisibility(show ? View.VISIBLE : View.GONE);
                if (show)
                    mUserHeadView3.show(list.get(2), Type.SMALL);
            }
        }
    }

    @Override
    protected void initActionBar() {
        // Back arrow and title are set before setSupportActionBar installs the toolbar; the
        // navigation click closes the screen.
        mToolbar = (Toolbar) findViewById(R.id.actionBar);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setTitle("图片详情");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Needs the views looked up in initViews, so it runs after it.
     */
    @Override
    protected void initEvents() {
        mBuyButton.setOnClickListener(this);
        mUserAvatar.setOnClickListener(this);
        mEmoteView.setOnClickListener(this);
        mSendView.setOnClickListener(this);
        mFavorateView.setOnClickListener(this);
        mPraiseView.setOnClickListener(this);
        mCommentView.setOnClickListener(this);
        mChannelSubjectView.setOnClickListener(this);
        mPraiseLayout.setOnClickListener(this);

        mListView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                // A bottom shift over 60dp counts as the keyboard or emote panel opening (list
                // shorter) or closing (list taller); smaller shifts are ignored. Example: bottom
                // 1800 to 1100 sets the flag and shows the touch overlay.
                if (Math.abs(bottom - oldBottom) > ToolUtils.dpToPx(mContext, 60)) {
                    mKeyboardOrEmoteShow = bottom < oldBottom;
                    mTouchView.setVisibility(mKeyboardOrEmoteShow ? View.VISIBLE : View.GONE);
                }
            }
        });

        // While shown, the overlay consumes every touch by returning true. On press it closes both
        // the emote panel and the keyboard.
        mTouchView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showEmoteInput(false);
                    switchKeyBoard(false);
                }
                return true;
            }
        });

        // Returns false so the EditText still gets the touch and places its cursor. On press the
        // emote panel is swapped for the keyboard.
        mInputView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showEmoteInput(false);
                    switchKeyBoard(true);
                }
                return false;
            }
        });

        mInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables send, even whitespace only; onClick trims and ignores
                // blank content.
                mSendView.setEnabled(s.toString().length() > 0);
            }
        });

        // A tapped label is serialized to JSON and passed as the "tag" extra to
        // LabelMomentActivity.
        mImageView.setOnLabelClickListener(new OnLabelClickListener() {
            @Override
            public void onLabelClick(LabelView label) {
                Intent intent = new Intent(mContext, LabelMomentActivity.class);
                intent.putExtra("tag", Utils.json(label.getLabel()));
                SysApplication.startActivity(mContext, intent);
            }
        });
        mImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image flips label visibility: hidden labels are shown and visible
                // ones hidden.
                mImageView.setLabelVisible(mImageView.isHideLabel());
            }
        });
    }

    /**
     * Finds the views, builds the list and adapter, then resolves the moment and starts loading.
     */
    @Override
    protected void initViews() {
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The header is inflated on its own and added to the list, so it scrolls with the
        // comments. The input bar and touch overlay come from the activity layout.
        mHeadView = LayoutInflater.from(mContext).inflate(R.layout.view_image_head_layout, null);
        mImageView = (LabelControllView) mHeadView.findViewById(R.id.imageView);
        mChannelSubjectView = (TextView) mHeadView.findViewById(R.id.subjectView);
        mMomentTextView = (TextView) mHeadView.findViewById(R.id.infoView);

        mUserAvatar = (SimpleDraweeView) mHeadView.findViewById(R.id.headView);
        mUserName = (TextView) mHeadView.findViewById(R.id.userNameView);
        mTimeView = (TextView) mHeadView.findViewById(R.id.timeView);
        mFavorateView = mHeadView.findViewById(R.id.favoriteView);
        mPraiseView = mHeadView.findViewById(R.id.praiseView);
        mCommentView = mHeadView.findViewById(R.id.commentView);
        mBuyButton = (Button) mHeadView.findViewById(R.id.buyView);
        mPraiseCountView = (TextView) mHeadView.findViewById(R.id.praiseCountView);

        mUserHeadView1 = (UserHeadView) mHeadView.findViewById(R.id.userHead1);
        mUserHeadView2 = (UserHeadView) mHeadView.findViewById(R.id.userHead2);
        mUserHeadView3 = (UserHeadView) mHeadView.findViewById(R.id.userHead3);
        mPraiseLayout = mHeadView.findViewById(R.id.praiseLayout);

        mInputLayout = findViewById(R.id.inputLayout);
        mEmoteView = findViewById(R.id.emoteView);
        mSendView = (TextView) findViewById(R.id.sendView);
        mInputView = (EmoticonsEditText) findViewById(R.id.inputView);
        mEmoteInputView = (EmoteInputView) findViewById(R.id.emoteInputView);
        mTouchView = findViewById(R.id.touchView);
        mListView = (ListView) findViewById(R.id.listView);

        // Added before setAdapter, which older ListView versions require. isSelectable false keeps
        // the header out of item clicks.
        mListView.addHeaderView(mHeadView, null, false);
        mAdapter = new CommonAdapter();
        mListView.setAdapter(mAdapter);

        mEmoteInputView.setEditText(mInputView);
        mImageView.setTouchable(true);
        mImageView.setMode(1);
        mChannelSubjectView.getPaint().setUnderlineText(true);

        // A "moment" JSON extra wins over "momentId"; its own id replaces the extra.
        mMomentId = getIntent().getStringExtra("momentId");
        String json = getIntent().getStringExtra("moment");
        if (!ToolUtils.isEmpty(json)) {
            mMoment = Utils.parse(json, Moment.class);
            if (mMoment != null) {
                mMomentId = mMoment.getMomentId();
            }
        }

        // With neither an id nor a parsed moment there is nothing to load, so the activity closes.
        if (ToolUtils.isEmpty(mMomentId) && mMoment == null) {
            finish();
        } else {
            // The copy held by AppCache is preferred. The header is drawn from what is at hand now
            // and redrawn when the update task answers.
            if (mMoment == null) {
                mMoment = AppCache.instance().getMomentById(mMomentId);
            } else {
                mMoment = AppCache.instance().getMomentByCache(mMoment);
            }
            loadMoment(false);

            mMomentUpdateTask = MomentUpdateTask.newInstance(mMomentUpdateListener);
            mMomentUpdateTask.update(mMomentId);

            updateComments();

            // A true "comment" extra opens the keyboard right away.
            boolean showKeyBoard = getIntent().getBooleanExtra("comment", false);
            if (showKeyBoard) {
                switchKeyBoard(true);
            }
        }
    }

    /**
     * Back first closes the emote panel, then the keyboard if the window's soft input mode reads
     * visible, and only then leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (mEmoteInputView.isShown()) {
            showEmoteInput(false);
        } else if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
            hideKeyBoard();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Emote button toggles between panel and keyboard. When opening the panel, the keyboard is
        // asked to hide first and the panel appears 200 ms later.
        if (v == mEmoteView) {
            if (mEmoteInputView.isShown()) {
                showEmoteInput(false);
                showKeyBoard();
            } else {
                hideKeyBoard();
                mInputView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showEmoteInput(true);
                    }
                }, 200);
            }
        } else if (v == mSendView) {
            String content = mInputView.getText().toString().trim();
            if (content.length() > 0) {
                // mReplyId decides between a top-level comment and a reply.
                if (mReplyId == null) {
                    comment(content);
                } else {
                    replyComment(mReplyId, content);
                }
            }
        } else if (v == mPraiseView) {
            // The selected state mirrors whether the current user likes the moment. Only the like
            // and dislike success callbacks change it.
            if (mPraiseView.isSelected()) {
                dislike();
            } else {
                like();
            }
        } else if (v == mChannelSubjectView) {
            if (mMoment != null) {
                // Opens the channel when either an id or a channel object exists, but only the
                // channel object is passed as JSON.
                if (!ToolUtils.isEmpty(mMoment.getChannelId()) || mMoment.getChannel() != null) {
                    Intent intent = new Intent(mContext, ChannelActivity.class);
                    intent.putExtra("channel", Utils.json(mMoment.getChannel()));
                    SysApplication.startActivity(mContext, intent);
                }
            }
        } else if (v == mUserAvatar) {
            if (mMoment != null) {
                if (mMoment.getFromUser() != null) {
                    Intent intent = new Intent(mContext, UserInfoActivity.class);
                    intent.putExtra("user", Utils.json(mMoment.getFromUser()));
                    SysApplication.startActivity(mContext, intent);
                }
            }
        } else if (v == mFavorateView) {
            if (mMoment != null) {
                doFavorite();
            }
        } else if (v == mCommentView) {
            if (mMoment != null) {
                switchKeyBoard(true);
            }
        } else if (v == mPraiseLayout) {
            if (mMoment != null) {
                Intent intent = new Intent(mContext, MomentPraiseActivity.class);
                intent.putExtra("momentId", mMomentId);
                SysApplication.startActivity(mContext, intent);
            }
        } else if (v == mBuyButton) {
            // Only the first "place" trade and the first "taobao" trade are used; other sources
            // are ignored.
            if (mMoment != null && mMoment.getTrades() != null && mMoment.getTrades().size() > 0) {
                // 处理地点
                List<Trade> placeTrades = new ArrayList<>();
                List<Trade> taobaoTrades = new ArrayList<>();
                for (final Trade trade : mMoment.getTrades()) {
                    if ("place".equals(trade.getSource())) {
                        placeTrades.add(trade);
                        continue;
                    }
                    if ("taobao".equals(trade.getSource())) {
                        taobaoTrades.add(trade);
                    }
                }
                // 只取他们各自包含的第一个
                final Trade placeTrade = placeTrades.size() > 0 ? placeTrades.get(0) : null;
                final Trade taobaoTrade = taobaoTrades.size() > 0 ? taobaoTrades.get(0) : null;
                if (placeTrade != null && taobaoTrade != null) {
                    String placeItem = "地点：" + placeTrade.getName();
                    String taobaoItem = "淘宝：" + taobaoTrade.getName();
                    // When both kinds exist, shows a two-item dialog with each label cut to 15
                    // characters; a 20-character item keeps its first 15. Item 0 opens the place,
                    // item 1 the trade link.
                    new DialogWrapper(mContext).title("寻觅图片内容").items(
                            new String[] {
                                    placeItem.substring(0, Math.min(15, placeItem.length())),
                                    taobaoItem.substring(0, Math.min(15, taobaoItem.length()))
                            }, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        Intent intent = new Intent(mContext, LabelMomentActivity.class);
                                        // The place trade becomes a Tag of type "place" carrying
                                        // business id, name and GPS, the same shape as the
                                        // single-place branch below.
                                        Tag tag = new Tag();
                                        tag.setType("place");
                                        tag.setTagId(placeTrade.getBusiness_id());
                                        tag.setTag(placeTrade.getName());
                                        tag.setGps(placeTrade.getGps());
                                        intent.putExtra("tag", Utils.json(tag));
                                        SysApplication.startActivity(mContext, intent);
                                    } else if (which == 1) {
                                        ToolUtils.openTradeLink(mContext, taobaoTrade);
                                    }
                                }
                            }).show();
                } else {
                    // Only one kind present: act on it directly, without a dialog.
                    if (placeTrade != null) {
                        Intent intent = new Intent(mContext, LabelMomentActivity.class);
                        Tag tag = new Tag();
                        tag.setType("place");
                        tag.setTagId(placeTrade.getBusiness_id());
                        tag.setTag(placeTrade.getName());
                        tag.setGps(placeTrade.getGps());
                        intent.putExtra("tag", Utils.json(tag));
                        SysApplication.startActivity(mContext, intent);
                    } else if (taobaoTrade != null) {
                        ToolUtils.openTradeLink(mContext, taobaoTrade);
                    }
                }
            }
        }
    }

    /**
     * Order matters here. Views are bound and mSelfUser read before initViews builds the adapter,
     * and initEvents uses the views that initViews found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_info_layout);
        ButterKnife.inject(this);
        mSelfUser = AppCache.instance().getCurUser();

        initActionBar();
        initViews();
        initEvents();
    }

    /**
     * Delete is visible only when the current user authored the moment. loadMoment repeats this
     * check once the menu exists and a fresh moment arrives.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.moment_info_menu, menu);
        mDeleteItem = menu.findItem(R.id.action_menu);
        // 设置删除菜单可见性
        mDeleteItem.setVisible(
                mMoment != null && mMoment.getFromUser() != null &&
                        AppCache.instance().isMe(mMoment.getFromUser().getUid()));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMomentUpdateTask != null) {
            mMomentUpdateTask.removeUpdateListener();
        }
    }

    /**
     * Only the deleteMoment item acts, yet every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.deleteMoment) {
            deleteMoment();
        }
        return true;
    }

    private static final String TIME_FORMAT = "yy-MM-dd HH:mm";

    /**
     * Rows are rebuilt on every notifyDataSetChanged from mComments, a null load-more marker and
     * mSendComments. The activity only edits those lists and calls notify.
     */
    class CommonAdapter extends BaseAdapter {
        /**
         * Remaining comment count from the last page response, shown in the load-more hint.
         */
        private int hasDataCount;
        /**
         * True while a page request is in flight. It blocks further load-more taps and swaps the
         * row to a progress wheel.
         */
        private boolean loading;
        /**
         * Index of the null marker row, or -1 when there is none.
         */
        private int morePosition;
        private String selfUserId;
        private List<Comment> comments;

        public CommonAdapter() {
            this.comments = new ArrayList<>();
            selfUserId = mSelfUser.getUid();
        }

        /**
         * Advances the page and sets loading before requesting, so updateComments asks for the
         * next page and repeat taps are ignored.
         */
        private OnClickListener moreListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loading) {
                    mCommentPage++;
                    loading = true;
                    updateLoadView(v);
                    updateComments();
                }
            }
        };

        private void showContent(ViewHolder holder, Comment comment, boolean isSelf) {
            User toUser = comment.getReplyUser();
            if (toUser == null) {
                holder.rightContent.setText(comment.getContent());
            } else {
                // The span covers "@" plus the name: for name "Amy" the text is "@Amy：hi" and the
                // span covers [0, 4).
                SpannableString string = new SpannableString("@" + toUser.getName() + "：" + comment.getContent());
                string.setSpan(holder.clickableSpan, 0, toUser.getName().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.rightContent.setText(string);

                holder.clickableSpan.bindUser(toUser, isSelf);
                holder.rightContent.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        /**
         * Fills the left bubble used for other users; the reply-name span uses the dark color.
         */
        private void showLeftMessage(ViewHolder holder, Comment comment) {
            holder.leftTimeView.setVisibility(View.VISIBLE);
            holder.leftContent.setVisibility(View.VISIBLE);

            User toUser = comment.getReplyUser();
            if (toUser == null) {
                holder.leftContent.setText(comment.getContent());
            } else {
                SpannableString string = new SpannableString("@" + toUser.getName() + "：" + comment.getContent());
                string.setSpan(holder.clickableSpan, 0, toUser.getName().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.leftContent.setText(string);

                holder.clickableSpan.bindUser(toUser, false);
                holder.leftContent.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        /**
         * Fills the right bubble used for the user's own comments; the reply-name span is drawn
         * white.
         */
        private void showRightMessage(ViewHolder holder, Comment comment) {
            holder.rightTimeView.setVisibility(View.VISIBLE);
            holder.rightContent.setVisibility(View.VISIBLE);

            User toUser = comment.getReplyUser();
            if (toUser == null) {
                holder.rightContent.setText(comment.getContent());
            } else {
                SpannableString string = new SpannableString("@" + toUser.getName() + "：" + comment.getContent());
                string.setSpan(holder.clickableSpan, 0, toUser.getName().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.rightContent.setText(string);

                holder.clickableSpan.bindUser(toUser, true);
                holder.rightContent.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        /**
         * time is in milliseconds; the text goes to the time view on the side chosen by isSelf.
         */
        private void showTimeView(ViewHolder holder, long time, boolean isSelf) {
            String result = getTimeStr(time);
            if (isSelf) {
                holder.rightTimeView.setText(result);
            } else {
                holder.leftTimeView.setText(result);
            }
        }

        /**
         * Sets avatar, avatar click listener and name on the side chosen by isSelf; a null user
         * changes nothing.
         */
        private void showUserHeadView(ViewHolder holder, User user, boolean isSelf) {
            if (user != null) {
                if (isSelf) {
                    holder.rightHeadView.setImageURI(Uri.parse(ToolUtils.getAvatarUrl(user.getUid(), user.getAvatar())));
                    holder.rightHeadView.setOnClickListener(holder.userListener);
                    holder.rightNameView.setText(user.getName());
                } else {
                    holder.leftHeadView.setImageURI(Uri.parse(ToolUtils.getAvatarUrl(user.getUid(), user.getAvatar())));
                    holder.leftHeadView.setOnClickListener(holder.userListener);
                    holder.leftNameView.setText(user.getName());
                }
            }
        }

        /**
         * Shows the progress wheel while loading, otherwise a hint built from hasDataCount. The
         * hint gets a prefix once comments were sent during this visit. Example: hasDataCount 25
         * with nothing sent gives "还有 25 条数据".
         */
        private void updateLoadView(View view) {
            LinearLayout footerContent = (LinearLayout) view.findViewById(R.id.footer_content);
            TextView textView = (TextView) view.findViewById(R.id.footer_hint_text);
            ProgressWheel progressWheel = (ProgressWheel) view.findViewById(R.id.footer_progressbar);
            if (loading) {
                footerContent.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
            } else {
                textView.setText(String.format("%s还有 %d 条数据", mSendComments.isEmpty() ? "" : "期间", hasDataCount));
                footerContent.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
            }
        }

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            ViewHolder viewHolder;
            // Listeners and the span are created once per row view and only rebound afterwards;
            // loadLayout always carries the shared moreListener.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image_comment_layout, null);
                viewHolder = new ViewHolder(convertView);
                viewHolder.clickableSpan = new UserClickableSpan(mContext);
                viewHolder.userListener = new UserListener(mContext);
                viewHolder.itemListener = new ItemListener(mContext);
                viewHolder.longClickListener = new LongClickListener();
                viewHolder.loadLayout.setOnClickListener(moreListener);
                convertView.setOnClickListener(viewHolder.itemListener);
                convertView.setOnLongClickListener(viewHolder.longClickListener);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The marker row shows only the load-more layout. Every other row hides it, because a
            // recycled view may have been either kind.
            if (position == morePosition) {
                viewHolder.loadLayout.setVisibility(View.VISIBLE);
                viewHolder.messageLayout.setVisibility(View.GONE);
                updateLoadView(viewHolder.loadLayout);
            } else {
                viewHolder.loadLayout.setVisibility(View.GONE);
                viewHolder.messageLayout.setVisibility(View.VISIBLE);

                Comment comment = comments.get(position);
                User user = comment.getUser();

                // The holder's listeners are rebound to this row's comment each time the view is
                // reused.
                viewHolder.itemListener.bindObject(comment);
                viewHolder.longClickListener.bindObject(comment);

                viewHolder.userListener.bindUser(user);
                // Own comments go in the right bubble and others' in the left, by matching the
                // author uid with the signed-in user.
                boolean isSelf = user.getUid().equals(selfUserId);
                if (isSelf) {
                    viewHolder.rightMessage.setVisibility(View.VISIBLE);
                    viewHolder.leftMessage.setVisibility(View.GONE);
                    showRightMessage(viewHolder, comment);
                } else {
                    viewHolder.rightMessage.setVisibility(View.GONE);
                    viewHolder.leftMessage.setVisibility(View.VISIBLE);
                    showLeftMessage(viewHolder, comment);
                }
                showTimeView(viewHolder, comment.getCtime() * 1000L, isSelf);
                showUserHeadView(viewHolder, user, isSelf);
                showContent(viewHolder, comment, isSelf);
            }
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // Example: 10 server comments, hasMore true and 2 sent ones give 13 rows, with the
            // marker at index 10 and morePosition 10. With hasMore false there are 12 rows and
            // morePosition is -1.
            comments.clear();
            comments.addAll(mComments);
            if (mHasMore) {
                comments.add(null);
            }
            comments.addAll(mSendComments);
            morePosition = mHasMore ? mComments.size() : -1;
            super.notifyDataSetChanged();
        }
    }

    /**
     * ButterKnife.inject fills the annotated fields from the row view; getView creates the four
     * listeners once per row.
     */
    static class ViewHolder {
        @InjectView(R.id.left_headView)
        SimpleDraweeView leftHeadView;
        @InjectView(R.id.left_timeView)
        TextView leftTimeView;
        @InjectView(R.id.left_nameView)
        TextView leftNameView;
        @InjectView(R.id.left_content)
        EmoticonsTextView leftContent;
        @InjectView(R.id.right_nameView)
        TextView rightNameView;
        @InjectView(R.id.right_content)
        EmoticonsTextView rightContent;
        @InjectView(R.id.right_headView)
        SimpleDraweeView rightHeadView;
        @InjectView(R.id.right_timeView)
        TextView rightTimeView;
        @InjectView(R.id.right_message)
        LinearLayout rightMessage;
        @InjectView(R.id.left_message)
        LinearLayout leftMessage;
        @InjectView(R.id.load_layout)
        FrameLayout loadLayout;
        @InjectView(R.id.message_layout)
        LinearLayout messageLayout;

        ItemListener itemListener;
        UserListener userListener;
        UserClickableSpan clickableSpan;
        LongClickListener longClickListener;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Opens UserInfoActivity for the user bound in getView; nothing happens while no user is
     * bound.
     */
    class UserListener implements OnClickListener {
        User user;
        Context context;

        public UserListener(Context context) {
            this.context = context;
        }

        public void bindUser(User user) {
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            if (user != null) {
                Intent intent = new Intent(mContext, UserInfoActivity.class);
                intent.putExtra("user", Utils.json(user));
                SysApplication.startActivity(mContext, intent);
            }
        }
    }

    /**
     * One span per row, rebound in each bubble method; isSend picks the name color.
     */
    class UserClickableSpan extends ClickableSpan {
        User user;
        Context context;
        boolean isSend;

        public UserClickableSpan(Context context) {
            this.context = context;
        }

        public void bindUser(User user, boolean isSend) {
            this.user = user;
            this.isSend = isSend;
        }

        @Override
        public void onClick(View v) {
            if (user != null) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                intent.putExtra("user", Utils.json(user));
                SysApplication.startActivity(context, intent);
            }
        }

        /**
         * Does not call super, so the default link color and underline are never applied; only the
         * color and bold typeface below are.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            if (isSend) {
                ds.setColor(Color.parseColor("#ffffff"));
            } else {
                ds.setColor(Color.parseColor("#2b2b2b"));
            }
            ds.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    /**
     * Click handler for a whole comment row, rebound to the row's object in getView.
     */
    class ItemListener implements OnClickListener {
        Context context;
        Object object;

        public ItemListener(Context context) {
            this.context = context;
        }

        public void bindObject(Object object) {
            this.object = object;
        }

        @Override
        public void onClick(View v) {
            if (object != null && mMoment != null) {
                if (object instanceof Comment) {
                    Comment comment = (Comment) object;
                    boolean isMineMoment = AppCache.instance().isMe(mMoment.getUid());
                    boolean isMineComment = AppCache.instance().isMe(comment.getUid());
                    // Only comment ownership changes the outcome: own comments open the delete
                    // dialog and others open reply, whether or not the moment is the user's.
                    if (isMineMoment && isMineComment) {
                        showDeleteComment(comment);
                    } else if (isMineMoment && !isMineComment) {
                        showReplyComment(comment);
                    } else if (!isMineMoment && isMineComment) {
                        showDeleteComment(comment);
                    } else {
                        showReplyComment(comment);
                    }
                } else if (object instanceof Like) {
                    Like like = (Like) object;
                    Intent intent = new Intent(mContext, UserInfoActivity.class);
                    intent.putExtra("user", Utils.json(like.getUser()));
                    SysApplication.startActivity(mContext, intent);
                }
            }
        }
    }

    /**
     * Lets the moment's owner delete any comment with a long press.
     */
    class LongClickListener implements OnLongClickListener {
        Object object;

        public void bindObject(Object object) {
            this.object = object;
        }

        @Override
        public boolean onLongClick(View v) {
            if (object != null && mMoment != null) {
                if (object instanceof Comment) {
                    Comment comment = (Comment) object;
                    if (AppCache.instance().isMe(mMoment.getUid())) {
                        showDeleteComment(comment);
                        return true;
                    }
                }
            }
            // Returning false reports the long press as not consumed.
            return false;
        }
    }
}
