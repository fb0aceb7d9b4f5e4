// Stand-in for the WeChat SDK: a web page to share.
package com.tencent.mm.sdk.modelmsg;

/**
 * 网页类型的媒体对象.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
