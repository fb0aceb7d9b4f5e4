// Stand-in for the Tencent QQ open SDK: result callback of a QQ operation.
package com.tencent.tauth;

/**
 * QQ 操作回调.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
