// Stand-in for the Alibaba OSS Android SDK 1.x global settings (obfuscated name a_2, spelled as the
// app imports it): application context, default host, default ACL and the server clock. The
// stand-in client puts files on this machine's API stand-in instead of the OSS host.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AccessControlList;

/**
 * Global OSS settings.
 */
public class a_2 {
    private static AccessControlList sDefaultAcl;
    /** Server time minus device time, in ms (0 until a server time is given). */
    static volatile long sTimeOffsetMs;

    /** Application context (the stand-in needs none). */
    public static void a(Context context) {
    }

    /** Default OSS host: the stand-in uploads to {@link #endpoint()} instead. */
    public static void a(String hostId) {
    }

    /** Default access control of objects whose bucket sets none. */
    public static void a(AccessControlList acl) {
        sDefaultAcl = acl;
    }

    public static AccessControlList defaultAcl() {
        return sDefaultAcl;
    }

    /** Server time in epoch seconds, used for the Date of signed requests. */
    public static void a(long epochSec) {
        sTimeOffsetMs = epochSec > 0 ? epochSec * 1000L - System.currentTimeMillis() : 0;
    }

    /** Current time by the server clock, in ms. */
    public static long now() {
        return System.currentTimeMillis() + sTimeOffsetMs;
    }

    /**
     * Where files go: {@code <base>oss/} on the API server's stand-in, the base being the same
     * setting (system property pair.api.url) that points the app's API at it.
     */
    public static String endpoint() {
        String base = System.getProperty("pair.api.url", "http://api.service.example/");
        return base.endsWith("/") ? base + "oss/" : base + "/oss/";
    }
}
