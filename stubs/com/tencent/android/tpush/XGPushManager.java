// Stand-in for the Tencent XG push SDK: registration always succeeds and hands back this install's
// device token (made once, kept in SharedPreferences); no messages are ever pushed.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * 信鸽推送替身: 本地生成并保存设备 token, 注册结果在主线程回调.
 */
public class XGPushManager {
    private static final String PREFS = "xg_push";

    public static void registerPush(Context context, String account) {
        registerPush(context, account, null);
    }

    public static void registerPush(Context context, String account, final XGIOperateCallback callback) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = sp.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("token", token).apply();
        }
        sp.edit().putString("account", account).apply();
        if (callback != null) {
            final String deviceToken = token;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(deviceToken, 0);
                }
            });
        }
    }

    public static void unregisterPush(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("account").apply();
    }
}
