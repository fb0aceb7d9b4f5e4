// Stand-in for the Baidu map SDK initializer: the stand-in map needs no native engine or key check,
// so there is nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

/**
 * 百度地图 SDK 初始化替身.
 */
public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
