// Stand-in for the Alibaba OSS Android SDK 1.x client configuration (obfuscated name model.a_2,
// spelled as the app writes it): connect timeout, socket timeout, connections at once.
package com.alibaba.sdk.android.oss.model;

/**
 * Client configuration.
 */
public class a_2 {
    private int mConnectTimeout = 30 * 1000;
    private int mSocketTimeout = 30 * 1000;
    private int mMaxConnections = 5;

    /** Connect timeout, ms. */
    public void a(int connectTimeout) {
        mConnectTimeout = connectTimeout;
    }

    /** Socket (read) timeout, ms. */
    public void b(int socketTimeout) {
        mSocketTimeout = socketTimeout;
    }

    /** Uploads at once. */
    public void c(int maxConnections) {
        mMaxConnections = maxConnections;
    }

    public int getConnectTimeout() {
        return mConnectTimeout;
    }

    public int getSocketTimeout() {
        return mSocketTimeout;
    }

    public int getMaxConnections() {
        return mMaxConnections;
    }
}
