// Stand-in for the Alibaba OSS Android SDK 1.x save callback (obfuscated name a.h): progress and
// outcome of a background upload, called on the upload's thread.
package com.alibaba.sdk.android.oss.a;

import com.alibaba.sdk.android.oss.model.OSSException;

/**
 * Listener of one background upload.
 */
public interface h {
    void onSuccess(String objectKey);

    void onProgress(String objectKey, int byteCount, int totalSize);

    void onFailure(String objectKey, OSSException e);
}
