/*
 * Displays an event's web page in a WebView with a join/match button below it and a menu for
 * quitting, sharing and showing a QR code. onCreate resolves the event from a serialized "event"
 * extra or from an id/source pair, prefers the locally stored copy, and either loads it at once or
 * shows a progress dialog while EventUpdateTask fetches it. loadEvent wires the button and the
 * match area and calls updateMatchInfo, which rebuilds the button text, the counts and the menu
 * from mEvent. joinEvent, EventBus messages and the menu all change or reload mEvent and then go
 * back through updateMatchInfo.
 */
package com.dalvinix.pair.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.dalvinix.core.model.common.Event;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.model.PhotoType;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.request.api.EventRequest;
import com.dalvinix.pair.request.api.UserRequest;
import com.dalvinix.pair.request.async.EventUpdateTask;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.avatar.UserHeadView;
import com.dalvinix.pair.ui.views.dialog.DialogHelper;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;

import de.greenrobot.event.EventBus;

/**
 * 组加活动详情
 */
public class EventWebInfoActivity extends EventInfoBaseActvity {

    private WebView mWebView;
    private ProgressWheel mProgressWheel;
    /**
     * URL copied from the event in loadEvent; the WebView loads it only when it is not empty.
     */
    private String link;
    private Button mMatchButton;
    private LinearLayout mMatchLayout;
    private TextView mJoinHint;

    /**
     * Menu handed over by onCreateOptionsMenu; it stays null until then, so earlier
     * updateOptionsMenu calls skip the menu work.
     */
    private Menu mMenu;

    private MenuItem mQuitItem;
    private Toolbar mToolbar;

    /**
     * Hides the progress wheel 1500 ms after the page reports 100 percent; lower progress values
     * leave the wheel showing.
     */
    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress == 100) {
                mProgressWheel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mProgressWheel.setVisibility(View.GONE);
                    }
                }, 1500);
            }
        }
    }

    private class LoadingClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

        }

    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The views must be found before initActionBar and initEvents use them.
        initViews();
        initActionBar();
        initEvents();

        mEventId = getIntent().getStringExtra("event_id");
        mEventSource = getIntent().getStringExtra("event_source");
        String eventString = getIntent().getStringExtra("event");
        // Goes on only with a serialized event or with both id and source; for example, an id with
        // no source and no event string shows the failure toast and finishes.
        if ((mEventId != null && mEventSource != null) || eventString != null) {
            if (eventString != null) {
                // The parsed event's id and source replace any separate extras.
                mEvent = Utils.parse(eventString, Event.class);
                mEventId = mEvent.getId();
                mEventSource = mEvent.getSource();
            }
            // A stored copy found in the local database replaces the parsed event.
            Event event = ObjectDBOperator.getInstance().getEvent(mEventId, mEventSource);
            if (event != null) {
                mEvent = event;
            }

            // With no event yet, the progress dialog stays up until the update result arrives;
            // otherwise the page loads immediately.
            if (mEvent == null) {
                DialogHelper.showProgress(mContext, "正在获取活动信息");
            } else {
                loadEvent();
            }
            // The update runs in both branches, so an event already shown from the stored copy is
            // still refreshed.
            EventUpdateTask.newInstance(mUpdateHandler, 0, 1, 2).update(mEventId, mEventSource);
        } else {
            ToastUtils.showToast(mContext, "获取活动信息失败");
            finish();
        }

    }


    /**
     * Clears and re-inflates the menu on each call so items are not duplicated, then shows the
     * quit item only for a non-zero join status. Does nothing until both an event and the menu
     * exist.
     */
    private void updateOptionsMenu() {
        if (mEvent != null) {

            boolean withPair = mEvent != null
                    && mEvent.getJoinStatus() != 0;
            if (mMenu != null) {
                mMenu.clear();
                getMenuInflater().inflate(R.menu.event_multi_menu, mMenu);
                mQuitItem = mMenu.findItem(R.id.cancel_apply);
                if (mQuitItem != null) {
                    mQuitItem.setVisible(withPair);
                }
            }
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_event_detail_layout);
        mWebView = (WebView) findViewById(R.id.web_view);
        mProgressWheel = (ProgressWheel) findViewById(R.id.progress);
        mMatchButton = (Button) findViewById(R.id.match_button);
        mMatchLayout = (LinearLayout) findViewById(R.id.matchLayout);
        mJoinHint = (TextView) findViewById(R.id.join_hint);

    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    protected void initEvents() {
        mWebView.setWebViewClient(new LoadingClient());
        mWebView.setWebChromeClient(new ChromeClient());

        // software rendering on API 19
        if (Build.VERSION.SDK_INT == 19) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        WebSettings webSettings = mWebView.getSettings();
        // JavaScript and DOM storage are enabled for the loaded page, and LOAD_DEFAULT uses cached
        // content while it is valid.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);

        // Matched by unregister in onDestroy; while registered, onEventMainThread receives posted
        // MessageEvents.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initActionBar() {
        mToolbar = (Toolbar) findViewById(R.id.actionBar);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setTitle(getString(R.string.app_name));

        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
        super.onPause();
        // The page reloads whenever the activity pauses, so it has already been reloaded when the
        // user comes back.
        mWebView.reload();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so that later updateMatchInfo calls can rebuild this menu.
        mMenu = menu;
        updateOptionsMenu();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back first walks the WebView history and reaches the activity only when there is none;
        // after two in-page links, the third back press leaves the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.cancel_apply) {
            // The message depends on whether the user already has a pair, and in that case it
            // names the paired user.
            String content = mEvent.getMyPair() == null ? "退出参与之后将不能在这个活动中邂逅，你确定要退出吗？" : "你已经和“"
                    + mEvent.getMyPair().getPairedUser().getName() + "”在这个活动中成功邂逅，退出参与之后，你们的邂逅也会取消。你确定要退出吗？";
            new DialogWrapper(mContext).title(R.string.prompt).message(content).positiveText(R.string.ok).negativeText(R.string.cancel)
                    .callback(new DialogWrapper.ButtonCallback() {

                        @Override
                        public void onNegative() {
                        }

                        @Override
                        public void onPositive() {
                            // Without a pair only participation is quit; with one, cancelPair is
                            // called with that pair instead.
                            if (mEvent.getMyPair() == null) {
                                quitEvent(true);
                            } else {
                                cancelPair(mEvent.getMyPair(), true);
                            }
                        }
                    }).show();
        } else if (item.getItemId() == R.id.share_event) {
            Bundle bundle = new Bundle();
            bundle.putString("content", Utils.json(mEvent));
            bundle.putString("type", ShareActivity.ShareType.EVENT.name());
            Intent share = new Intent(mContext, ShareActivity.class);
            share.putExtras(bundle);
            startActivity(share);
        } else if (item.getItemId() == R.id.qr_code) {
            Intent eventQRCode = new Intent(mContext, QRCodeActivity.class);
            eventQRCode.putExtra("source", mEventSource);
            eventQRCode.putExtra("sourceId", mEventId);
            startActivity(eventQRCode);
        }
        // Returns the superclass result for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void joinEvent() {
        // onRequest opens the progress dialog, and both onSuccess and onError close it.
        EventRequest.getInstance().joinEvent(mEvent.getSource(), mEvent.getId(), new RequestManager.RequestListener<JSONData>() {

            @Override
            public void onSuccess(JSONData data, String message, int status, Class clazz) {
                DialogHelper.closeProgress();
                // Code 31003 sets the join status to 2, adds one to the pairing count, saves the
                // event, posts a message-update action to EventBus, refreshes the button and opens
                // the match screen.
                if (data.getCode() == 31003) {
                    mEvent.setJoinStatus(2);
                    mEvent.setPairingCount(mEvent.getPairingCount() + 1);
                    ObjectDBOperator.getInstance().putEvent(mEvent);
                    EventBus.getDefault().post(new MessageEvent("android.intent.action.MESSAGE_UPDATE_ACTION"));
                    updateMatchInfo();
                    Intent intent = new Intent(mContext, EventMatchActivity.class);
                    intent.putExtra("event", Utils.json(mEvent));
                    intent.putExtra("showEvent", false);
                    startActivity(intent);
                } else if (data.getCode() == 32000) {
                    new DialogWrapper(mContext).title(R.string.prompt).message(data.getMessage()).positiveText(R.string.ok)
                            .negativeText(R.string.cancel).callback(new DialogWrapper.ButtonCallback() {
                                @Override
                                public void onPositive() {
                                    super.onPositive();
                                    Intent intent = new Intent(mContext, UniversityCheckActivity.class);
                                    intent.putExtra("event", Utils.json(mEvent));
                                    startActivityForResult(intent, 101);
                                }

                            }).show();
                } else if (data.getCode() == 32001) {
                    // Code 32001 shows the current user's avatar with the server text and offers
                    // two choices: change the avatar or ask for a manual review.
                    View authoryView = LayoutInflater.from(mContext).inflate(R.layout.view_avatar_false_layout, null);
                    UserHeadView headView = (UserHeadView) authoryView.findViewById(R.id.headView);
                    TextView messageView = (TextView) authoryView.findViewById(R.id.message);
                    TextView hintView = (TextView) authoryView.findViewById(R.id.hint);
                    headView.show(AppCache.instance().getCurUser(), PhotoType.Type.MIDDLE);
                    // content holds the message and an optional hint separated by '$'
                    String[] messages = data.getContent().split("\\$");
                    // Content with no '$' splits into a single element, so only the message is set
                    // and the hint view keeps its layout text.
                    messageView.setText(messages[0]);
                    if (messages.length > 1) {
                        hintView.setText(messages[1]);
                    }
                    new DialogWrapper(mContext).setView(authoryView).negativeText("申请人工审核").positiveText("更换头像")
                            .callback(new DialogWrapper.ButtonCallback() {
                                @Override
                                public void onPositive() {
                                    SysApplication.startActivity(mContext, SelfInfoEditActivity.class);
                                }

                                @Override
                                public void onNegative() {
                                    // A manual review reply with code 0 shows the returned content
                                    // in a dialog; any other code shows a failure toast.
                                    UserRequest.getInstance().checkAvatarApply(new RequestManager.RequestListener<JSONData>() {
                                        @Override
                                        public void onRequest() {

                                        }

                                        @Override
                                        public void onSuccess(JSONData data, String message, int status, Class clazz) {
                                            if (data.getCode() == 0) {
                                                View avatarApplyView = LayoutInflater.from(mContext).inflate(R.layout.view_avatar_test_layout, null);
                                                TextView messageView = (TextView) avatarApplyView.findViewById(R.id.message);
                                                messageView.setText(data.getContent());
                                                new DialogWrapper(mContext).setView(avatarApplyView).positiveText("我知道了").show();
                                            } else {
                                                ToastUtils.showToast(mContext, "申请人工审核失败");
                                            }
                                        }

                                        @Override
                                        public void onError(String error, String message, int status) {
                                            ToastUtils.showToast(mContext, error);
                                        }
                                    });

                                }
                            }).show();

                } else {
                    // Any other code counts as a failed join.
                    ToastUtils.showToast(mContext, "报名失败");
                }
            }

            @Override
            public void onRequest() {
                DialogHelper.showProgress(mContext, "正在报名");
            }

            @Override
            public void onError(String error, String message, int status) {
                ToastUtils.showToast(mContext, error);
                DialogHelper.closeProgress();
            }
        });
    }

    @Override
    protected void loadEvent() {
        // Id and source are re-read from the event so later database lookups use the event's own
        // values.
        link = mEvent.getLink();
        mEventId = mEvent.getId();
        mEventSource = mEvent.getSource();
        if (!ToolUtils.isEmpty(link)) {
            mWebView.loadUrl(link);
        }

        // The click handler reads mEvent when clicked, so updates from EventBus change its
        // behaviour without binding it again.
        mMatchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // If not joined, it joins unless the event has expired. If joined, an expired
                // event with no pair only shows a toast; otherwise the match screen opens, even
                // for an expired event that has a pair.
                if (mEvent.getJoinStatus() == 0) {
                    if (eventExpire()) {
                        ToastUtils.showToast("活动已结束");
                    } else {
                        joinEvent();
                    }
                } else {
                    if (mEvent.getMyPair() == null && eventExpire()) {
                        if (eventExpire()) {
                            ToastUtils.showToast("活动已结束");
                        }
                    } else {
                        Intent intent = new Intent(mContext, EventMatchActivity.class);
                        intent.putExtra("event", Utils.json(mEvent));
                        intent.putExtra("showEvent", false);
                        startActivity(intent);
                    }
                }
            }
        });

        // Tapping the match area opens the simple event view with the current event as JSON.
        mMatchLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent showEventIntent = new Intent(mContext, EventSimpleInfoActivity.class);
                showEventIntent.putExtra("event", Utils.json(mEvent));
                SysApplication.startActivity(mContext, showEventIntent);
            }
        });
        updateMatchInfo();

    }

    /**
     * EventBus calls this on the main thread. Any of the three actions reloads the event from the
     * local database by the current id and source. If no stored copy is found, the event on screen
     * stays as it is.
     */
    public void onEventMainThread(MessageEvent event) {
        if ("android.intent.action.UPDATE_EVENT_PAIRED_ACTION".equals(event.getEventType())
                || "android.intent.action.QUIT_EVENT_PAIRED_BY_MYSELF_ACTION".equals(event.getEventType())
                || "android.intent.action.UPDATE_EVENT_JOIN_STATE_ACTION".equals(event.getEventType())) {
            Event newEvent = ObjectDBOperator.getInstance().getEvent(mEventId, mEventSource);
            if (newEvent != null) {
                mEvent = newEvent;
                updateMatchInfo();
            }
        }
    }

    /**
     * Refreshes the menu, then picks the button text. Status 0 gets the join label. A joined event
     * gets the ended label when expired, or else the joined label without a pair and the matched
     * label with one.
     */
    private void updateMatchInfo() {
        updateOptionsMenu();
        if (mEvent.getJoinStatus() == 0) {
            mMatchButton.setText("参与邂逅");
        } else {
            if (mEvent.getMyPair() == null) {
                if (eventExpire()) {
                    mMatchButton.setText("活动已结束");
                    // The disabled background and grey text are set only in the two expired
                    // branches.
                    mMatchButton.setBackgroundResource(R.drawable.shape_default_disabled);
                    mMatchButton.setTextColor(getResources().getColor(R.color.color_ac));
                } else {
                    mMatchButton.setText("已经参与");
                }
            } else {
                if (eventExpire()) {
                    mMatchButton.setText("活动已结束");
                    mMatchButton.setBackgroundResource(R.drawable.shape_default_disabled);
                    mMatchButton.setTextColor(getResources().getColor(R.color.color_ac));
                } else {
                    mMatchButton.setText("成功邂逅");
                }
            }
        }
        // For example, a pairing count of 12 and a paired count of 3 give "12参与/ 3人成功邂逅".
        CharSequence info = mEvent.getPairingCount() + "参与/ " + mEvent.getPairedCount() + "人成功邂逅";
        mJoinHint.setText(info);
    }

}
