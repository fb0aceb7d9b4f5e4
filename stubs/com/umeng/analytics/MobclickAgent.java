// Stand-in for the Umeng analytics agent: accepts the page and session calls and records nothing.
package com.umeng.analytics;

import android.content.Context;

/**
 * 友盟统计替身: 不记录也不上报任何数据.
 */
public class MobclickAgent {

    public static void openActivityDurationTrack(boolean enable) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }
}
