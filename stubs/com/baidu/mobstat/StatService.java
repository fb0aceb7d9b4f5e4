// Stand-in for Baidu mobile statistics (mobstat): accepts the calls and records nothing.
package com.baidu.mobstat;

import android.content.Context;

/**
 * 百度统计替身: 不记录也不上报任何数据.
 */
public class StatService {

    public static void setAppChannel(Context context, String channel, boolean saveChannel) {
    }

    public static void setLogSenderDelayed(int seconds) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(Context context, String page) {
    }

    public static void onPageEnd(Context context, String page) {
    }
}
