/*
 * Lets the current user switch three privacy options, sending each change to the server as a
 * single field through UserRequest.updateUserSetting. initViews sets the layout and finds the
 * switches; initEvents then reads the cached UserSetting from AppCache, sets each switch from it
 * and attaches the listeners. Each toggle calls submitSettings with a field name and a 0/1 value.
 * On success the change is written into mUserSetting and back into the cached user; on a request
 * error the switch is reset from mUserSetting.
 */
package com.dalvinix.pair.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.UserSetting;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.request.api.UserRequest;
import com.dalvinix.pair.ui.views.widget.switchbutton.SwitchButton;

public class PrivacySettingActivity extends BaseActivity {

    /** 隐私设置 */
    private SwitchButton mPrivacySwitch;
    /**
     * Its checked state is the inverse of explodeOn, both when it is set up and when it is
     * submitted.
     */
    private SwitchButton mExplodeSwitch;
    /** 不接收陌生人 */
    private SwitchButton mStrangerSwitch;

    /**
     * Local copy of the current user's setting, taken from AppCache and updated after each change
     * the server accepts.
     */
    private UserSetting mUserSetting;

    /**
     * Sets the switch for this field back from mUserSetting; the explode switch uses the negated
     * value as in initEvents.
     */
    private void resetSwitch(String params) {
        if (params.equals("explodeOn")) {
            mExplodeSwitch
                    .setChecked(!mUserSetting.isExplodeOn());
        } else if (params.equals("privacyOn")) {
            mPrivacySwitch
                    .setChecked(mUserSetting.isPrivacyOn());
        } else if (params.equals("strangerOff")) {
            mStrangerSwitch.setChecked(mUserSetting
                    .isStrangerOff());
        }
    }

    /**
     * 提交设置
     * 
     * @param params
     *            设置项
     * @param value
     *            设置值
     */
    private void submitSettings(final String params, final int value) {
        // Each request carries exactly one field, e.g. a checked privacy switch sends "privacyOn"
        // with "1".
        RequestMap rps = new RequestMap();
        rps.put(params, String.valueOf(value));
        UserRequest.getInstance().updateUserSetting(rps,
                new RequestManager.RequestListener<JSONData>() {

                    @Override
                    public void onRequest() {

                    }

                    @Override
                    public void onError(String errorMsg, String errorDetail,
                            int errorStatus) {
                        Logger.logError("errorMsg " + errorMsg);

                        // On failure mUserSetting has not changed, so the switch is set back from it.
                        resetSwitch(params);
                    }

                    @Override
                    public void onSuccess(JSONData response, String response1,
                            int statusCode,
                            @SuppressWarnings("rawtypes") Class responseClass) {
                        if (response.getCode() == 0) {
                            // Reloads the setting from AppCache if the field is not set yet.
                            if (mUserSetting == null) {
                                mUserSetting = AppCache.instance().getCurUser()
                                        .getSetting();
                            }
                            if (params.equals("explodeOn")) {
                                // Any non-zero value counts as true, which matches the 0/1 the
                                // listeners send.
                                mUserSetting.setExplodeOn(value == 0 ? false
                                        : true);
                            } else if (params.equals("privacyOn")) {
                                mUserSetting.setPrivacyOn(value == 0 ? false
                                        : true);
                            } else if (params.equals("strangerOff")) {
                                mUserSetting.setStrangerOff(value == 0 ? false
                                        : true);
                            }
                            // Writes the object back onto the cached user, so code that reads
                            // AppCache sees the new value.
                            AppCache.instance().getCurUser()
                                    .setSetting(mUserSetting);
                        } else {
                            // When the server rejects the change, its message is shown,
                            // mUserSetting stays as it is and the switch is set back from it.
                            ToastUtils
                                    .showToast(mContext, response.getMessage());
                            resetSwitch(params);
                        }
                    }
                });
    }

    @Override
    protected void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setTitle("隐私设置");
    }

    @Override
    protected void initEvents() {
        // Requires AppCache to hold a current user with a setting object, because the switches are
        // set from it straight away.
        mUserSetting = AppCache.instance().getCurUser().getSetting();

        mPrivacySwitch.setChecked(mUserSetting.isPrivacyOn());
        mPrivacySwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        submitSettings("privacyOn", isChecked ? 1 : 0);
                    }
                });

        // Checked means explodeOn is false.
        mExplodeSwitch.setChecked(!mUserSetting.isExplodeOn());
        mExplodeSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // Inverted mapping: a checked switch sends explodeOn = 0 and an unchecked
                        // one sends 1.
                        submitSettings("explodeOn", isChecked ? 0 : 1);
                    }
                });

        mStrangerSwitch.setChecked(mUserSetting.isStrangerOff());
        mStrangerSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        submitSettings("strangerOff", isChecked ? 1 : 0);
                    }
                });
    }

    @Override
    protected void initViews() {
        // The layout is set here and not in onCreate, so initViews must run before any other
        // findViewById call.
        setContentView(R.layout.privacy_seeting_layout);
        mPrivacySwitch = (SwitchButton) findViewById(R.id.privacy_switch);
        mExplodeSwitch = (SwitchButton) findViewById(R.id.explode_switch);
        mStrangerSwitch = (SwitchButton) findViewById(R.id.stranger_switch);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initActionBar();
        initEvents();
    }
}
