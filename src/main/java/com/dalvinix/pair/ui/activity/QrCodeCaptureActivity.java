package com.dalvinix.pair.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.model.QRDecode;
import com.dalvinix.pair.model.QRDecodeList;
import com.dalvinix.pair.request.api.EventRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.ui.views.dialog.DialogHelper;

/**
 * 扫一扫. 相机是设备, 这里用的是没有相机的替身: 不显示预览, 也不扫描, 只提示.
 * 解出的二维码文字交给服务器识别 (Event/qrDecode): 打开主题或活动, 或者打开网页.
 */
public class QrCodeCaptureActivity extends BaseActivity {

    private TextView mHintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initActionBar();
        initEvents();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_qr_code_capture);
        mHintView = (TextView) findViewById(R.id.capture_hint);
        // 相机替身: 没有相机可用
        mHintView.setText("没有可用的相机，无法扫描二维码");
    }

    @Override
    protected void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
        toolbar.setTitle("扫一扫");
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * 解码得到的文字: 由服务器告诉打开哪里, 打开后关闭扫描界面; 认不出时提示并留在本界面.
     */
    public void handleDecode(String result) {
        if (ToolUtils.isEmpty(result)) {
            return;
        }
        EventRequest.getInstance().decodeQRCode(result, new RequestManager.RequestListener<QRDecodeList>() {
            @Override
            public void onRequest() {
                DialogHelper.showProgress(mContext, "识别中...");
            }

            @Override
            public void onSuccess(QRDecodeList response, String message, int code, Class cls) {
                DialogHelper.closeProgress();
                if (response.getCode() != 0 || response.getData() == null || response.getData().isEmpty()) {
                    ToastUtils.showToast(mContext, ToolUtils.isEmpty(response.getMessage()) ? "无法识别的二维码" : response.getMessage());
                    return;
                }
                QRDecode decode = response.getData().get(0);
                Intent intent = null;
                if (decode.isOpenActivity()) {
                    if (!ToolUtils.isEmpty(decode.getChannelId())) {
                        intent = new Intent(mContext, ChannelActivity.class);
                        intent.putExtra("channelId", decode.getChannelId());
                    } else {
                        intent = new Intent(mContext, EventInfoActivity.class);
                        intent.putExtra("event_source", decode.getSource());
                        intent.putExtra("event_id", decode.getSourceId());
                    }
                } else if (decode.isOpenWebview()) {
                    intent = new Intent(mContext, WebReadActivity.class);
                    intent.putExtra("link", decode.getUrl());
                }
                if (intent == null) {
                    ToastUtils.showToast(mContext, "无法识别的二维码");
                    return;
                }
                SysApplication.startActivity(mContext, intent, true);
            }

            @Override
            public void onError(String errorMsg, String url, int code) {
                DialogHelper.closeProgress();
                ToastUtils.showToast(mContext, errorMsg);
            }
        });
    }
}
