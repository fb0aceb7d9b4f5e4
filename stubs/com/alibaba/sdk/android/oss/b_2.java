// Stand-in for the Alibaba OSS Android SDK 1.x service (obfuscated name b_2, spelled as the app
// imports it): authentication type, clock, token generator and client configuration used by the
// stand-in uploads.
package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.j;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The OSS service: settings shared by all uploads.
 */
public class b_2 {
    private AuthenticationType mAuthenticationType;
    private j mTokenGenerator;
    private com.alibaba.sdk.android.oss.model.a_2 mConfiguration = new com.alibaba.sdk.android.oss.model.a_2();
    private ExecutorService mExecutor;

    b_2() {
    }

    public void a(AuthenticationType type) {
        mAuthenticationType = type;
    }

    /** Server time in epoch seconds. */
    public void a(long epochSec) {
        com.alibaba.sdk.android.oss.a_2.a(epochSec);
    }

    /** Signs each request (the Authorization header). */
    public void a(j tokenGenerator) {
        mTokenGenerator = tokenGenerator;
    }

    /** Timeouts and the number of uploads at once. */
    public synchronized void a(com.alibaba.sdk.android.oss.model.a_2 configuration) {
        mConfiguration = configuration;
        mExecutor = null;
    }

    /** The signer of requests, when they are signed by the app (ORIGIN_AKSK). */
    public j getTokenGenerator() {
        return mAuthenticationType == AuthenticationType.ORIGIN_AKSK ? mTokenGenerator : null;
    }

    public com.alibaba.sdk.android.oss.model.a_2 getConfiguration() {
        return mConfiguration;
    }

    /** Runs background uploads, at most as many at once as the configuration allows. */
    public synchronized ExecutorService getExecutor() {
        if (mExecutor == null) {
            mExecutor = Executors.newFixedThreadPool(Math.max(1, mConfiguration.getMaxConnections()));
        }
        return mExecutor;
    }
}
