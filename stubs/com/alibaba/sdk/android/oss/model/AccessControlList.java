// Stand-in for the Alibaba OSS Android SDK 1.x access control values.
package com.alibaba.sdk.android.oss.model;

/**
 * Who may read or write a bucket's objects.
 */
public enum AccessControlList {
    PRIVATE, PUBLIC_READ
}
