// Stand-in for the AMap location error: code 0 means the fix is good.
package com.amap.api.location.core;

/**
 * 定位错误信息.
 */
public class AMapLocException extends Exception {
    private final int mErrorCode;

    public AMapLocException(int errorCode, String errorMessage) {
        super(errorMessage);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
