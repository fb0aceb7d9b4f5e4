// Stand-in for the Alibaba OSS Android SDK 1.x exception: an upload that the server refused
// (OSS_EXCEPTION, with the server's answer) or that failed on the device (LOCAL_EXCEPTION, with the cause).
package com.alibaba.sdk.android.oss.model;

/**
 * A failed OSS request.
 */
public class OSSException extends Exception {

    public enum ExceptionType {
        OSS_EXCEPTION, LOCAL_EXCEPTION
    }

    private final String mBucketName;
    private final ExceptionType mExceptionType;
    private final d mOssRespInfo;
    private final Exception mException;

    public OSSException(String bucketName, String objectKey, d ossRespInfo) {
        super("OSS refused " + bucketName + "/" + objectKey + ": HTTP " + ossRespInfo.a() + " " + ossRespInfo.b());
        mBucketName = bucketName;
        mExceptionType = ExceptionType.OSS_EXCEPTION;
        mOssRespInfo = ossRespInfo;
        mException = null;
    }

    public OSSException(String bucketName, String objectKey, Exception cause) {
        super("Upload of " + bucketName + "/" + objectKey + " failed: " + cause, cause);
        mBucketName = bucketName;
        mExceptionType = ExceptionType.LOCAL_EXCEPTION;
        mOssRespInfo = null;
        mException = cause;
    }

    public ExceptionType getExceptionType() {
        return mExceptionType;
    }

    public d getOssRespInfo() {
        return mOssRespInfo;
    }

    public Exception getException() {
        return mException;
    }

    public String getBucketName() {
        return mBucketName;
    }
}
