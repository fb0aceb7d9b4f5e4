/*
 * Sends share requests to WeChat chat, WeChat Timeline or QQ Zone, or opens an in-app channel
 * picker, depending on the module set in ShareParams. The single instance creates the WeChat API
 * and the Tencent instance once; each getInstance call swaps in the caller's context, which share
 * then uses for toasts, for the QQ Activity and for starting the picker. Callers build ShareParams
 * with chained setters and pass it to share.
 */
package com.dalvinix.pair.tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.ui.activity.ChooseChannelActivity;
import com.dalvinix.pair.ui.activity.ShareActivity;
import com.dalvinix.pair.util.ImageLoaderUtils;
import com.dalvinix.pair.util.ToastUtils;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class ShareHelper {
    private static ShareHelper instance;
    private Context context;
    public Tencent tencent;
    private IWXAPI wxApi;
    private String appId = "YOUR_WECHAT_APP_ID";

    /**
     * Setters return the same object for chaining and share reads the fields directly, so unset
     * ones stay null. WeChat uses title, summary, targetUrl and thumbnail; QQ uses title, summary,
     * targetUrl and imageUrl; POTLUCK uses only sourceId and source.
     */
    public static class ShareParams {
        private String title, summary, targetUrl, imageUrl, sourceId,source;
        private ShareActivity.Module module;
        private Bitmap thumbnail;

        public ShareParams setThumbnail(Bitmap thumbnail) {
            this.thumbnail = thumbnail;
            return this;
        }

        public ShareParams setModule(ShareActivity.Module module) {
            this.module = module;
            return this;
        }

        public ShareParams setTitle(String title) {
            this.title = title;
            return this;
        }

        public ShareParams setSummary(String summary) {
            this.summary = summary;
            return this;
        }

        public ShareParams setTargetUrl(String targetUrl) {
            this.targetUrl = targetUrl;
            return this;
        }

        public ShareParams setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public ShareParams setSourceId(String sourceId) {
            this.sourceId = sourceId;
            return this;
        }

        public ShareParams setSource(String source) {
            this.source = source;
            return this;
        }
    }

    /**
     * Registers appId with WeChat and creates the Tencent instance with the same appId; both stay
     * bound to this first context even when getInstance later replaces the stored one.
     */
    private ShareHelper(Context context) {
        this.context = context;
        wxApi = WXAPIFactory.createWXAPI(this.context, appId);
        wxApi.registerApp(appId);
        tencent = Tencent.createInstance(appId, context);
    }

    /**
     * The latest caller's context is kept and used for sharing. QQ sharing needs it to be an
     * Activity, and toasts are shown through it.
     */
    public static ShareHelper getInstance(Context context) {
        if (null == instance)
            instance = new ShareHelper(context);
        else
            instance.context = context;
        return instance;
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }

    /**
     * Chooses the target by params.module; any other module, null included, does nothing.
     */
    public void share(ShareParams params) {
        if (params.module == ShareActivity.Module.WECHAT
                || params.module == ShareActivity.Module.TIMELINE) {
            if (wxApi.isWXAppInstalled()) {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = params.targetUrl;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = params.title;
                msg.description = params.summary;
                // A missing thumbnail is turned into an exception so it takes the same fallback as
                // a failed compressToJpeg call with 60.
                try {
                    if (params.thumbnail == null) {
                        throw new FileNotFoundException("FileNotFoundException");
                    }
                    msg.thumbData = ImageLoaderUtils.compressToJpeg(
                            params.thumbnail, 60);
                } catch (Exception e) {
                    // Fallback: the launcher share icon is decoded, compressed with 70 into
                    // thumbData and then recycled, since only the bytes are sent; params.thumbnail
                    // now refers to that recycled bitmap, while the caller's original bitmap is
                    // left alone.
                    params.thumbnail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_share);
                    msg.thumbData = ImageLoaderUtils.compressToJpeg(
                            params.thumbnail, 70);

                    e.printStackTrace();
                    if (params.thumbnail!=null&&!params.thumbnail.isRecycled()) {
                        params.thumbnail.recycle();
                    }
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // A millisecond timestamp serves as the transaction string of this request.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                if (params.module == ShareActivity.Module.WECHAT) {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                } else {
                    // Timeline sharing needs the installed WeChat to report an API level of at
                    // least 0x21020001. Below that the user is told and no request is sent.
                    int wxSdkVersion = wxApi.getWXAppSupportAPI();
                    if (wxSdkVersion < 0x21020001) {
                        ToastUtils.showToast(context, "版本过低,不支持分享到朋友圈。微信4.2以上支持");
                        return;
                    } else {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    }
                }
                // sendReq returning false means WeChat did not take the request; the user gets a
                // toast and nothing else happens.
                boolean sendResult = wxApi.sendReq(req);
                if (!sendResult) {
                    ToastUtils.showToast("发送失败");
                }
            } else {
                // Without WeChat only a toast is shown; there is no fallback to another target.
                ToastUtils.showToast(context, "未安装微信,请安装后再分享");
            }
        } else if (params.module == ShareActivity.Module.QQ) {
            // Fills the bundle passed to shareToQzone; imageUrl is sent as a one-element list
            // holding params.imageUrl.
            final Bundle bundle = new Bundle();
            bundle.putInt("req_type", 1);
            bundle.putString("title", params.title);
            bundle.putString("summary", params.summary);
            bundle.putString("targetUrl", params.targetUrl);
            ArrayList<String> imageUrls = new ArrayList<>();
            imageUrls.add(params.imageUrl);
            bundle.putStringArrayList("imageUrl", imageUrls);
            // shareToQzone needs an Activity, so with any other stored context the share fails at
            // once with a toast. Completion, error and cancel each only show a toast, completion
            // showing the response's text.
            if (context instanceof Activity) {
                tencent.shareToQzone((Activity) context, bundle, new IUiListener() {
                    @Override
                    public void onComplete(Object response) {
                        ToastUtils.showToast(context, response.toString());
                    }

                    @Override
                    public void onError(UiError e) {
                        ToastUtils.showToast(context, e.errorMessage);
                    }

                    @Override
                    public void onCancel() {
                        ToastUtils.showToast(context, "取消分享");
                    }
                });
            } else {
                ToastUtils.showToast(context, "分享失败");
            }
        } else if (params.module == ShareActivity.Module.POTLUCK) {
            // No SDK is involved: ChooseChannelActivity is started with sourceId and source under
            // keys of the same names, using the stored context.
            Bundle bundle = new Bundle();
            bundle.putString("sourceId", params.sourceId);
            bundle.putString("source", params.source);
            SysApplication.startActivity(context, ChooseChannelActivity.class, bundle);

        }
    }
}
