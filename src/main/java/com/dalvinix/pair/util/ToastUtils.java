/*
 * Shows short toasts through a single static slot: each call cancels the toast still held there,
 * then creates and shows a new one from the application instance, so rapid calls replace each
 * other instead of queueing. Context parameters are accepted but not used, and show and
 * showMessage forward to showToast.
 */
package com.dalvinix.pair.util;

import android.content.Context;
import android.widget.Toast;

import com.dalvinix.pair.SysApplication;

public class ToastUtils {
	/**
	 * The most recent toast, kept only so the next call can cancel it.
	 */
	private static Toast currentToast;

	private static void cancelCurrentToast() {
		if (null != currentToast){
			currentToast.cancel();
		}
	}

	public static void showToast(Context context, int resId) {
		cancelCurrentToast();
		currentToast = Toast.makeText(SysApplication.getInstance(), resId, Toast.LENGTH_SHORT);
		currentToast.show();
	}

	public static void showToast(Context context, CharSequence msg) {
		cancelCurrentToast();
		currentToast = Toast.makeText(SysApplication.getInstance(), msg, Toast.LENGTH_SHORT);
		currentToast.show();
	}

	public static void showToast(CharSequence text) {
		cancelCurrentToast();
		currentToast = Toast.makeText(SysApplication.getInstance(), text, Toast.LENGTH_SHORT);
		currentToast.show();
	}

	/** 同 showToast **/
	public static void show(Context context, CharSequence msg) {
		showToast(context, msg);
	}

	public static void show(CharSequence msg) {
		showToast(msg);
	}

	public static void showMessage(CharSequence msg) {
		showToast(msg);
	}
}
