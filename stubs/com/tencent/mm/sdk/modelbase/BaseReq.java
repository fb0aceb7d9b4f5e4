// Stand-in for the WeChat SDK: base of the requests sent to WeChat.
package com.tencent.mm.sdk.modelbase;

/**
 * 发往微信的请求.
 */
public abstract class BaseReq {
    public String transaction;
    public String openId;
}
