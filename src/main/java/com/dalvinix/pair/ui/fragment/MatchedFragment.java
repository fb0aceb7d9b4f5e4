/*
 * Shows the signed-in user's current pairing. In weekend mode the match comes from the app cache;
 * when an "event" JSON argument is given, the pair for that event is shown instead. The fragment
 * fills two avatars, the wish text and the host activity's toolbar, opens a chat when the partner
 * avatar is tapped, and lets the user cancel the pair after a confirmation dialog. Cancelling
 * calls the pair or event API, then deletes the paired messages, writes a quit prompt, clears the
 * pair in cache or database and posts a bus event. While its view exists it listens on EventBus
 * (registered in initEvents, unregistered in onDestroyView) for the partner cancelling, a new
 * weekend pair or an avatar change.
 */
package com.dalvinix.pair.ui.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.dalvinix.core.model.common.Event;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.Pair;
import com.dalvinix.core.model.im.ChatUser;
import com.dalvinix.core.model.im.MessagePromptType;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.MessageDBOperator;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.im.manager.ServerTimeManager;
import com.dalvinix.pair.model.MatchInfo;
import com.dalvinix.pair.model.PhotoType;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.request.api.EventRequest;
import com.dalvinix.pair.request.api.PairRequest;
import com.dalvinix.pair.ui.activity.ChatActivity;
import com.dalvinix.pair.ui.activity.EventInfoActivity;
import com.dalvinix.pair.ui.activity.EventMatchActivity;
import com.dalvinix.pair.ui.activity.WeekendMatchActivity;
import com.dalvinix.pair.ui.views.avatar.UserHeadView;
import com.dalvinix.pair.ui.views.dialog.DialogHelper;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;

import de.greenrobot.event.EventBus;

public class MatchedFragment extends ChildFragment implements View.OnClickListener {
    private static final String TAG = MatchedFragment.class.getSimpleName();

    private Toolbar mToolbar;
    private TextView mWishInfo;
    private TextView mWishInfo2;
    private UserHeadView mLeftUserView;
    private UserHeadView mRightUserView;

    private TextView mCancelView;
    private DialogWrapper mCancelDialog;

    /**
     * mEvent decides the mode: when it is null, weekend mode reads mMatchInfo; otherwise
     * mMatchInfo is never assigned and stays null.
     */
    private MatchInfo mMatchInfo;
    private Event mEvent;

    /**
     * This is true when arguments exist but lack the key, and stays false when there are no
     * arguments at all.
     */
    private boolean mShowEvent;

    @Override
    protected String getPageMark() {
        // The page mark suffix follows the mode chosen in initViews.
        return mEvent == null ? " - weekend" : " - event";
    }

    @Override
    protected void initEvents() {
        mRightUserView.setOnClickListener(this);
        mCancelView.setOnClickListener(this);

        // Must be balanced by the unregister in onDestroyView, or a second registration of the
        // same instance would follow if the view is recreated.
        EventBus.getDefault().register(this);
    }

    private void initViews(View view) {
        String event = null;
        if (getArguments() != null) {
            event = getArguments().getString("event");
            mShowEvent = getArguments().getBoolean("showEvent", true);
        }
        if (event == null) {
            mMatchInfo = AppCache.instance().getMatchInfo();
        } else {
            // The parsed argument is only used to look up the cached copy, so pair state reflects
            // the cache rather than the serialized snapshot.
            mEvent = Utils.parse(event, Event.class);
            mEvent = AppCache.instance().getEventByCache(mEvent);
        }
        // The toolbar is borrowed from either known host activity; in any other host mToolbar
        // stays null.
        if (getActivity() instanceof WeekendMatchActivity) {
            mToolbar = ((WeekendMatchActivity) getActivity()).getToolbar();
        } else if (getActivity() instanceof EventMatchActivity) {
            mToolbar = ((EventMatchActivity) getActivity()).getToolbar();
        }

        mWishInfo = (TextView) view.findViewById(R.id.wish);
        mWishInfo2 = (TextView) view.findViewById(R.id.wish2);
        mCancelView = (TextView) view.findViewById(R.id.cancel);
        mLeftUserView = (UserHeadView) view.findViewById(R.id.leftUser);
        mRightUserView = (UserHeadView) view.findViewById(R.id.rightUser);

        mCancelView.setText(mEvent == null ? "不要Ta陪" : "取消邂逅");
        // setFlags replaces the whole flag set of the paint with underline plus fake bold.
        mCancelView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);

        updateView();
    }

    /**
     * The left avatar always shows the current user. The right avatar and the texts change only
     * when a pair exists: weekend mode sets the toolbar title from the wish name and hides the
     * second line, and event mode shows the event title on the second line.
     */
    private void updateView() {
        mLeftUserView.show(mCurUser, PhotoType.Type.MIDDLE);

        if (mEvent == null) {
            if (mMatchInfo.getPair() != null) {
                mRightUserView.show(mMatchInfo.getPairedUser(), PhotoType.Type.MIDDLE);
                mToolbar.setTitle("吃饭".equals(mMatchInfo.getWish().getName()) ? "周末相约去吃饭" : "周末相约看电影");

                mWishInfo2.setVisibility(View.GONE);
            }
        } else {
            if (mEvent.getMyPair() != null) {
                mRightUserView.show(mEvent.getMyPair().getPairedUser(), PhotoType.Type.MIDDLE);

                mWishInfo.setText("本次主题：");
                mWishInfo2.setVisibility(View.VISIBLE);
                mWishInfo2.setText(mEvent.getMyPair().getEvent().getTitle());
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.matched_fragment_layout, container, false);
        initViews(view);
        initEvents();
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (v == mLeftUserView || v == mRightUserView) {
            Bundle extras = new Bundle();
            if (mEvent == null) {
                // The partner is wrapped as a ChatUser and sent as JSON under "from".
                extras.putString("from", Utils.json(new ChatUser(mMatchInfo.getPairedUser())));
            } else {
                // In event mode with no pair, the tap does nothing.
                if (mEvent.getMyPair() == null) {
                    return;
                }
                extras.putString("from", Utils.json(new ChatUser(mEvent.getMyPair().getPairedUser())));
            }
            SysApplication.startActivity(mContext, ChatActivity.class, extras);
        } else if (v == mCancelView) {
            String message = mEvent == null ? "你确定这周不要Ta陪你了吗？取消后无法恢复。" : "你确定不要Ta陪你了吗？取消后无法恢复。";
            // The dialog reference is kept so the bus handler can dismiss it if the partner
            // cancels first. Both buttons clear it.
            mCancelDialog = new DialogWrapper(mContext).title(R.string.prompt).message(message).positiveText(android.R.string.ok).negativeText(android.R.string.cancel).callback(new DialogWrapper.ButtonCallback() {
                @Override
                public void onPositive() {
                    mCancelDialog = null;
                    // Passing true makes onRequest show a progress dialog while the cancel call
                    // runs.
                    cancelPair(true);
                }

                @Override
                public void onNegative() {
                    mCancelDialog = null;
                }
            }).show();
        }
    }

    private void cancelPair(final boolean isShowDlg) {
        // The pair is chosen by mode. When there is none, only a possible progress dialog is
        // closed and no request is sent.
        final Pair pair = mEvent == null ? mMatchInfo.getPair() : mEvent.getMyPair();
        if (pair != null) {
            RequestManager.RequestListener<JSONData> cgaRequestListener = new RequestManager.RequestListener<JSONData>() {
                @Override
                public void onError(String requestUrl, String errorCode, int errorType) {
                    ToastUtils.showToast(mContext, requestUrl);
                    DialogHelper.closeProgress();
                }

                @Override
                public void onRequest() {
                    if (isShowDlg) {
                        DialogHelper.showProgress(mContext, "请等待");
                    }
                }

                @Override
                public void onSuccess(JSONData result, String requestUrl, int resultType, Class<JSONData> clasType) {
                    DialogHelper.closeProgress();
                    if (result.getCode() == 0) {
                        String msg = mEvent == null ? "你取消了周末与Ta的约定，聊天依然可以继续" : "你取消了与Ta一起参加\"" + pair.getEvent().getTitle() + "\"的约定，聊天依然可以继续";
                        // On code 0, the paired messages for this partner and pair id are deleted,
                        // then a QUIT_PAIR prompt stamped with server time is added; the event
                        // wording includes the event title.
                        MessageDBOperator.getInstance().delUserPairedMsg(pair.getPairedUser().getUid(), pair.getId(), true);
                        MessageDBOperator.getInstance().createPromptMessage(pair.getPairedUser(), AppCache.instance().getCurUser(), ServerTimeManager.getInstance().getServerTime(), MessagePromptType.QUIT_PAIR, msg);

                        // Weekend mode clears the pair and stores the match back in the cache.
                        // Event mode clears the pair in the database and finishes the host when
                        // join status is 0 and the fragment is still attached. Each mode posts its
                        // own quit action.
                        if (mEvent == null) {
                            mMatchInfo.setPair(null);
                            AppCache.instance().setMatchInfo(mMatchInfo);

                            EventBus.getDefault().post(new MessageEvent("android.intent.action.QUIT_WEEKEND_PAIRED_BY_MYSELF_ACTION"));
                        } else {
                            ObjectDBOperator.getInstance().updateEventPair(mEvent, null, true);

                            EventBus.getDefault().post(new MessageEvent("android.intent.action.QUIT_EVENT_PAIRED_BY_MYSELF_ACTION"));
                            if (mEvent.getJoinStatus() == 0 && getActivity() != null) {
                                getActivity().finish();
                            }
                        }

                    } else {
                        // For a non-zero code, only the server message is shown and the local pair
                        // state is left as it was.
                        ToastUtils.showToast(mContext, result.getMessage());
                    }
                }
            };
            // Both endpoints take the pair id and share the listener above, so the success
            // handling is the same in both modes.
            if (mEvent == null) {
                PairRequest.getInstance().cancelPair(pair.getId(), cgaRequestListener);
            } else {
                EventRequest.getInstance().cancelEvent(pair.getId(), cgaRequestListener);
            }
        } else {
            DialogHelper.closeProgress();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so the fragment takes part in the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing false takes the rebuild branch below, so every resume resets the toolbar menu
        // and title.
        setOptionMenuVisibleHint(false);
    }

    @Override
    protected void setOptionMenuVisibleHint(boolean isVisibleToUser) {
        if (mToolbar != null) {
            // Acts only when the argument is false and the fragment is not hidden. The menu is
            // cleared first, so repeated calls never stack duplicate items.
            if (!isVisibleToUser && !isHidden()) {
                mToolbar.getMenu().clear();
                if (mEvent == null) {
                    mToolbar.setTitle("吃饭".equals(mMatchInfo.getWish().getName()) ? "周末相约去吃饭" : "周末相约看电影");
                } else {
                    if (mShowEvent) {
                        // Item id 0 is the only item added here; the listener opens the event
                        // details with the event as JSON and finishes the host.
                        mToolbar.getMenu().add(Menu.NONE, 0, 1, "活动详情").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getItemId() == 0) {
                                    if (mEvent != null && mShowEvent) {
                                        Intent intent = new Intent(mContext, EventInfoActivity.class);
                                        intent.putExtra("event", Utils.json(mEvent));
                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                }
                                return true;
                            }
                        });
                    }
                    mToolbar.setLogo(null);
                    mToolbar.setTitle(mEvent.getTitle());
                }
            }
        }
    }

    /**
     * Named for EventBus main-thread delivery, so it can touch views directly.
     */
    public void onEventMainThread(MessageEvent event) {
        if ("android.intent.action.UPDATE_EVENT_PAIRED_ACTION".equals(event.getEventType())) {
            if (mEvent != null) {
                // mEvent is refreshed from the cache. If its pair is gone, the user is told and a
                // pending cancel dialog is dismissed.
                mEvent = AppCache.instance().getEventByCache(mEvent);
                if (mEvent.getMyPair() == null) {
                    ToastUtils.showToast(mContext, "对方已经取消了你们的约定");
                    if (mCancelDialog != null && mCancelDialog.isShowing()) {
                        mCancelDialog.dismiss();
                        mCancelDialog = null;
                    }
                }
            }
        } else if ("android.intent.action.UPDATE_WEEKEND_PAIRED_ACTION".equals(event.getEventType())) {
            if (mEvent == null) {
                // Any pending cancel dialog is dismissed on every weekend update. The view is
                // redrawn only when a pair exists and differs from the one shown; for example,
                // shown id 5 and cached id 7 redraws, while 5 and 5 does nothing.
                if (mCancelDialog != null && mCancelDialog.isShowing()) {
                    mCancelDialog.dismiss();
                    mCancelDialog = null;
                }
                MatchInfo matchInfo = AppCache.instance().getMatchInfo();
                if (matchInfo.getPair() == null) {
                    ToastUtils.showToast(mContext, "对方已经取消了你们的约定");
                } else if (mMatchInfo.getPair() == null || matchInfo.getPair().getId() != mMatchInfo.getPair().getId()) {
                    mMatchInfo = matchInfo;
                    updateView();
                }
            }
        } else if ("android.intent.action.AVATAR_CHANGE_ACTION".equals(event.getEventType())) {
            // Only the user's own avatar is redrawn.
            mLeftUserView.show(mCurUser, PhotoType.Type.MIDDLE);
        }
    }

}
