/*
 * Static pair that opens and closes DialogHelper's progress dialog with a fixed waiting message;
 * each show is meant to be matched by a dismiss.
 */
package com.dalvinix.pair.ui.dialog;

import android.content.Context;

import com.dalvinix.pair.ui.views.dialog.DialogHelper;

/**
 * 网络请求时的等待对话框: 同一时间只显示一个, 由 DialogHelper 的进度框承担.
 */
public class WaitingDialog {

    public static void showWaitingDialog(Context context) {
        DialogHelper.showProgress(context, "请稍候...");
    }

    public static void dismissWaitingDialog() {
        DialogHelper.closeProgress();
    }
}
