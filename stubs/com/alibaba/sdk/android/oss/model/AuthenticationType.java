// Stand-in for the Alibaba OSS Android SDK 1.x authentication types.
package com.alibaba.sdk.android.oss.model;

/**
 * How requests are signed: ORIGIN_AKSK = by the app's token generator from an AccessKey pair.
 */
public enum AuthenticationType {
    ORIGIN_AKSK
}
