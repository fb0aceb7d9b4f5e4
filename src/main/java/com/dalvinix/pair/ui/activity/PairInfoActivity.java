/*
 * Shows one pairing with another user, either a weekend wish pairing or an event pairing, and lets
 * the user cancel it. The pairing is read from the "pair" intent extra as JSON. onCreate runs
 * initViews, which parses the pair and fills the views through updateViews, then initEvents, which
 * wires the clicks and registers on EventBus; onDestroy unregisters. A cancel click opens a
 * confirmation dialog, and its positive button calls cancelPair, which sends the server request;
 * on success it clears the local pair state, posts a QUIT action and closes. Bus events from other
 * screens either close this one or reload mPair and redraw it.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.Pair;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.common.Wish;
import com.dalvinix.core.model.im.ChatUser;
import com.dalvinix.core.model.im.MessagePromptType;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.MessageDBOperator;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.im.manager.ServerTimeManager;
import com.dalvinix.pair.model.MatchInfo;
import com.dalvinix.pair.model.PhotoType;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.request.api.EventRequest;
import com.dalvinix.pair.request.api.PairRequest;
import com.dalvinix.pair.tool.blur.BlurBitmapLoader;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.avatar.UserHeadView;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;

import de.greenrobot.event.EventBus;

public class PairInfoActivity extends BaseActivity implements View.OnClickListener {
    // 当前主体
    private Pair mPair;

    private Toolbar mToolbar;

    // 主题
    private TextView mWishInfo;

    // 主题2
    private TextView mWishInfo2;

    // 时间
    private TextView mTimeInfo;

    // 取消
    private TextView mCancelView;

    // 用户信息
    private UserHeadView mLeftUserView;
    private UserHeadView mRightUserView;

    // 弹出框
    private DialogWrapper mCancelDialog;

    // 是否有效
    private boolean mValid;

    /**
     * 取消约定
     */
    private void cancelPair() {
        // One listener serves both cancel requests below. Only code 0 counts as success; any other
        // code shows the server message and keeps the screen open.
        RequestManager.RequestListener requestListener = new RequestManager.RequestListener<JSONData>() {

            @Override
            public void onError(String code, String message, int cmd) {
                ToastUtils.showToast(mContext, code);
            }

            @Override
            public void onRequest() {

            }

            @Override
            public void onSuccess(JSONData json, String log, int cmd,
                                  Class clazz) {

                switch (json.getCode()) {
                    case 0:
                        String msg;
                        // A non-null wish marks a weekend pairing; otherwise the pair is treated
                        // as an event pairing and the event title goes into the prompt text.
                        if (mPair.getWish() != null) { // 周末
                            msg =
                                    "你取消了周末与Ta的约定，聊天依然可以继续";

                        } else { // 活动
                            msg =
                                    "你取消了与Ta一起参加"
                                            + "\"" + mPair.getEvent().getTitle() + "\"" + "的约定，聊天依然可以继续";
                        }
                        // Stored messages for this pairing with the partner are removed, then a
                        // QUIT_PAIR prompt is added at server time, so the chat shows the
                        // cancellation while staying usable.
                        MessageDBOperator.getInstance().delUserPairedMsg(mPair.getPairedUser().getUid(), mPair.getId(), true);

                        MessageDBOperator.getInstance().createPromptMessage(mPair.getPairedUser(), AppCache.instance().getCurUser(),
                                ServerTimeManager.getInstance().getServerTime(), MessagePromptType.QUIT_PAIR, msg);

                        // 更改配对状态
                        if (mPair.getWish() != null) { // 周末
                            // 清除 MatchInfo里的 pair
                            MatchInfo matchInfo = AppCache.instance().getMatchInfo();
                            // Weekend state lives in the cached MatchInfo, so its pair is cleared
                            // and the object written back before subscribers such as
                            // PairListActivity are told to refresh.
                            matchInfo.setPair(null);
                            AppCache.instance().setMatchInfo(matchInfo);

                            // 通知周末邂逅已取消
                            MessageEvent messageEvent = new MessageEvent("android.intent.action.QUIT_WEEKEND_PAIRED_BY_MYSELF_ACTION");
                            EventBus.getDefault().post(messageEvent);
                        } else {
                            // 更改活动 pair
                            ObjectDBOperator.getInstance().updateEventPair(mPair.getEvent(), null, false);

                            // 通知活动邂逅已取消
                            MessageEvent messageEvent = new MessageEvent("android.intent.action.QUIT_EVENT_PAIRED_BY_MYSELF_ACTION");
                            EventBus.getDefault().post(messageEvent);
                        }
                        ToastUtils.showToast(mContext, "约定已经取消");
                        // The screen closes only after the local state and the notifications are
                        // updated, so a failed request leaves everything as it was.
                        finish();
                        break;
                    default:
                        ToastUtils.showToast(mContext, json.getMessage());
                        break;
                }
            }
        };
        // The request is chosen by getEvent() == null, while the success handler branches on
        // getWish() != null. Both checks agree only when the pair carries exactly one of wish and
        // event.
        if (mPair.getEvent() == null) {
            PairRequest.getInstance().cancelPair(mPair.getId(), requestListener);
        } else {
            EventRequest.getInstance().cancelEvent(mPair.getId(), requestListener);
        }
    }

    /**
     * 更新视图
     * initial 初始化为true, 进入后推过来的为false
     */
    private void updateViews(boolean initial) {
        // initial is true on first load and false when a bus event supplied a new pair. A null
        // pair closes the screen with a message fitting each case.
        if (mPair == null) {
            ToastUtils.showToast(
                    mContext,
                    initial ? "未找到当前主题" : "对方已经取消了你们的约定,当前主题关闭");
            finish();
            return;
        } else if (!initial) {
            ToastUtils.showToast(mContext, "对方已经取消了你们的约定,当前主题更新");
        }

        // For weekend pairs, the wish is replaced by the cached copy when AppCache has one, so the
        // title and theme use its latest verb and name.
        if (mPair.getEvent() == null) {
            // 更新 wish
            Wish updateWish = AppCache.instance().getWish(mPair.getWish().getId());
            if (updateWish != null)
                mPair.setWish(updateWish);
            // 标题
            mToolbar.setTitle("周末陪我" + mPair.getWish().getVerb());
        } else {
            mToolbar.setTitle(mPair.getEvent().getTitle());
        }

        // mValid is true while the deadline is not yet past (server time, ms); for example,
        // deadline 1200 and time 1000 give true. It drives the weekend time label and whether
        // weekend updates are handled.
        mValid = mPair.getDeadline() >= ServerTimeManager.getInstance().getCurrentTime();

        // 取消
        mCancelView.setText(mPair.getEvent() == null ? "不要Ta陪" : "取消邂逅");
        // setFlags replaces every paint flag with just bold and underline.
        mCancelView.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG | Paint.UNDERLINE_TEXT_FLAG);

        // 心愿类型
        if (mPair.getEvent() == null) {
            mWishInfo.setText("本次主题：" + mPair.getWish().getName());
            mWishInfo2.setVisibility(View.GONE);
            mTimeInfo.setVisibility(View.VISIBLE);
        } else {
            mWishInfo.setText("本次主题：");
            mWishInfo2.setVisibility(View.VISIBLE);
            mWishInfo2.setText(mPair.getEvent().getTitle());
            mTimeInfo.setVisibility(View.GONE);
        }

        // 时间
        if (mPair.getEvent() == null) {
            // Only weekend pairs show the time row; event pairs hid it above.
            mTimeInfo.setText("时间：" + (mValid ? "本周末" : "已失效"));
        }

        // 用户信息
        User user = mPair.getPairedUser();
        // The cached partner record is preferred over the copy inside the pair JSON, falling back
        // to that copy when the cache has none.
        User update = AppCache.instance().getUserById(user.getUid());
        if (update != null) {
            user = update;
        }
        mLeftUserView.show(AppCache.instance().getCurUser(), PhotoType.Type.MIDDLE);
        mRightUserView.show(user, PhotoType.Type.MIDDLE);
    }

    /**
     * 初始化事件
     */
    @Override
    protected void initEvents() {
        mLeftUserView.setOnClickListener(this);
        mRightUserView.setOnClickListener(this);
        mCancelView.setOnClickListener(this);

        // This registration is matched by the unregister in onDestroy; onEventMainThread then
        // receives MessageEvent on the main thread.
        EventBus.getDefault().register(this);
    }

    /**
     * 初始化视图
     */
    @Override
    protected void initViews() {
        // mPair
        String eventStr = getIntent().getStringExtra("pair");
        // finish() does not end this method, so with no extra mPair stays null and updateViews
        // shows the not-found toast and finishes again.
        if (ToolUtils.isEmpty(eventStr)) {
            finish();
        } else {
            mPair = Utils.parse(eventStr, Pair.class);
        }

        // 标题
        mToolbar = (Toolbar) findViewById(R.id.actionBar);
        mToolbar.setTitle("邂逅信息");
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 心愿
        mWishInfo = (TextView) findViewById(R.id.wish);
        mWishInfo2 = (TextView) findViewById(R.id.wish2);

        // 时间
        mTimeInfo = (TextView) findViewById(R.id.time);

        // 取消
        mCancelView = (TextView) findViewById(R.id.cancel);
        // 用户
        mLeftUserView = (UserHeadView) findViewById(R.id.leftUser);
        mRightUserView = (UserHeadView) findViewById(R.id.rightUser);

        // 视图
        updateViews(true);

        // 模糊背景
        BlurBitmapLoader.create(new BlurBitmapLoader.BlurCallback() {
            @Override
            public void complete(Bitmap blurBitmap) {
                // The blurred avatar of the current user arrives in this callback as the
                // background; onDestroy recycles it through recycleImageBitmap.
                ImageView blurView = (ImageView) findViewById(R.id.blur_view);
                blurView.setImageBitmap(blurBitmap);
            }
        }).blurUserAvatar(mContext, new ChatUser(AppCache.instance().getCurUser()));
    }

    @Override
    public void onClick(View v) {
        // Only the cancel text is handled here; clicks on the two avatar views reach this method
        // but do nothing.
        if (v == mCancelView) {
            String msg = mPair.getEvent() == null ?
                    "你确定这周不要Ta陪你了吗？取消后无法恢复。" : "你确定不要Ta陪你了吗？取消后无法恢复。";
            // The dialog cannot be dismissed by back or outside taps, so the user must choose. It
            // is kept in mCancelDialog so that bus events can dismiss it before closing the
            // screen.
            mCancelDialog = new DialogWrapper(mContext).title("提示").message(msg).positiveText(R.string.ok)
                    .negativeText(R.string.cancel).setCancelable(false)
                    .callback(new DialogWrapper.ButtonCallback() {

                        @Override
                        public void onNegative() {
                            mCancelDialog = null;
                        }

                        @Override
                        public void onPositive() {
                            mCancelDialog = null;
                            // cancel evt or pair
                            cancelPair();
                        }
                    }).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pair_info_layout);
        // initViews must run first, because initEvents attaches listeners to the views it looks
        // up.
        initViews();
        initEvents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 活动邂逅添加查看活动详情按钮
        if (mPair.getEvent() != null)
            menu.add(Menu.NONE, 0, 1, "活动详情").setShowAsAction(
                    MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Only event pairs get the item with id 0, which onOptionsItemSelected opens as event
        // details.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        BlurBitmapLoader.recycleImageBitmap((ImageView) findViewById(R.id.blur_view));
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(MessageEvent messageEvent) {
        // For an event pairing, the screen closes when no stored paired message remains for the
        // event's id and source, which means the partner cancelled.
        if ("android.intent.action.UPDATE_EVENT_PAIRED_ACTION".equals(messageEvent.getEventType())) {
            // 活动邂逅已不存在时关闭
            if (mPair.getEvent() != null && MessageDBOperator.getInstance().getEventPairedMessage(mPair.getEvent().getId(), mPair.getEvent().getSource()) == null) {
                ToastUtils.showToast(mContext, "对方已经取消了你们的约定");
                if (mCancelDialog != null && mCancelDialog.isShowing()) {
                    mCancelDialog.dismiss();
                    mCancelDialog = null;
                }
                finish();
            }
        } else if ("android.intent.action.UPDATE_WEEKEND_PAIRED_ACTION".equals(messageEvent.getEventType())) {
            // 仅处理有效的周末邂逅
            if (!mValid || mPair.getWish() == null) return;

            // Weekend updates are ignored unless mValid is true and a wish is present. A null pair
            // in the cached MatchInfo closes the screen without a toast; otherwise the new pair is
            // drawn by updateViews(false), which toasts.
            MatchInfo matchInfo = AppCache.instance().getMatchInfo();
            if (matchInfo.getPair() == null) {
                if (mCancelDialog != null && mCancelDialog.isShowing()) {
                    mCancelDialog.dismiss();
                    mCancelDialog = null;
                }
                finish();
            } else {
                // 更新
                mPair = matchInfo.getPair();
                updateViews(false);
            }
        }

    }

    /**
     * menu事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case 0:
                // Item 0 is consumed even without an event. With one, it opens EventInfoActivity
                // with the event JSON and closes this screen.
                result = true;
                if (mPair.getEvent() != null) {
                    // 跳转到活动详情
                    Intent intent = new Intent(mContext,
                            EventInfoActivity.class);
                    intent.putExtra("event", Utils.json(mPair.getEvent()));
                    startActivity(intent);
                    finish();
                }
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
