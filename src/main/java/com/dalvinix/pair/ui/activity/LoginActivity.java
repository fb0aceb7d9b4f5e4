/*
 * Phone-number and password login screen. onCreate clears any cached session through
 * AppCache.logout, and the menu's complete item calls login. login validates the input and sends
 * the MD5-hashed password through UserRequest. On success it stores the user, pair match info and
 * location state on a background thread, then opens either the profile-completion screen or the
 * main screen. Each onResume re-checks external storage and network and prompts for whichever is
 * missing; a WeChat authorization request and a find-password flow start from the same screen.
 */
package com.dalvinix.pair.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.common.UserList;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.NetworkUtil;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.MessageDBOperator;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.model.MatchInfo;
import com.dalvinix.pair.request.api.UserRequest;
import com.dalvinix.pair.tool.LocationHelper;
import com.dalvinix.pair.tool.ShareHelper;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.ValidatorEditText;
import com.dalvinix.pair.ui.views.dialog.DialogHelper;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;

public class LoginActivity extends BaseActivity {

    // 判断是从哪个页面过来
    private boolean mTag, mLogoutType;

    private ValidatorEditText mNumberView, mPasswordView;

    private TextView mFindPasswordView;

    private LinearLayout mWeChatLayout;

    /**
     * 获取手机号码和密码
     */
    private String mPhoneNumber, mPassword;

    /**
     * 软键盘
     */
    private InputMethodManager mInputMethodManager;
    /**
     * The same singleton as AppCache.instance(), taken after onCreate's logout.
     */
    private AppCache mAppCache;

    /**
     * 关闭输入法
     */
    private void closeInput() {
        // Both checks are needed: the service is looked up in initViews, and there may be no
        // focused view to take the window token from.
        if (mInputMethodManager != null && getCurrentFocus() != null) {
            mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 检查并登录
     */
    private void login() {
        // checkInput rereads mPassword from the field each time, so the hashing below never hashes
        // an already hashed value on a retry.
        if (checkInput()) {
            closeInput();
            if (NetworkUtil.isNetworkConnected(mContext)) {
                mPassword = ToolUtils.md5Hex(mPassword);
                UserRequest.getInstance().login(mPhoneNumber, mPassword, new RequestManager.RequestListener() {

                    private User user;

                    private UserList userList;

                    @Override
                    public void onError(String message, String target, int requestCode) {
                        // The progress dialog opened in onRequest is closed on every outcome:
                        // here, on an empty user, on a non-zero code, and in onPostExecute.
                        ToastUtils.showToast(message);
                        DialogHelper.closeProgress();
                    }

                    @Override
                    public void onRequest() {
                        DialogHelper.showProgress(mContext, "正在登录……");
                    }

                    @Override
                    public void onSuccess(Object response, String message, int requestCode, Class clazz) {
                        userList = (UserList) response;
                        // Code 0 means success; any other code shows the server's message instead.
                        if (userList.getCode() == 0) {
                            user = userList.first();
                            // A response without a user or uid counts as failure even with code 0.
                            if (user == null || ToolUtils.isEmpty(user.getUid())) {
                                DialogHelper.closeProgress();
                                ToastUtils.showToast(mContext, "登录失败，用户信息错误");
                                return;
                            }
                            SysApplication.getInstance().clearOther(LoginActivity.class.getName());
                            new AsyncTask<Void, Void, Boolean>() {
                                @Override
                                protected Boolean doInBackground(Void... params) {
                                    // Runs off the UI thread. It saves the session with the hashed
                                    // password, sets or clears pair match info, refreshes or
                                    // starts location, and writes the user to the local database.
                                    mAppCache.login(mPhoneNumber, mPassword, user);
                                    if (user.getPair() != null) {
                                        // initPair receives the user's uid before MatchInfo is
                                        // built from the pair.
                                        user.getPair().initPair(user.getUid());
                                        MatchInfo matchInfo = new MatchInfo(user.getPair());
                                        AppCache.instance().setMatchInfo(matchInfo);
                                    } else {
                                        AppCache.instance().setMatchInfo(null);
                                    }
                                    // When the city code is ready only the GPS is updated;
                                    // otherwise location tracking is started.
                                    if (LocationHelper.getInstance().isCityCodeReady()) {
                                        LocationHelper.getInstance().updateGps();
                                    } else {
                                        LocationHelper.getInstance().startLocation();
                                    }
                                    // Both database singletons are obtained here, on the worker
                                    // thread, before the user is written.
                                    ObjectDBOperator.getInstance();
                                    MessageDBOperator.getInstance();
                                    ObjectDBOperator.getInstance().putUser(user);
                                    // True when the name or the avatar is empty, which sends the
                                    // user to PerfectActivity instead of MainActivity.
                                    return (ToolUtils.isEmpty(user.getName()) || ToolUtils.isEmpty(user.getAvatar()));
                                }

                                @Override
                                protected void onPostExecute(Boolean aBoolean) {
                                    super.onPostExecute(aBoolean);
                                    DialogHelper.closeProgress();
                                    if (aBoolean) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("login", "local");
                                        SysApplication.startActivity(mContext,
                                                PerfectActivity.class, true, bundle, null);
                                    } else {
                                        Intent intent = new Intent(mContext, MainActivity.class);
                                        SysApplication.startActivity(mContext, intent, true, true);
                                        // Clears activities registered with addTempActivity, which
                                        // includes this screen when the find-password link was
                                        // used; this happens only on the route to MainActivity.
                                        SysApplication.getInstance().clearTempActivity();
                                    }
                                }
                            }.execute();
                        } else {
                            DialogHelper.closeProgress();
                            ToastUtils.showToast(mContext, userList.getMessage());
                        }
                    }
                });
            } else {
                ToastUtils.showToast(mContext, getString(R.string.net_none));
            }
        }
    }

    /**
     * 检测输入框内容
     */
    public boolean checkInput() {
        mPhoneNumber = mNumberView.getText().toString();
        mPassword = mPasswordView.getText().toString();
        // Both fields are read before validation, so the values always match the current text. &&
        // stops at the number, so the password's validity is not tested when the number fails.
        return mNumberView.testValidity() && mPasswordView.testValidity();

    }

    public void checkMemoryCard() {
        // Shows a non-cancelable prompt whenever external storage is not mounted: cancel exits the
        // whole app and OK opens system settings. Since onResume calls this, the prompt returns
        // after settings until storage is mounted.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            new DialogWrapper(mContext)
                    .title(R.string.prompt).message("SD卡未挂载，请先挂载SD卡！").positiveText(R.string.ok).negativeText(R.string.cancel)
                    .setCancelable(false)
                    .callback(new DialogWrapper.ButtonCallback() {
                        @Override
                        public void onNegative() {
                            SysApplication.getInstance().exit();
                        }

                        @Override
                        public void onPositive() {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            mContext.startActivity(intent);
                        }
                    }).show();
        }
    }


    @Override
    protected void initActionBar() {
        Toolbar actionBar = (Toolbar) findViewById(R.id.actionBar);
        actionBar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        actionBar.setTitle("登录");
        // Registering the toolbar as the support action bar is what hosts the complete item added
        // in onCreateOptionsMenu.
        setSupportActionBar(actionBar);
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initEvents() {
        // Opens RegisterNumberActivity in FIND_PWD mode and registers this activity as temporary,
        // so clearTempActivity can close it later.
        mFindPasswordView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeInput();
                Bundle bundle = new Bundle();
                bundle.putString("intype", RegisterNumberActivity.InType.FIND_PWD.name());
                bundle.putString("from", "login");
                SysApplication.startActivity(mContext, RegisterNumberActivity.class,
                        bundle);
                SysApplication.getInstance().addTempActivity((Activity) mContext);
            }
        });
        // The WeChat option and the hint_phone_input hint appear only when the WeChat app is
        // installed; otherwise the hint is the literal phone-number text.
        boolean isWXAppInstalled = ShareHelper.getInstance(this).getWxApi().isWXAppInstalled();
        mNumberView.setHint(isWXAppInstalled ? getString(R.string.hint_phone_input) : "手机号码");
        mWeChatLayout.setVisibility(isWXAppInstalled ? View.VISIBLE : View.GONE);
        mWeChatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends an authorization request for the snsapi_userinfo scope, tagged with state
                // login_wechat so the response can be matched to this request.
                SendAuth.Req req = new SendAuth.Req();
                req.openId = "YOUR_WECHAT_APP_ID";
                req.scope = "snsapi_userinfo";
                req.state = "login_wechat";
                ShareHelper.getInstance(mContext).getWxApi().sendReq(req);
            }
        });
    }

    @Override
    protected void initViews() {
        mNumberView = (ValidatorEditText) findViewById(R.id.et_phone);
        mPasswordView = (ValidatorEditText) findViewById(R.id.et_pwd);
        mFindPasswordView = (TextView) findViewById(R.id.tv_forger_pwd);
        mWeChatLayout = (LinearLayout) findViewById(R.id.weixin_login);

        mFindPasswordView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Looked up before the login_again branch below, whose delayed runnable uses it.
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // A login_again start prefills and selects the number and reads the logout flag; the
        // keyboard for the number field is requested 500 ms later.
        if ("login_again".equals(getIntent().getStringExtra("login"))) {
            String number = getIntent().getStringExtra("number");
            mLogoutType = getIntent().getBooleanExtra("logout", false);
            mNumberView.setText(number);
            mNumberView.selectAll();
            mNumberView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mInputMethodManager.showSoftInput(mNumberView, 0);
                }
            }, 500);
        }
    }

    @Override
    public void onBackPressed() {
        // mTag true gives a normal back with the out_to_top exit animation. Otherwise the activity
        // finishes, and after a login_again start with logout set, the app-wide logout runs too.
        if (mTag) {
            super.onBackPressed();
            overridePendingTransition(R.anim.out_to_top, R.anim.out_from_top);
        } else {
            finish();
            if (mLogoutType) {
                SysApplication.getInstance().logout();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mTag comes from the tag extra; mLogoutType is read only in initViews' login_again
        // branch, and the two decide what back does.
        mTag = getIntent().getBooleanExtra("tag", false);
        setContentView(R.layout.user_login_layout);
        // Any cached session is cleared on every arrival here, before mAppCache is taken and
        // before login can write a new one.
        AppCache.instance().logout();
        mAppCache = AppCache.instance();
        // initViews must run first, because initEvents uses the views it finds.
        initViews();
        initEvents();
        initActionBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // onOptionsItemSelected starts login on item id 1, so the two ids must stay equal.
        MenuItem completeItem = menu.add(0, 1, 1, R.string.complete);
        completeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            login();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both checks run on each resume, so each prompt comes back until its condition is met,
        // and both can show at once.
        checkMemoryCard();
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            openWirelessSet();
        }
    }

    public void openWirelessSet() {
        // Non-cancelable prompt: settings opens wireless settings and only prints any launch
        // exception; cancel just closes it.
        DialogWrapper dialog = new DialogWrapper(mContext);
        dialog
                .title(R.string.prompt)
                .message(mContext.getString(R.string.check_connection))
                .positiveText(R.string.btn_settings).negativeText(android.R.string.cancel)
                .setCancelable(false)
                .callback(new DialogWrapper.ButtonCallback() {
                    @Override
                    public void onPositive() {
                        try {
                            Intent intent = new Intent(
                                    android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNegative() {
                    }
                })
                .show();
    }
}
