// Stand-in for the Umeng update SDK: the update check always finds the installed version to be
// the newest and reports status 1 (no update) through the listener on the main thread.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 友盟自动更新替身: 没有更新服务器, 检查结果总是 "当前已是最新版本".
 */
public class UmengUpdateAgent {
    public static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener sUpdateListener;
    private static UmengDialogButtonListener sDialogListener;

    public static void setDefault() {
        sUpdateListener = null;
        sDialogListener = null;
    }

    public static void setChannel(String channel) {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setDeltaUpdate(boolean delta) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sUpdateListener = listener;
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {
        sDialogListener = listener;
    }

    /** 没有新版本, 所以没有可显示的对话框. */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
    }

    /**
     * Both update() and forceUpdate() run the same local check, so the Wi-Fi-only and auto-popup
     * settings change nothing. With Umeng, update() honours them and forceUpdate() skips the Wi-Fi
     * check.
     */
    public static void update(Context context) {
        forceUpdate(context);
    }

    public static void forceUpdate(Context context) {
        String installed = null;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        final UpdateResponse response = new UpdateResponse(false, installed);
        final UmengUpdateListener listener = sUpdateListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onUpdateReturned(STATUS_NO_UPDATE, response);
                }
            });
        }
    }
}
