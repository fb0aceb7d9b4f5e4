/*
 * Hosts the signed-in main screen: a splash layout covers four tab fragments until the tab adapter
 * reports that loading is done. onCreate runs a fixed order. It builds the views, then the
 * toolbar, then the events step (event bus registration, IM connect, core service, push
 * registration, city fetch), then contact watching, the update check and the WeChat-bind prompt.
 * onResume repeats contact setup, then either opens the city picker or checks for a new day to
 * fetch scores. A main-thread Handler, shared with a contacts ContentObserver, delays and merges
 * contact uploads. Event-bus events drive the offline-conflict dialog and the unread badges, and
 * onDestroy undoes the observer, the bus registration and pending requests.
 */
package com.dalvinix.pair.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.umeng.update.UmengUpdateAgent;
import com.dalvinix.core.model.common.CityInfoList;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.library.image.choose.MultiImageSelectorActivity;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.ImageLoaderUtils;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.ContactDBOperator;
import com.dalvinix.pair.im.manager.RongConnectManager;
import com.dalvinix.pair.im.manager.MessageNotifier;
import com.dalvinix.pair.im.manager.ServerTimeManager;
import com.dalvinix.pair.im.service.IMCoreService;
import com.dalvinix.pair.model.GuideProperty;
import com.dalvinix.pair.model.RequestResult;
import com.dalvinix.pair.model.bus.ConnectStateEvent;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.request.RequestQueueHolder;
import com.dalvinix.pair.request.api.CityRequestApi;
import com.dalvinix.pair.request.api.UserRequest;
import com.dalvinix.pair.request.async.ContactUploadTask;
import com.dalvinix.pair.tool.ShareHelper;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.tool.lifecycle.AudioPlayer;
import com.dalvinix.pair.ui.adapter.FragmentTabAdapter;
import com.dalvinix.pair.ui.fragment.FollowFragment;
import com.dalvinix.pair.ui.fragment.FriendsFragment;
import com.dalvinix.pair.ui.fragment.MessageFragment;
import com.dalvinix.pair.ui.fragment.UserInfoFragment;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.TimeZone;

public class MainActivity extends BaseActivity {

    /**
     * isContactOn records that the contacts observer is registered, so initContactInfo registers
     * it at most once and onDestroy unregisters only when it is set. isSyncContact is read from
     * the contact DB and set by the upload task's completion callback.
     */
    private boolean isContactOn, isSyncContact;
    /**
     * Elapsed-realtime of the last Back press, or 0 after an exit; a second press within 2000 ms
     * of it exits.
     */
    private long mLastClickBack;
    /**
     * Channel returned under request code 6; it is carried into the image screen once the picker
     * (request 2) returns, then cleared.
     */
    private String mChooseChannel;
    private Toolbar mToolbar;
    /**
     * The list order is the tab order handed to FragmentTabAdapter.
     */
    public ArrayList<Fragment> mFragments = new ArrayList<>();

    private RelativeLayout mSplashLayout;
    private LinearLayout mContentLayout;
    private LinearLayout mTabLayout;
    private FragmentTabAdapter mTabAdapter;
    /**
     * Read from the launching intent's "splash" extra before the views are built; when true the
     * toolbar starts invisible and the tab adapter is told.
     */
    private boolean mSplashLaunch;

    /**
     * Schedules the bind screen 2 s later only when all of these hold: the user has no WeChat
     * binding, a previous version was stored, the tip was never shown or the version changed, and
     * WeChat is installed. The tip flag is then set. Any exception in these checks is swallowed,
     * so the stored version is still updated below. Because a stored version must be non-empty, a
     * first run just saves its version without prompting.
     */
    private void checkBindWeChatAndSetVersion() {
        String old = AppCache.instance().getAppVersion();
        try {
            new GuideProperty();
            if (ToolUtils.isEmpty((CharSequence) AppCache.instance().getCurUser().getThirdparty().getWeChat()) && !ToolUtils.isEmpty((CharSequence) old)
                    && (!GuideProperty.isBindWeChatTips() || !SysApplication.getInstance().getVersionName().equals(old)) && ShareHelper.getInstance(this).getWxApi().isWXAppInstalled()) {
                mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("jump", true);
                        SysApplication.startActivity(mContext, BindWeChatActivity.class, bundle);
                    }
                }, 2000);

                GuideProperty.setBindWeChatTips(true);
            }
        } catch (Exception e) {
        }
        // Saving the version after the check lets the next run compare against this run's version,
        // so a same-version restart with the tip flag set does not prompt again.
        if (!SysApplication.getInstance().getVersionName().equals(old)) {
            AppCache.instance().setAppVersion(SysApplication.getInstance().getVersionName());
        }
    }

    /**
     * Compares local day numbers from server time and the cached last start time. Example with a
     * +8 h zone (28,800,000 ms): a server time of 57,600,000 ms becomes (57,600,000 + 28,800,000)
     * / 86,400,000 = day 1, already the next local day. Only a forward move of the day saves the
     * new start time and schedules the score check 2 s later, so the check runs at most once per
     * local day.
     */
    private void checkNewDay() {
        long serverCurTime = ServerTimeManager.getInstance().getServerTime();
        long lastStartTime = AppCache.instance().getLastStartTime();
        // day numbers in the local time zone, with the zone's offset (daylight saving included)
        // at each time
        long curDay = (serverCurTime + TimeZone.getDefault().getOffset(serverCurTime)) / 86400000L;
        long lastDay = (lastStartTime + TimeZone.getDefault().getOffset(lastStartTime)) / 86400000L;
        if (curDay > lastDay) {
            AppCache.instance().setLastStartTime(serverCurTime);
            mContentLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkScore();
                }
            }, 2000);
        }
    }

    /**
     * Asks the server for pending score rewards with an empty parameter map. The listener counts
     * as valid only while logged in and while this activity is not finishing. On code 0 with at
     * least one entry, only the first entry is serialized to JSON and passed as the "score" extra
     * to ObtainScoreActivity; errors are ignored.
     */
    private void checkScore() {
        UserRequest.getInstance().checkScore(new RequestMap(), new RequestManager.RequestListener<RequestResult.ScoreList>() {
            @Override
            public boolean isValid() {
                return AppCache.instance().isLogged() && !isFinishing();
            }

            @Override
            public void onRequest() {

            }

            @Override
            public void onSuccess(RequestResult.ScoreList result, String message, int errorCode,
                                  Class realClass) {
                if (result.getCode() != 0 || result.getData().size() <= 0) {
                    return;
                }

                Intent intent = new Intent(mContext, ObtainScoreActivity.class);
                intent.putExtra("score", Utils.json(result.getData().get(0)));
                SysApplication.startActivity(mContext, intent);
            }

            @Override
            public void onError(String url, String error, int errorCode) {

            }
        });
    }

    /**
     * Without a stored token the manager is asked to request one; otherwise it connects with the
     * stored token directly.
     */
    private void connectIM() {
        User curUser = AppCache.instance().getCurUser();
        if (ToolUtils.isEmpty((CharSequence) curUser.getRyToken())) {
            RongConnectManager.getInstance().setContext(mContext).requestToken();
        } else {
            RongConnectManager.getInstance().setContext(mContext).connect(curUser.getRyToken());
        }
    }

    /**
     * The city list is cached only when the code is 0 and the list is non-empty, so a failed or
     * empty reply keeps any earlier cached list.
     */
    private void initCityData() {
        CityRequestApi.getInstance().getCities(new RequestManager.RequestListener<CityInfoList>() {

            @Override
            public void onSuccess(CityInfoList result, String message, int errorCode, Class realClass) {
                if (result.getCode() != 0 || result.getData() == null || result.getData().isEmpty()) {
                    return;
                }
                AppCache.instance().setCities(result.getData());
            }

            @Override
            public void onRequest() {

            }

            @Override
            public void onError(String url, String error, int errorCode) {
            }

            @Override
            public boolean isValid() {
                return !isFinishing();
            }
        });
    }

    /**
     * Main-thread handler where message 0 means "upload contacts now". It also runs the delayed
     * bind-screen launch.
     */
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The null listener means this upload does not update isSyncContact; only the
                    // initial sync in initContactInfo does.
                    ContactUploadTask task = ContactUploadTask.newInstance(null);
                    task.upload();
                    break;
            }
        }
    };

    /**
     * Runs on the main handler. Each change drops any pending message 0 and reposts it 3000 ms
     * out, so a burst of contact edits yields one upload 3 s after the last change.
     */
    private ContentObserver mContactContentObserver = new ContentObserver(mMainHandler) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            mMainHandler.removeMessages(0);
            mMainHandler.sendEmptyMessageDelayed(0, 3000);
        }
    };

    /**
     * Called from onCreate and every onResume. It returns unless contact access is enabled in the
     * cache and the observer is not yet registered. It watches the phone-number table without
     * descendants and, when the contact DB reports no completed sync, starts a full upload whose
     * callback marks isSyncContact.
     */
    private void initContactInfo() {
        boolean isOn = AppCache.instance().isContactOn();
        if (isContactOn || !isOn) {
            return;
        }

        isContactOn = true;
        mContext.getContentResolver().registerContentObserver(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, false, mContactContentObserver);

        isSyncContact = ContactDBOperator.getInstance().isSyncComplete();
        if (!isSyncContact) {
            ContactUploadTask.newInstance(new ContactUploadTask.OnSyncCompleteListener() {
                @Override
                public void syncComplete() {
                    isSyncContact = true;
                }
            }).upload();
        }
    }

    /**
     * Registers for push under the current user's uid using the application context. On success
     * with a non-null token it sends the token to the server; failures and server replies are
     * ignored. The push service is started right after the register call, without waiting for its
     * result.
     */
    private void initPush() {
        Context context = getApplicationContext();

        XGPushManager.registerPush(context, AppCache.instance().getCurUser().getUid(),
                new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        Logger.log(" success " + data);
                        if (data != null) {
                            UserRequest.getInstance().registerDeviceToken(data.toString(), new RequestManager.RequestListener() {
                                @Override
                                public void onRequest() {

                                }

                                @Override
                                public void onSuccess(Object result, String message, int errorCode, Class realClass) {

                                }

                                @Override
                                public void onError(String url, String error, int errorCode) {

                                }
                            });
                        }
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                    }
                });

        startService(new Intent(context, XGPushService.class));
    }

    /**
     * Starts the core IM service only when the cached conflict state is 2; the connection-conflict
     * handler below sets it to 1.
     */
    private void startCoreService() {
        int conflict = AppCache.instance().getConflict();
        if (conflict == 2) {
            startService(new Intent(mContext, IMCoreService.class));
        }
    }

    /**
     * The dialog needs the contact load result to be exactly Boolean.FALSE (null or TRUE return)
     * and the user's phonebook count to be 0. The guide flag then keeps it from showing again.
     */
    private void updateNoContact() {
        if (ContactDBOperator.getInstance().getLoadResult() != Boolean.FALSE || AppCache.instance().getCurUser().getPhonebookCount() != 0) {
            return;
        }

        if (!GuideProperty.isNoContact()) {
            new DialogWrapper(mContext).title(R.string.prompt).message("未同步通讯录\n请检查是否在“360”、“猎豹”等手机助手中开启了“" + getString(R.string.app_name) + "”的通讯录权限").positiveText(R.string.ok).show();
            GuideProperty.setNoContact(true);
        }
    }

    /** @return the mToolbar */
    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Runs after initViews in onCreate and needs mSplashLaunch already read; during a splash
     * launch the toolbar starts invisible.
     */
    @Override
    protected void initActionBar() {
        super.initActionBar();

        mToolbar = (Toolbar) findViewById(R.id.actionBar);
        mToolbar.setTitle(getString(R.string.app_name));
        if (mSplashLaunch) {
            mToolbar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Registering on the bus before connecting lets connection-state events posted afterwards
     * reach this activity. The login and register screens are then removed from the app's activity
     * list.
     */
    @Override
    protected void initEvents() {
        EventBus.getDefault().register(this);
        connectIM();
        startCoreService();
        initPush();
        initCityData();
        SysApplication.getInstance().removeActivity(LoginActivity.class.getName());
        SysApplication.getInstance().removeActivity(RegisterNumberActivity.class.getName());
    }

    /**
     * tab_content hosts the selected fragment, and the callback swaps the splash layout for the
     * content layout once the adapter finishes loading; mScreenWidth comes from the base activity.
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_main);

        mSplashLayout = (RelativeLayout) findViewById(R.id.splash);
        mContentLayout = (LinearLayout) findViewById(R.id.content_layout);

        mFragments.add(new FollowFragment());
        mFragments.add(new FriendsFragment());
        mFragments.add(new MessageFragment());
        mFragments.add(new UserInfoFragment());

        mTabLayout = (LinearLayout) findViewById(R.id.tabs_rg);
        mTabAdapter = new FragmentTabAdapter(this, mSplashLaunch, mFragments, R.id.tab_content, mTabLayout, mScreenWidth, new FragmentTabAdapter.OnTabListener() {
            @Override
            public void onLoadCompleteListener() {
                mContentLayout.setVisibility(View.VISIBLE);
                mSplashLayout.setVisibility(View.GONE);
            }

            @Override
            public void onRgsExtraCheckedChanged(LinearLayout tabs, int checkedId, int index) {

            }
        });

    }

    public boolean isSplashLaunch() {
        return mSplashLaunch;
    }

    /**
     * A two-step flow. Request 6 returns a channel and opens the multi-image picker (count mode 0,
     * image filter on) as request 2. Request 2 then passes the first selected path and that
     * channel to ImageAccessoryActivity. An empty selection shows a pick error and keeps the
     * channel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                try {
                    ArrayList<String> list = data.getStringArrayListExtra("select_result");
                    if (list == null || list.isEmpty()) {
                        ToastUtils.showToast(mContext, getString(R.string.crop__pick_error));
                        return;
                    }

                    Intent intent = new Intent(mContext, ImageAccessoryActivity.class);
                    intent.putExtra("path", list.get(0));
                    intent.putExtra("channel", mChooseChannel);
                    SysApplication.startActivity(mContext, intent);
                    // Cleared only after the image screen is started.
                    mChooseChannel = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 6) {
            if (resultCode == RESULT_OK) {
                mChooseChannel = data.getStringExtra("channel");
                overridePendingTransition(R.anim.in_from_right, R.anim.stay);
                Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
                intent.putExtra("select_count_mode", 0);
                intent.putExtra("image_filter", true);
                startActivityForResult(intent, 2);
            }
        }
    }

    /**
     * Saved state is cleared and null is passed to super, so the fragment manager restores nothing
     * and initViews always builds four fresh tab fragments. mSplashLaunch must be read before
     * initViews and initActionBar, which both use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(null);
        mSplashLaunch = getIntent().getBooleanExtra("splash", false);
        initViews();
        initActionBar();
        initEvents();
        initContactInfo();
        UmengUpdateAgent.setDefault();
        UmengUpdateAgent.setChannel(getString(R.string.appChannel));
        UmengUpdateAgent.update(mContext);
        checkBindWeChatAndSetVersion();
    }

    /**
     * Also cancels every queued download and, because the filter accepts every request, every
     * request in the shared queue, so no listener runs after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (isContactOn) {
            mContext.getContentResolver().unregisterContentObserver(mContactContentObserver);
            isContactOn = false;
        }
        ImageLoaderUtils.clearMemoryCache();
        RequestQueueHolder.getInstance().getDownloadManager().cancelAll();
        RequestManager.getInstance().getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {

            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });

    }

    /**
     * Event type "4" acts only when the top activity is a visible BaseActivity. Notifications are
     * then cleared and MainActivity is started from that activity. 200 ms after that launch,
     * ERROR_CONFLICT is posted and the conflict state is set to 1, which also stops
     * startCoreService from starting the service.
     */
    public void onEventMainThread(ConnectStateEvent event) {
        Logger.log("ConnectStateEvent  " + event.getEventType());
        if ("4".equals(event.getEventType())) {
            Activity top = SysApplication.getInstance().getTopActivity();
            if (top == null || !(top instanceof BaseActivity) || !((BaseActivity) top).isVisible()) {
                return;
            }
            MessageNotifier.getInstance().cancelAll();
            SysApplication.startActivity(top, MainActivity.class);
            mContentLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new MessageEvent(
                            "android.intent.action.ERROR_CONFLICT"));
                    AppCache.instance().setConflict(1);
                }
            }, 200);
        }
    }

    /**
     * Branches compare the event type string in order, and the first match wins; early-return
     * branches do nothing. ERROR_CONFLICT shows a dialog that cannot be dismissed by cancel: OK
     * calls logoutAndRelogin and Cancel calls logout.
     */
    public void onEventMainThread(final MessageEvent event) {
        Logger.log("MainActivity  MessageEvent  " + event.getEventType() + "  " + event.getInfo());
        if ("android.intent.action.AVATAR_CHANGE_ACTION".equals(event.getEventType())) {
            return;
        } else if ("android.intent.action.CONTACT_LOAD_COMPLETE_ACTION".equals(event.getEventType())) {
            return;
        } else if ("android.intent.action.GPS_CHANGED_ACTION".equals(event.getEventType())) {
            return;
        } else if ("android.intent.action.CONTACT_LOAD_COMPLETE_ACTION".equals(event.getEventType())) {
            updateNoContact();
        } else if ("android.intent.action.CITY_CHANGE_CATION".equals(event.getEventType())) {
            ToastUtils.showToast("城市定位成功");
        } else if ("android.intent.action.ERROR_CONFLICT".equals(event.getEventType())) {
            new DialogWrapper(mContext).title(R.string.prompt).message(getString(R.string.hint_offline)).positiveText(R.string.ok).negativeText(R.string.cancel).setCancelable(false).callback(new DialogWrapper.ButtonCallback() {

                @Override
                public void onPositive() {
                    SysApplication.getInstance().logoutAndRelogin();
                }

                @Override
                public void onNegative() {
                    SysApplication.getInstance().logout();
                }
            }).show();

        } else if ("android.intent.action.APPLY_MESSAGE_NEW_ACTION".equals(event.getEventType())) {
        } else if ("android.intent.action.MESSAGE_UPDATE_ACTION".equals(event.getEventType())
                || "android.intent.action.FORUM_LIST_DATA_UPDATE_ACTION".equals(event.getEventType())
                || "android.intent.action.APPLY_FORUM_RELATION_UPDATE_ACTION".equals(event.getEventType())) {
            // Any of the three message or forum updates refreshes both the unread message count
            // and the follow hint on the tabs.
            mTabAdapter.updateUnReadMessageSize();
            mTabAdapter.updateUnReadFollowHint();
        } else if ("android.intent.action.APP_UPGRADE_ACTION".equals(event.getEventType())) {
            checkAppUpgrade();
        } else if ("android.intent.action.HOT_FORUM_UPDATE_ACTION".equals(event
                .getEventType())) {
        }
    }

    /**
     * Back needs two presses to exit. Example: a press at 10,000 ms elapsed and another at 11,500
     * gives 1,500 < 2,000, so it resets the timer, stops audio and finishes. A second press at
     * 12,500 instead gives 2,500, so it shows the toast again and records 12,500. super is not
     * called, and false is returned for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (SystemClock.elapsedRealtime() - mLastClickBack < 2000) {
                mLastClickBack = 0;
                AudioPlayer.getInstance().stop();
                finish();
            } else {
                ToastUtils.showToast(mContext, "再按一次退出");
                mLastClickBack = SystemClock.elapsedRealtime();
            }
        }
        return false;
    }

    /**
     * The Menu key triggers the toolbar's action_menu item with flag 1. If that throws, the trace
     * is printed and default handling follows.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            try {
                mToolbar.getMenu().performIdentifierAction(R.id.action_menu, 1);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Clears notifications and retries contact setup in case access was turned on elsewhere.
     * Without a chosen city it opens the city picker instead of running the daily score check.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MessageNotifier.getInstance().cancelAll();
        initContactInfo();
        if (AppCache.instance().getCurCityInfo() == null) {
            SysApplication.startActivity(mContext, ChooseCityActivity.class);
        } else {
            checkNewDay();
        }
    }

}
