/*
 * Keeps at most one app-wide progress dialog in a static field. Showing a new one first dismisses
 * the old one. Exceptions from showing or dismissing are printed and swallowed.
 */
package com.dalvinix.pair.ui.views.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogHelper {

    private static AlertDialog mProgress;

    public static void closeProgress() {
        try {
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showProgress(Context context, CharSequence msg) {
        // The context must be an Activity, otherwise the cast throws. Nothing is shown while that
        // Activity is finishing.
        if (!((Activity)context).isFinishing()) {
            showProgress(context, msg, true);
        }
    }

    public static void showProgress(Context context, CharSequence msg, boolean cancelable) {
        try {
            // Dismisses the previous dialog so the field never loses track of a visible one.
            closeProgress();
            mProgress = new ProgressDialog(context);
            mProgress.setCancelable(cancelable);
            mProgress.setMessage(msg);
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
