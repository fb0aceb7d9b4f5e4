// Stand-in for the Tencent XG push SDK: the push service; it holds no connection and receives nothing.
package com.tencent.android.tpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 信鸽推送服务替身.
 */
public class XGPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
