/*
 * Abstract base for screens that show one event, holding its id, source and loaded Event object.
 * Subclasses supply loadEvent and joinEvent. The update handler reloads the event from the local
 * object store on message 0 or 1, and calls loadEvent only for 0. cancelPair and quitEvent send
 * server requests; on success they rewrite the cached event and the message tables, then post
 * EventBus actions so that other screens, such as the match page, refresh. Both request paths
 * expect mEvent to be set, because their success handlers dereference it.
 */
package com.dalvinix.pair.ui.activity;

import android.os.Handler;
import android.os.Message;

import com.android.http.RequestManager;
import com.dalvinix.core.model.common.Event;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.Pair;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.im.MessagePromptType;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.db.MessageDBOperator;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.im.manager.ServerTimeManager;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.request.api.EventRequest;
import com.dalvinix.pair.ui.views.dialog.DialogHelper;
import com.dalvinix.pair.util.DateUtils2;
import com.dalvinix.pair.util.ToastUtils;

import de.greenrobot.event.EventBus;

public abstract class EventInfoBaseActvity extends BaseActivity{

    protected String mEventId;
    protected String mEventSource;

    protected Event mEvent;

    /**
     * Runs on the looper of the thread that builds the activity, so background loaders can post
     * results here. what 0 reloads the event and redraws it through loadEvent, 1 only refreshes
     * mEvent, and 2 shows a failure toast. Every message, known or not, ends by closing the
     * progress dialog.
     */
    protected Handler mUpdateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    mEvent = ObjectDBOperator.getInstance().getEvent(mEventId, mEventSource);
                    loadEvent();
                    break;
                case 1:
                    mEvent = ObjectDBOperator.getInstance().getEvent(mEventId, mEventSource);
                    break;
                case 2:
                    ToastUtils.showToast(mContext, "获取活动信息失败");
                    break;
                default:
                    break;
            }
            DialogHelper.closeProgress();
        }

    };

    protected abstract void loadEvent();

    protected abstract void joinEvent();

    @Override
    protected void initViews() {
    }

    @Override
    protected void initEvents() {
    }

    /**
     * True only when an event is loaded and its end time, converted by DateUtils2, is earlier than
     * the server clock rather than the device clock. A null event counts as not expired.
     */
    protected boolean eventExpire() {
        return mEvent != null
                && DateUtils2.toMillis(mEvent.getEnd_time()) < ServerTimeManager
                        .getInstance().getServerTime();
    }

    /**
     * Cancels the given pairing on the server, and with quit true then also leaves the event. A
     * null pair sends nothing and only closes any progress dialog the caller opened.
     */
    protected void cancelPair(final Pair pair, final boolean quit) {
        if (pair != null) {
            RequestManager.RequestListener<JSONData> mRequestListener = new RequestManager.RequestListener<JSONData>() {

                @Override
                public void onError(String msg, String info, int statusCode) {
                    ToastUtils.showToast(mContext, msg);
                    DialogHelper.closeProgress();
                }

                @Override
                public void onRequest() {
                    DialogHelper.showProgress(mContext, "请等待");
                }

                @Override
                public void onSuccess(JSONData result, String url,
                        int statusCode, Class<JSONData> clazz) {
                    // Code 0 means the server accepted the cancel. Any other code shows the
                    // server's message and leaves all local data untouched.
                    if (result.getCode() == 0) {
                        String promptText = "你取消了与Ta一起参加\""
                                + pair.getEvent().getTitle()
                                + "\"的约定，聊天依然可以继续";
                        // Removes the paired messages with that user, then inserts a QUIT_PAIR
                        // prompt stamped with server time, so the chat shows the cancel while
                        // staying open.
                        MessageDBOperator.getInstance().delUserPairedMsg(
                                pair.getPairedUser().getUid(), pair.getId(), true);
                        MessageDBOperator
                                .getInstance()
                                .createPromptMessage(
                                        pair.getPairedUser(),
                                        AppCache.instance().getCurUser(),
                                        ServerTimeManager.getInstance().getServerTime(),
                                        MessagePromptType.QUIT_PAIR,
                                        promptText);
                        // The pair is cleared before quitEvent because quitEvent later saves this
                        // same object, and the stored event must not keep the old pair.
                        mEvent.setMyPair(null);
                        // quitEvent(false) reuses the progress dialog opened by this request
                        // instead of opening a second one; quitEvent's callbacks close it.
                        if (quit) {
                            // 退出活动
                            quitEvent(false);
                        } else {
                            DialogHelper.closeProgress();
                        }
                        ObjectDBOperator.getInstance().updateEventPair(mEvent,
                                null, true);
                        // EventMatchActivity listens for this action and rereads the event to
                        // switch away from its matched view.
                        EventBus.getDefault().post(
                                new MessageEvent(
                                        "android.intent.action.QUIT_EVENT_PAIRED_BY_MYSELF_ACTION"));
                    } else {
                        DialogHelper.closeProgress();
                        ToastUtils.showToast(mContext, result.getMessage());
                    }
                }
            };
            EventRequest.getInstance().cancelEvent(pair.getId(),
                    mRequestListener);
        } else {
            DialogHelper.closeProgress();
        }
    }

    /**
     * 取消参与
     * 
     * 成功后更新活动的参与状态、配对数和成员列表，删除该活动的配对状态信息，
     * 重置最新发言时间并保存活动，然后通知参与状态已更新
     * 
     * @param showDialog 是否显示等待框
     */
    protected void quitEvent(final boolean showDialog) {
        RequestManager.RequestListener<JSONData> requestListener = new RequestManager.RequestListener<JSONData>() {

            public void onError(String msg, String info, int statusCode) {
                ToastUtils.showToast(mContext, msg);
                DialogHelper.closeProgress();
            }

            public void onRequest() {
                // showDialog false suits callers that already show a progress dialog, as
                // cancelPair does when chaining into this request.
                if (showDialog) {
                    DialogHelper.showProgress(mContext, "请等待");
                }
            }

            public void onSuccess(JSONData data, String url, int model,
                    Class<JSONData> entityClass) {
                DialogHelper.closeProgress();
                if (data.getCode() == 0) {
                    ToastUtils.showToast(mContext, "退出参与成功");
                    mEvent.setJoinStatus(0);
                    // 当减少活动数小于0时，设置为0
                    mEvent.setPairingCount(Math.max(0, mEvent.getPairingCount() - 1));
                    // 删除与当前活动相关的配对状态信息
                    MessageDBOperator.getInstance().delPairStateByEventId(mEvent.getId());
                    // Removes only the first member whose uid AppCache reports as the current
                    // user; a null member list is skipped.
                    if (mEvent.getMembers() != null) {
                        User user = null;
                        for (User member : mEvent.getMembers()) {
                            if (AppCache.instance().isMe(member.getUid())) {
                                user = member;
                                break;
                            }
                        }
                        if (user != null && mEvent.getMembers() != null) {
                            mEvent.getMembers().remove(user);
                        }
                    }
                    // 重置活动的最新发言时间
                    mEvent.setLastMessageTime(0L);
                    // One put stores every field changed above. The broadcast then lets other
                    // screens redraw the join state.
                    ObjectDBOperator.getInstance().putEvent(mEvent);
                    EventBus.getDefault().post(new MessageEvent("android.intent.action.UPDATE_EVENT_JOIN_STATE_ACTION"));
                } else {
                    ToastUtils.showToast(mContext, "退出参与失败");
                    DialogHelper.closeProgress();
                }
            }
        };

        // Source and id both come from mEvent, so it must be non-null when this is called.
        EventRequest.getInstance().quitEvent(mEvent.getSource(),
                mEvent.getId(), requestListener);
    }
}
