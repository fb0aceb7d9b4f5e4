// Stand-in for the Alibaba OSS Android SDK 1.x bucket (obfuscated name storage.c): a bucket name
// and its access control.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.model.AccessControlList;

/**
 * An OSS bucket.
 */
public class c {
    private final String mName;
    private AccessControlList mAcl;

    public c(String name) {
        mName = name;
    }

    public void a(AccessControlList acl) {
        mAcl = acl;
    }

    public String getName() {
        return mName;
    }

    public AccessControlList getAcl() {
        return mAcl;
    }
}
