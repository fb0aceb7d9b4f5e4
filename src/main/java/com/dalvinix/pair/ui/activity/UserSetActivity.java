/*
 * Settings screen: it opens privacy, WeChat binding, feedback and app-store pages, clears cache,
 * checks for updates, logs out, and for listed users switches between test and release hosts.
 * onCreate binds the views first, then wires the toolbar and the click and switch listeners, then
 * loads the current user and the cached upgrade info. The upgrade info is held in mUpgradeMessage
 * and saved back to AppCache after each update check. Through getUpgradeInfo it sets both the
 * version label text and the visibility of the new-version icon.
 */
package com.dalvinix.pair.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.AppPaths;
import com.dalvinix.pair.util.NetworkUtil;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.util.ImageLoaderUtils;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.request.api.UserRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.tool.push.UpgradeInfo;
import com.dalvinix.pair.ui.views.dialog.DialogHelper;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;
import com.dalvinix.pair.ui.views.widget.switchbutton.SwitchButton;

import java.io.File;

public class UserSetActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mPrivacySettingLayout, mAppUpgradeLayout, rLay_clear, rLay_suggest, rLay_vote, rLay_admin;
    private RelativeLayout mBindWeChatLayout;
    private Button btn_exit;
    private SwitchButton change_host_switch;
    private TextView mUpgradeIcon, upgrade_version;
    /**
     * These three are set only inside clearCache's background task.
     */
    private File avatarCache = null, imageCache = null, voiceCache = null;
    private User mUser;
    /**
     * Parsed from the JSON cached in AppCache and may be null; the update-check listener creates
     * it when null and stores its version back to the cache.
     */
    private UpgradeInfo mUpgradeMessage;

    /**
     * Deletes the cache folders on a background thread, with a progress dialog from onPreExecute
     * until onPostExecute.
     */
    private void clearCache() {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                avatarCache = new File(AppPaths.AVATAR_CACHE_PATH);
                imageCache = new File(AppPaths.IMAGE_CACHE_PATH);
                voiceCache = new File(AppPaths.VOICE_CACHE_PATH);
                // Nothing is deleted unless both the avatar and image folders exist; whether the
                // voice folder exists is not checked here.
                if (avatarCache.exists() && imageCache.exists()) {
                    // Any exception while deleting is only printed, and the task still returns
                    // true.
                    try {
                        ImageLoaderUtils.clearDiskCache();
                        ImageLoaderUtils.clearMemoryCache();
                        ToolUtils.deleteFile(avatarCache, true);
                        ToolUtils.deleteFile(imageCache, true);
                        ToolUtils.deleteFile(voiceCache, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The result is always true, so the success toast shows whether or not anything
                // was deleted.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean x) {
                super.onPostExecute(x);
                DialogHelper.closeProgress();
                ToastUtils.showToast(mContext, getString(R.string.hint_clear_success));
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogHelper.showProgress(mContext, getString(R.string.hint_clear_cache));
            }
        }.execute();
    }

    /**
     * Returns true when the remote upgrade is newer by version code or by version name. Dots are
     * stripped from each name and the digits are compared as integers: with equal codes, remote
     * "1.2.1" gives 121 and local "1.2.0" gives 120, so the method returns true. A null message or
     * a name that does not parse throws, and the method then returns false.
     */
    private boolean compareVersion() {
        try {
            return !(mUpgradeMessage.getVersionCode() <= SysApplication.getInstance().getVersionCode()
                    && Integer.parseInt(mUpgradeMessage.getVersionName().replace(".", "")) <= Integer.parseInt(SysApplication.getInstance().getVersionName().replace(".", "")));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Asks for confirmation first; cancelling does nothing.
     */
    private void exitSystem() {
        new DialogWrapper(mContext).title(R.string.prompt).message("确定要退出吗").positiveText(android.R.string.ok).negativeText(android.R.string.cancel)
                .callback(new DialogWrapper.ButtonCallback() {
                    @Override
                    public void onPositive() {
                        DialogHelper.closeProgress();
                        // The uid is read before logoutAndRelogin runs, so the server logout
                        // request carries the id of the user being logged out.
                        String uid = AppCache.instance().getCurUser().getUid();
                        SysApplication.getInstance().logoutAndRelogin();
                        UserRequest.getInstance().logout(uid, new RequestManager.RequestListener() {
                            @Override
                            public void onRequest() {
                                DialogHelper.showProgress(mContext, getString(R.string.operate_pending_describe));
                            }

                            @Override
                            public void onSuccess(Object result, String message, int code, Class cls) {
                                DialogHelper.closeProgress();
                                // The reply only decides which log line is written; code 0 counts
                                // as success.
                                if (((JSONData) result).getCode() == 0) {
                                    Logger.i("", "logout success");
                                } else {
                                    Logger.i("", "logout error");
                                }
                            }

                            @Override
                            public void onError(String msg, String url, int code) {
                                DialogHelper.closeProgress();
                                ToastUtils.showToast(msg);
                            }
                        });
                    }

                    @Override
                    public void onNegative() {
                    }
                }).show();
    }

    /**
     * Must run after initViews, because showAppUpgradeVersion writes to the label and the icon.
     */
    private void initData() {
        mUser = AppCache.instance().getCurUser();
        mUpgradeMessage = Utils.parse(AppCache.instance().getUpgradeInfo(), UpgradeInfo.class);
        showAppUpgradeVersion();
    }

    private void showAppUpgradeVersion() {
        upgrade_version.setText(getUpgradeInfo());
    }
    
    /**
     * Keeps the default "check" text and leaves the icon as it is when no upgrade info has been
     * cached. Otherwise it shows the icon with the new version name, or hides it and reports the
     * current version as latest.
     */
    public String getUpgradeInfo() {
        String upgradeInfo = "点击检查";
        if (mUpgradeMessage == null) {
        } else if (compareVersion()) {
            mUpgradeIcon.setVisibility(View.VISIBLE);
            upgradeInfo = "发现新版本: " + mUpgradeMessage.getVersionName();
        } else {
            mUpgradeIcon.setVisibility(View.GONE);
            upgradeInfo = "当前版本为最新版本";
        }
        return upgradeInfo;
    }

    @Override
    protected void initActionBar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setTitle(R.string.btn_settings);
    }

    @Override
    protected void initEvents() {
        rLay_clear.setOnClickListener(this);
        rLay_suggest.setOnClickListener(this);
        rLay_vote.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
        mPrivacySettingLayout.setOnClickListener(this);
        mBindWeChatLayout.setOnClickListener(this);
        mAppUpgradeLayout.setOnClickListener(this);

        // The admin row and the host switch are shown only when the current uid passes
        // ToolUtils.isInList; for any other user the switch gets no listener.
        if (ToolUtils.isInList(AppCache.instance().getCurUser().getUid())) {
            rLay_admin.setVisibility(View.VISIBLE);
            change_host_switch.setChecked(Logger.isTestHost());
            change_host_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The test host is paired with setSerializeEnumType(false) and the release
                    // host with true, so the two settings change together.
                    if (isChecked) {
                        Logger.enableTestHost();
                        Utils.setSerializeEnumType(false);
                    } else {
                        Logger.enableReleaseHost();
                        Utils.setSerializeEnumType(true);
                    }
                    change_host_switch.setChecked(isChecked);
                }
            });
        } else {
            rLay_admin.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews() {
        mPrivacySettingLayout = (RelativeLayout) findViewById(R.id.privacy_setting_layout);
        mBindWeChatLayout = (RelativeLayout) findViewById(R.id.bind_wechat_layoutt);
        mAppUpgradeLayout = (RelativeLayout) findViewById(R.id.rLay_upgrade);
        upgrade_version = (TextView) findViewById(R.id.tv_upgrade_version);
        rLay_clear = (RelativeLayout) findViewById(R.id.rLay_clear);
        rLay_suggest = (RelativeLayout) findViewById(R.id.rLay_suggest);
        rLay_vote = (RelativeLayout) findViewById(R.id.rLay_vote);
        btn_exit = (Button) findViewById(R.id.btn_exit);
        mUpgradeIcon = (TextView) findViewById(R.id.upgrade_icon);
        change_host_switch = (SwitchButton) findViewById(R.id.admin_test_switch);
        rLay_admin = (RelativeLayout) findViewById(R.id.rLay_admin_test);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.privacy_setting_layout:
            SysApplication.startActivity(mContext, PrivacySettingActivity.class, false);
            break;
        case R.id.bind_wechat_layoutt:
            SysApplication.startActivity(mContext, BindWeChatActivity.class, false);
            break;
        case R.id.rLay_suggest:
            SysApplication.startActivity(mContext, FeedbackActivity.class, false);
            break;
        case R.id.rLay_vote:
            // Opens this app's own store page; when no app handles the market URI, the exception
            // is caught and a toast is shown instead.
            String mAddress = "market://details?id=" + getPackageName();
            Intent marketIntent = new Intent("android.intent.action.VIEW");
            marketIntent.setData(Uri.parse(mAddress));
            try {
                startActivity(marketIntent);
            } catch (ActivityNotFoundException e) {
                Logger.e("", e);
                ToastUtils.showToast("手机上没有发现APP市场,所有还不能给我们投票!");
            }
            break;
        case R.id.rLay_clear:
            clearCache();
            break;
        case R.id.rLay_upgrade:
            // The progress dialog opened here is closed in onUpdateReturned, the listener that
            // receives the result of this check.
            DialogHelper.showProgress(mContext, "检查中...");
            UmengUpdateAgent.setDefault();
            UmengUpdateAgent.setChannel(getString(R.string.appChannel));
            UmengUpdateAgent.setUpdateOnlyWifi(false);
            // With auto popup off, the update dialog opens only when the listener calls
            // showUpdateDialog for status 0.
            UmengUpdateAgent.setUpdateAutoPopup(false);
            UmengUpdateAgent.setDeltaUpdate(true);
            UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                @Override
                public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                    DialogHelper.closeProgress();
                    // The returned version, or the installed version name when the response has
                    // none, is saved before the status is handled. An exception here, such as from
                    // a null response, is printed and the status switch still runs.
                    try {
                        if (mUpgradeMessage == null) {
                            mUpgradeMessage = new UpgradeInfo();
                        }
                        mUpgradeMessage.setVersion(updateInfo.version == null ? SysApplication.getInstance().getVersionName() : updateInfo.version);
                        AppCache.instance().setUpgradeInfo(Utils.json(mUpgradeMessage));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
                        break;
                    case 1: // has no update
                        ToastUtils.showToast("当前版本为最新版本");
                        // Refreshes the label from the version just saved.
                        showAppUpgradeVersion();
                        break;
                    case 2: // none wifi
                        ToastUtils.showToast("没有wifi连接， 只在wifi下更新");
                        break;
                    case 3: // time out
                        ToastUtils.showToast("超时");
                        break;
                    }
                }
            });
            UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
                @Override
                public void onClick(int status) {
                    // Only button statuses 5, 6 and 7 refresh the version label; all others are
                    // ignored.
                    switch (status) {
                    case 5:
                    case 6:
                    case 7:
                        showAppUpgradeVersion();
                        break;
                    }
                }
            });
            // Starts the check once all settings and listeners above are in place.
            UmengUpdateAgent.forceUpdate(this);
            break;
        case R.id.btn_exit:
            // Logging out is offered only when a network is available, since it sends a request to
            // the server.
            if (NetworkUtil.isNetworkAvailable(mContext)) {
                exitSystem();
            } else {
                ToastUtils.showToast(mContext, getString(R.string.net_none));
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_set_layout);
        initViews();
        initActionBar();
        initEvents();
        initData();
    }
}
