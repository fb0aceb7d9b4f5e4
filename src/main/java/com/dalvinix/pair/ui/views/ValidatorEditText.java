/*
 * An EditText that checks its content against one of three rules, chosen by a styled attribute:
 * phone number, password or verification code. testValidity shows a toast for the first rule that
 * fails, plays a shake animation, and returns whether the content passed. Each call shows at most
 * one message.
 */
package com.dalvinix.pair.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.dalvinix.pair.R;
import com.dalvinix.pair.util.PhoneUtils;
import com.dalvinix.pair.util.ToastUtils;

public class ValidatorEditText extends EditText{

    /**
     * Values of the styled attribute read at index 0; PHONE is the default when the attribute is
     * absent.
     */
    private static final int PASSWORD = 1;
    private static final int PHONE = 2;
    private static final int VERIFY_CODE = 3;
    private Context mContext;
    private int mInputType;

    public ValidatorEditText(Context context) {
        // A null AttributeSet leaves the type at its default, PHONE.
        this(context, null);
    }

    public ValidatorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ValidatorEditText);
        mInputType = typedArray.getInt(0, PHONE);
        typedArray.recycle();
    }

    /**
     * The duration set here replaces any duration the animation resource defines.
     */
    private void anim() {
        Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
        shake.setDuration(500);
        startAnimation(shake);
    }

    public boolean testValidity() {
        String content = getText().toString();
        boolean isValid = true;
        switch (mInputType) {
            case PHONE:
                // An empty phone is reported alone, before the format check.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast(mContext, mContext.getString(R.string.hint_phone_input));
                    isValid = false;
                } else if (!PhoneUtils.isPhoneValid(content)) {
                    ToastUtils.showToast(mContext, mContext.getString(R.string.hint_phone_error));
                    isValid = false;
                }
                break;

            case PASSWORD:
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast(mContext, mContext.getString(R.string.hint_pwd));
                    isValid = false;
                } else if (content.length() < 6) {
                    ToastUtils.showToast(mContext, mContext.getString(R.string.hint_pwd_short));
                    isValid = false;
                } else if (content.length() > 20) {
                    ToastUtils.showToast(mContext, mContext.getString(R.string.hint_pwd_long));
                    isValid = false;
                }
                break;

            // The code is checked only for presence, not for length or format.
            case VERIFY_CODE:
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast(mContext, mContext.getString(R.string.hint_code_error));
                    isValid = false;
                }
                break;
        }

        // A type that matches no case skips every check and counts as valid.
        if (!isValid) {
            anim();
        }
        return isValid;
    }

}
