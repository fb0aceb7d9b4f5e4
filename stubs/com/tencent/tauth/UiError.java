// Stand-in for the Tencent QQ open SDK: an error reported to IUiListener.
package com.tencent.tauth;

/**
 * QQ 操作错误.
 */
public class UiError {
    public int errorCode;
    public String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
