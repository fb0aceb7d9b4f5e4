// Stand-in for the Tencent XG push SDK: result callback of register/unregister.
package com.tencent.android.tpush;

/**
 * 信鸽操作回调; 注册成功时 data 为设备 token.
 */
public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
