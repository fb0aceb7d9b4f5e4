/*
 * Shows a QR code for either an event (from the "source" and "sourceId" extras) or a channel (from
 * the "channelId" extra). The code's address comes from the server, and ImageLoaderUtils loads the
 * image into mCodeImage. The progress bar stays visible until the image has loaded, and only then
 * is the centre card shown. A request error or an empty result shows a toast and closes the
 * screen. A tap outside the card also closes it, and both opening and closing use fade
 * transitions.
 */
package com.dalvinix.pair.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dalvinix.pair.R;
import com.dalvinix.pair.util.ImageLoaderUtils;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.model.QRCodeList;
import com.dalvinix.pair.request.api.ChannelRequest;
import com.dalvinix.pair.request.api.EventRequest;
import com.dalvinix.pair.ui.views.widget.materialswipeprogressbar.CircleProgressBar;

public class QRCodeActivity extends BaseActivity {

    /**
     * Full-screen backdrop; a tap on it closes the screen.
     */
    private View mRootView;
    /**
     * Card that holds the code; it stays hidden until the image has finished loading.
     */
    private View mCenterView;
    private ImageView mCodeImage;
    private CircleProgressBar mProgressBar;
    /**
     * Event source and id from the intent; both must be present to request an event code.
     */
    private String mEventSource;
    private String mEventId;
    /**
     * Channel id from the intent, used only when the event extras are missing.
     */
    private String mChannelId;
    private TextView mTextHint;

    /**
     * 获取频道二维码
     * 
     * @param channelId
     */
    private void getChannelQRCode(String channelId) {
        // Same flow as getEventQRCode, but through ChannelRequest.
        ChannelRequest.getInstance().getChannelQRCode(channelId,
                new RequestManager.RequestListener<QRCodeList>() {

                    @Override
                    public void onRequest() {

                    }

                    @Override
                    public void onSuccess(QRCodeList response,
                            String response1, int statusCode,
                            @SuppressWarnings("rawtypes") Class responseClass) {
                        // Only the first entry's source is shown; a non-zero code or an empty list
                        // leads to the toast and finish below.
                        if (response.getCode() == 0
                                && response.getData().size() > 0) {
                            ImageLoaderUtils.displayImage(mCodeImage,
                                    response.getData().get(0).getSource(),
                                    new ImageLoadingListener() {

                                        @Override
                                        public void onLoadingStarted(
                                                String imageUri, View view) {
                                        }

                                        // After a failed image load the progress bar remains and
                                        // the card stays hidden.
                                        @Override
                                        public void onLoadingFailed(
                                                String imageUri, View view,
                                                FailReason failReason) {
                                        }

                                        @Override
                                        public void onLoadingComplete(
                                                String imageUri, View view,
                                                Bitmap loadedImage) {
                                            // Replaces the spinner with the card once the bitmap
                                            // is in place.
                                            mProgressBar.setVisibility(View.GONE);
                                            mCenterView
                                                    .setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onLoadingCancelled(
                                                String imageUri, View view) {
                                        }
                                    });
                        } else {
                            ToastUtils.showToast(mContext, "获取二维码失败");
                            finish();
                        }
                    }

                    @Override
                    public void onError(String errorMsg, String errorDetail,
                            int errorStatus) {
                        // A network-level error shows the message from the request layer and
                        // closes the screen.
                        ToastUtils.showToast(mContext, errorMsg);
                        finish();
                    }
                });
    }

    /**
     * 获取二维码
     * 
     * @param source
     * @param sourceId
     */
    private void getEventQRCode(String source, String sourceId) {
        // Requests the event's code list with its source and id and shows the first image, exactly
        // as getChannelQRCode does.
        EventRequest.getInstance().getEventQRCode(source, sourceId,
                new RequestManager.RequestListener<QRCodeList>() {

                    @Override
                    public void onRequest() {

                    }

                    @Override
                    public void onSuccess(QRCodeList response,
                            String response1, int statusCode,
                            @SuppressWarnings("rawtypes") Class responseClass) {
                        // Only the first entry's source is shown; a non-zero code or an empty list
                        // leads to the toast and finish below.
                        if (response.getCode() == 0
                                && response.getData().size() > 0) {
                            ImageLoaderUtils.displayImage(mCodeImage,
                                    response.getData().get(0).getSource(),
                                    new ImageLoadingListener() {

                                        @Override
                                        public void onLoadingStarted(
                                                String imageUri, View view) {
                                        }

                                        @Override
                                        public void onLoadingFailed(
                                                String imageUri, View view,
                                                FailReason failReason) {
                                        }

                                        @Override
                                        public void onLoadingComplete(
                                                String imageUri, View view,
                                                Bitmap loadedImage) {
                                            mProgressBar.setVisibility(View.GONE);
                                            mCenterView
                                                    .setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onLoadingCancelled(
                                                String imageUri, View view) {
                                        }
                                    });
                        } else {
                            ToastUtils.showToast(mContext, "获取二维码失败");
                            finish();
                        }
                    }

                    @Override
                    public void onError(String errorMsg, String errorDetail,
                            int errorStatus) {
                        ToastUtils.showToast(mContext, errorMsg);
                        finish();
                    }
                });
    }

    @Override
    public void finish() {
        // Every close path (a backdrop tap, a failed request, or finish called in any other way)
        // goes through here, so every exit uses the fade-out transition.
        super.finish();
        overridePendingTransition(R.anim.stay, R.anim.alpha_out);
    }

    @Override
    protected void initEvents() {
        mRootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The empty listener makes the card clickable, so taps on it are taken by the card and
        // never reach mRootView's close handler.
        mCenterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    protected void initViews() {
        mRootView = findViewById(R.id.root);
        mCenterView = findViewById(R.id.centerView);
        mCodeImage = (ImageView) findViewById(R.id.codeImage);
        mProgressBar = (CircleProgressBar) findViewById(R.id.progressBar);
        mTextHint = (TextView) findViewById(R.id.text_hint);

        // 获取数据
        mEventSource = getIntent().getStringExtra("source");
        mEventId = getIntent().getStringExtra("sourceId");
        mChannelId = getIntent().getStringExtra("channelId");
        // Event extras take priority when both kinds are given; with neither, no request is sent
        // and the spinner stays, and only the channel branch changes the hint text.
        if (mEventId != null && mEventSource != null) {
            // 获取二维码
            getEventQRCode(mEventSource, mEventId);
        } else if (mChannelId != null) {
            getChannelQRCode(mChannelId);
            mTextHint.setText("关注吃货主题!");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called right after super.onCreate to set the fade-in used when the screen opens.
        overridePendingTransition(R.anim.alpha_in, R.anim.stay);
        setContentView(R.layout.activity_qr_code);
        initViews();
        initEvents();
    }
}
