/*
 * Receives the WeChat SDK's callbacks for this app. An auth response starts a chain of
 * asynchronous requests: the authorization code is exchanged for an access token, the token is
 * checked or refreshed, the WeChat profile is read, and the result is submitted to the app's
 * third-party login. A share response may report an event share to the app's server. Each step
 * runs inside the previous request's success listener, and most failures in the login chain end in
 * showLoginFailure. The loginType field, set when the auth response arrives, later decides whether
 * the chain logs in (0) or binds WeChat to the current account (1).
 */
package com.dalvinix.pair.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.android.http.RequestManager.RequestListener;
import com.android.http.RequestMap;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.common.UserList;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.MessageDBOperator;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.model.MatchInfo;
import com.dalvinix.pair.model.WXUser;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.request.api.EventRequest;
import com.dalvinix.pair.request.api.UserRequest;
import com.dalvinix.pair.tool.LocationHelper;
import com.dalvinix.pair.tool.ShareHelper;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.activity.MainActivity;
import com.dalvinix.pair.ui.activity.PerfectActivity;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;

import de.greenrobot.event.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Zero means login and one means binding, derived in onResp from the auth state. It is read by
     * handleUserInfo, submitWeChatLogin and handleLoginResult, and stays at its default of 0 until
     * an auth response sets it.
     */
    private int loginType;
    /**
     * Set in onDestroy so that the share callback can skip showing a dialog on an activity that is
     * already destroyed.
     */
    private boolean destroyed;
    private ImageView maskView;

    /**
     * Common exit for failed login steps: shows a fixed retry message as a toast, then closes
     * through the overridden finish.
     */
    private void showLoginFailure() {
        ToastUtils.showToast("微信登录失败,请重试或者改用其他方式登录");
        this.finish();
    }

    /**
     * Every close, including those from listeners and showLoginFailure, plays the stay / alpha_out
     * transition instead of the default one.
     */
    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.stay, R.anim.alpha_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_activity);
        maskView = (ImageView) findViewById(R.id.mask);

        // handleIntent hands the SDK intent to onReq or onResp on this handler. Any exception
        // thrown while handling it is treated as a login failure and closes the activity.
        try {
            ShareHelper.getInstance(WXEntryActivity.this).getWxApi().handleIntent(this.getIntent(), this);

            Logger.i("onResp " + getIntent().getDataString() + "   " + getIntent().getExtras());
        } catch (Exception e) {
            showLoginFailure();
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest SDK intent, which is then dispatched
        // exactly as in onCreate.
        setIntent(intent);

        try {
            ShareHelper.getInstance(WXEntryActivity.this).getWxApi().handleIntent(intent, this);

        } catch (Exception e) {
            showLoginFailure();
            e.printStackTrace();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not processed here; the activity simply closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {

        // result holds the toast text for the non-login auth path and for the share path that does
        // not report an event. Error codes other than OK, user cancel and auth denied keep the
        // default text.
        String result = "发送返回";

        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = "发送成功";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "发送取消";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "发送被拒绝";
                break;
            default:
                break;
        }

        // Auth responses only continue when the state is one of the two strings this app sent. Any
        // other state, or a null state, shows result and closes.
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp sendResp = (SendAuth.Resp) resp;

            Logger.i("onResp " + sendResp.state + "  " + sendResp);

            try {

                if (sendResp.state != null
                        && (sendResp.state.equals("login_wechat") || sendResp.state.equals("bind_wechat"))) {
                    requestAccessToken(sendResp);

                    // The token request is started before loginType is assigned; loginType is read
                    // only inside that request's later listeners.
                    loginType = sendResp.state.equals("login_wechat") ? 0 : 1;

                } else {
                    ToastUtils.showToast(result);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resp instanceof SendMessageToWX.Resp) {
            SendMessageToWX.Resp sendResp = (SendMessageToWX.Resp) resp;


            // A successful share whose transaction is, for example, "event-12-34" splits into
            // three parts, and shareEvent receives "12" and "34". A failed share, or a transaction
            // that does not start with "event", shows result and closes.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK && sendResp.transaction.startsWith("event")) {
                String transaction = sendResp.transaction;
                String[] taArray = transaction.split("-");

                if (taArray.length == 3) {
                    EventRequest.getInstance().shareEvent(taArray[1], taArray[2], new RequestListener() {

                        @Override
                        public void onError(String message, String url, int requestCode) {
                            finish();

                        }

                        @Override
                        public void onSuccess(Object object, String resultJson, int requestCode, Class responseClass) {
                            handleEventResult((JSONData) object, resultJson, requestCode, responseClass);

                        }

                        @Override
                        public void onRequest() {

                        }

                        private void handleEventResult(JSONData jsonData, String resultJson, int requestCode,
                                                       Class responseClass) {
                            // Closes without a dialog if the activity was destroyed in the
                            // meantime or if the server returned a non-zero code. Otherwise the
                            // server's message is shown, and pressing OK closes the activity.
                            if (destroyed || jsonData.getCode() != 0) {
                                finish();
                                return;
                            }

                            new DialogWrapper(WXEntryActivity.this)
                                    .title(R.string.prompt)
                                    .message(jsonData.getMessage())
                                    .positiveText(android.R.string.ok)
                                    .callback(new DialogWrapper.ButtonCallback() {
                                        @Override
                                        public void onPositive() {
                                            super.onPositive();
                                            finish();
                                        }
                                    })
                                    .show();
                        }
                    });
                }


            } else {
                ToastUtils.showToast(result);
                finish();
            }
        }
    }

    /**
     * First step of the chain: exchanges the authorization code from the auth response for an
     * access token and a refresh token, then branches on the errcode that comes back.
     */
    private void requestAccessToken(SendAuth.Resp sendResp) {

        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?" + "appid=" + "YOUR_WECHAT_APP_ID"
                + "&secret=" + "YOUR_WECHAT_APP_SECRET" + "&code=" + sendResp.code + "&grant_type="
                + "authorization_code";

        UserRequest.getInstance().fetchWxUser(url, new RequestListener() {

            @Override
            public void onSuccess(Object object, final String resultJson, final int requestCode, Class responseClass) {
                handleAccessToken((WXUser) object, resultJson, requestCode, responseClass);

            }

            private void handleAccessToken(WXUser wxUser, String resultJson, int requestCode, Class responseClass) {
                Logger.i(" onSuccess  " + wxUser.getErrcode());

                // Errcode 0 goes on to check the token, and 42002 fails outright. 42001, or any
                // other non-zero code, falls back to a refresh using the returned refresh token.
                switch (wxUser.getErrcode()) {
                    case 0: {
                        checkAccessToken(wxUser);
                        break;
                    }
                    case 42001: {
                        refreshAccessToken(wxUser);
                        break;
                    }
                    case 42002: {
                        showLoginFailure();
                        break;
                    }
                    default:
                        refreshAccessToken(wxUser);

                }
            }

            @Override
            public void onError(String message, String url, int requestCode) {
                // A transport error while fetching the token ends the whole chain.
                Logger.i(message + " url : " + url);
                showLoginFailure();
            }

            @Override
            public void onRequest() {

            }

        });
    }

    /**
     * Final local setup after a successful login, whether it came from the cached user or from the
     * server. It stores the user's pair as match info or clears it, starts location when the city
     * code is not ready, creates both DB singletons, persists the user and clears temporary
     * activities.
     */
    private void completeLogin(final User user) {
        if (user.getPair() != null) {
            // initPair is given the logged-in user's own uid before the pair is wrapped in a
            // MatchInfo.
            user.getPair().initPair(user.getUid());
            MatchInfo matchInfo = new MatchInfo(user.getPair());
            AppCache.instance().setMatchInfo(matchInfo);

        } else {
            AppCache.instance().setMatchInfo(null);
        }

        if (!LocationHelper.getInstance().isCityCodeReady()) {
            LocationHelper.getInstance().startLocation();
        }


        // These getInstance calls are made only for their side effect of creating both operators
        // before putUser runs.
        ObjectDBOperator.getInstance();
        MessageDBOperator.getInstance();
        ObjectDBOperator.getInstance().putUser(user);
        SysApplication.getInstance().clearTempActivity();
    }

    /**
     * Requests a new token pair using the refresh token. The response is passed straight to
     * checkAccessToken whatever errcode it carries, so a failed refresh is only caught by the
     * check.
     */
    private void refreshAccessToken(final WXUser wxUser) {

        String url = "https://api.weixin.qq.com/sns/oauth2/refresh_token?" + "appid=" + "YOUR_WECHAT_APP_ID"
                + "&grant_type=" + "refresh_token" + "&refresh_token=" + wxUser.getRefresh_token();

        UserRequest.getInstance().fetchWxUser(url, new RequestListener() {

            @Override
            public void onSuccess(Object object, String resultJson, int requestCode, Class responseClass) {

                handleRefreshedToken((WXUser) object, resultJson, requestCode, responseClass);

            }

            private void handleRefreshedToken(WXUser wxUser, String resultJson, int requestCode, Class responseClass) {
                Logger.i("onSuccess  " + wxUser.getErrcode());

                checkAccessToken(wxUser);

            }

            @Override
            public void onError(String message, String url, int requestCode) {
                Logger.i(message);
                showLoginFailure();
            }

            @Override
            public void onRequest() {

            }

        });

    }

    /**
     * Validates the access token and openid pair. Only errcode 0 from the check lets the chain
     * move on to the user-info request.
     */
    private void checkAccessToken(final WXUser wxUser) {
        String url = "https://api.weixin.qq.com/sns/auth?" + "access_token=" + wxUser.getAccess_token() + "&openid="
                + wxUser.getOpenid();

        UserRequest.getInstance().fetchWxUser(url, new RequestListener() {

            @Override
            public void onSuccess(Object object, String resultJson, int requestCode, Class responseClass) {

                handleAccessCheck((WXUser) object, resultJson, requestCode, responseClass);

            }

            // continues with the checked token, not with the check's response
            private void handleAccessCheck(WXUser result, String resultJson, int requestCode, Class responseClass) {
                if (result == null || result.getErrcode() != 0) {
                    showLoginFailure();
                    return;
                }
                fetchWeChatUserInfo(wxUser);
            }

            @Override
            public void onError(String message, String url, int requestCode) {
                Logger.i(message);
                showLoginFailure();

            }

            @Override
            public void onRequest() {

            }

        });

    }

    /**
     * Fetches the WeChat profile using the checked token. The profile is then combined with the
     * token fields before anything is submitted.
     */
    private void fetchWeChatUserInfo(final WXUser wxUser) {
        String url = "https://api.weixin.qq.com/sns/userinfo?" + "access_token=" + wxUser.getAccess_token()
                + "&openid=" + wxUser.getOpenid();


        UserRequest.getInstance().fetchWxUserInfo(url, new RequestListener() {

            @Override
            public void onSuccess(Object object, String resultJson, int requestCode, Class responseClass) {

                handleUserInfo((WXUser) object, resultJson, requestCode, responseClass);

            }

            private void handleUserInfo(WXUser userInfo, String resultJson, int requestCode, Class responseClass) {


                // Binding always submits to the server. Login first tries the cached current user:
                // if that user has an avatar and a name, login completes locally with no server
                // call. Otherwise the profile is submitted the same way as for binding.
                if (userInfo.getErrcode() == 0) {
                    if (loginType == 1) {
                        // Copies the token and its lifetime from the checked token object onto the
                        // profile, because submitWeChatLogin reads them from the object it is
                        // given.
                        userInfo.setAccess_token(wxUser.getAccess_token());
                        userInfo.setExpires_in(wxUser.getExpires_in());

                        submitWeChatLogin(userInfo);

                    } else if (loginType == 0) {
                        User user = AppCache.instance().getCurUser();
                        if (user != null && !ToolUtils.isEmpty(user.getAvatar()) && !ToolUtils.isEmpty(user.getName())) {
                            AppCache.instance().login(user.getPassword(), user);

                            // MainActivity is started before completeLogin, and the fade-in
                            // transition is applied after both.
                            SysApplication.startActivity(WXEntryActivity.this, MainActivity.class, true);
                            completeLogin(user);
                            WXEntryActivity.this.overridePendingTransition(R.anim.alpha_in, R.anim.stay);
                        } else {
                            userInfo.setAccess_token(wxUser.getAccess_token());
                            userInfo.setExpires_in(wxUser.getExpires_in());
                            submitWeChatLogin(userInfo);
                        }
                    }
                } else {
                    showLoginFailure();
                }

                Logger.i("onSuccess  " + userInfo.getNickname() + "  " + userInfo.getErrcode());

            }

            @Override
            public void onError(String message, String url, int requestCode) {
                Logger.i(message);
                showLoginFailure();
            }

            @Override
            public void onRequest() {

            }

        });

    }

    /**
     * Sends the token, openid, expiry, unionid and nickname, tagged with thirdparty "weChat", to
     * the app's third-party login. handleLoginResult then completes the bind or login according to
     * loginType.
     */
    public void submitWeChatLogin(final WXUser wxUser) {
        RequestMap params = new RequestMap();
        params.put("accesstoken", wxUser.getAccess_token());
        params.put("openid", wxUser.getOpenid());
        // expires_in is sent as its decimal string, for example 7200 becomes "7200".
        params.put("expires", String.valueOf(wxUser.getExpires_in()));
        params.put("unionid", wxUser.getUnionid());
        params.put("openname", wxUser.getNickname());
        params.put("thirdparty", "weChat");
        if (loginType == 1) {

            try {
                // For binding, mid carries the current user's uid and identifies the account that
                // WeChat is being bound to.
                params.put("mid", AppCache.instance().getCurUser().getUid());
            } catch (Exception e) {
                // no current user: request goes out without "mid"
            }

        }
        UserRequest.getInstance().thirdLogin(params, new RequestListener() {

            @Override
            public void onSuccess(Object object, String resultJson, int requestCode, Class responseClass) {

                handleLoginResult((UserList) object, resultJson, requestCode, responseClass);

            }

            @Override
            public void onError(String message, String url, int requestCode) {
                Logger.i(message);
                showLoginFailure();
            }

            @Override
            public void onRequest() {

            }

            private void handleLoginResult(UserList result, String resultJson, int requestCode, Class responseClass) {

                // Code 0 takes the first user in the returned list. Code 12009 shows the server's
                // own message and closes. Any other code is treated as a login failure.
                if (result.getCode() == 0) {

                    User user = result.first();

                    if (loginType == 1) {//绑定

                        ToastUtils.showToast("账号绑定成功!");
                        // Marks WeChat as bound on the returned user before saving it as the
                        // current user. It then posts the bind action on the default EventBus and
                        // closes.
                        if (user.getThirdparty() != null)
                            user.getThirdparty().setWeChat("weChat");
                        AppCache.instance().saveCurUser(user);

                        EventBus.getDefault().post(
                                new MessageEvent("android.intent.action.ALREADY_BIND_WECHAT_ACTION"));
                        finish();

                    } else if (loginType == 0) {//登录
                        // The returned user becomes the logged-in user before the next screen is
                        // chosen.
                        AppCache.instance().login(user.getPassword(), user);

                        // A logging-in user who is missing an avatar, a birthday or a name is sent
                        // to PerfectActivity, with the WeChat profile passed as the "thirdLogin"
                        // parcel. Other users go straight to MainActivity. completeLogin runs in
                        // both cases.
                        if (ToolUtils.isEmpty(user.getAvatar()) || ToolUtils.isEmpty(user.getBirthday())
                                || ToolUtils.isEmpty(user.getName())) {
                            Bundle data = new Bundle();
                            data.putParcelable("thirdLogin", wxUser);
                            SysApplication.startActivity(WXEntryActivity.this, PerfectActivity.class, true, data, null);
                            WXEntryActivity.this.overridePendingTransition(R.anim.alpha_in, R.anim.stay);
                        } else {
                            SysApplication.startActivity(WXEntryActivity.this, MainActivity.class, true);
                            WXEntryActivity.this.overridePendingTransition(R.anim.alpha_in, R.anim.stay);
                        }
                        completeLogin(user);
                    }
                } else if (result.getCode() == 12009) {
                    ToastUtils.showToast(result.getMessage());
                    finish();
                } else {
                    showLoginFailure();
                }
            }

        });

    }

}
