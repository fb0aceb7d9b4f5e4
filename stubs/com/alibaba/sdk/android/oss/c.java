// Stand-in for the Alibaba OSS Android SDK 1.x service provider (obfuscated name c): hands out the
// one OSS service of the process.
package com.alibaba.sdk.android.oss;

/**
 * Provider of the OSS service.
 */
public class c {
    private static b_2 sService;

    public static synchronized b_2 a() {
        if (sService == null) {
            sService = new b_2();
        }
        return sService;
    }
}
