// Stand-in for the Umeng analytics configuration: accepts the channel name and sends nothing.
package com.umeng.analytics;

/**
 * 友盟统计配置替身.
 */
public class AnalyticsConfig {

    public static void setChannel(String channel) {
    }
}
