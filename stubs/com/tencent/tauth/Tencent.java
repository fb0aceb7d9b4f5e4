// Stand-in for the Tencent QQ open SDK: behaves as on a phone without QQ installed, so sharing to
// QQ Zone reports an error through the listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * QQ 开放平台入口; 本机没有安装 QQ.
 */
public class Tencent {

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-1, "未安装QQ"));
        }
    }
}
