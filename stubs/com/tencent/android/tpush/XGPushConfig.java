// Stand-in for the Tencent XG push SDK: configuration switches.
package com.tencent.android.tpush;

import android.content.Context;

/**
 * 信鸽配置替身.
 */
public class XGPushConfig {

    public static void enableDebug(Context context, boolean debug) {
    }
}
