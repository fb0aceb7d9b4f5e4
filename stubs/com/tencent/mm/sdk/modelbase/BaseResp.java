// Stand-in for the WeChat SDK: base of the responses WeChat sends back.
package com.tencent.mm.sdk.modelbase;

/**
 * 微信返回的结果.
 */
public abstract class BaseResp {
    public int errCode;
    public String transaction;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }
}
