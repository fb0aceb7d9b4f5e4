/*
 * Shows a share sheet for a channel, event or potluck passed in as JSON and hands the chosen
 * destination to ShareHelper. onCreate reads the intent in setupIntent. initEvents then parses the
 * content by type, fills the ShareParams builder and the WebPageUrl pair, hides rows that cannot
 * be used and starts loadImage. The image postprocessor stores a thumbnail in mShareBitmap and
 * reveals the sheet, and only after that does a row click in share send anything. finish and
 * onCreate set matching fade transitions.
 */
package com.dalvinix.pair.ui.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dalvinix.core.model.common.Event;
import com.dalvinix.core.model.pair.Channel;
import com.dalvinix.core.model.pair.Potluck;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.R;
import com.dalvinix.pair.tool.ShareHelper;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.widget.materialswipeprogressbar.CircleProgressBar;
import com.dalvinix.pair.util.DateUtils2;
import com.dalvinix.pair.util.ToastUtils;

public class ShareActivity extends BaseActivity {

    /**
     * These are the intent extra keys. TYPE must hold a ShareType constant name because
     * setupIntent resolves it with ShareType.valueOf, and CONTENT holds the JSON that initEvents
     * parses.
     */
    public static final String POTLUCK_ID = "potluckId";
    public static final String TYPE = "type";
    public static final String CONTENT = "content";

    /**
     * These are the share destinations chosen in itemClick. share compares the constant only to
     * pick the QQ branch and passes it on to ShareHelper through setModule.
     */
    public enum Module {
        WECHAT(1),
        TIMELINE(2),
        QQ(3),
        POTLUCK(4);

        int type;

        Module(int type) {
            this.type = type;
        }

    }

    /**
     * These are the content kinds accepted through the TYPE extra. initEvents configures CHANNEL,
     * EVENT and POTLUCK_CHANNEL, while APP and RICH_MEDIA reach the default branch and set
     * nothing.
     */
    public enum ShareType {
        CHANNEL(1),
        EVENT(2),
        APP(3),
        RICH_MEDIA(4),
        POTLUCK_CHANNEL(5);

        int type;

        ShareType(int type) {
            this.type = type;
        }

    }

    /**
     * Holds the two links of the current content: share sends shareLink to the WeChat, timeline
     * and potluck destinations and simpleShareLink to QQ.
     */
    class WebPageUrl {
        private String shareLink;
        private String simpleShareLink;

        public String getShareLink() {
            return shareLink;
        }

        public void setShareLink(String shareLink) {
            this.shareLink = shareLink;
        }

        public String getSimpleShareLink() {
            return simpleShareLink;
        }

        public void setSimpleShareLink(String simpleShareLink) {
            this.simpleShareLink = simpleShareLink;
        }
    }

    @InjectView(R.id.progressBar)
    CircleProgressBar progressBar;
    @InjectView(R.id.title)
    TextView titleView;
    @InjectView(R.id.wechat)
    LinearLayout wechatView;
    @InjectView(R.id.timeline)
    LinearLayout timelineView;
    @InjectView(R.id.qq)
    LinearLayout qqView;
    @InjectView(R.id.share_layout)
    LinearLayout shareLayout;
    @InjectView(R.id.share_image)
    SimpleDraweeView shareImage;
    @InjectView(R.id.potluck)
    LinearLayout mPotluckView;

    /**
     * Stays null until the postprocessor has run. share treats null as "not ready" and ignores
     * clicks until then.
     */
    private Bitmap mShareBitmap;
    private WebPageUrl mWebPageUrl = new WebPageUrl();
    private String mImagePath;

    /**
     * initEvents fills in the title, summary and source. share then overwrites the target URL and
     * image for the chosen destination before sending.
     */
    private ShareHelper.ShareParams mShareBuilder = new ShareHelper.ShareParams();

    private String mPotluckId;
    private String mShareContent;
    private ShareType mShareType;

    /**
     * Plays the fade-out that matches the fade-in set in onCreate, whichever path closes the
     * sheet.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.stay, R.anim.alpha_out);
    }

    @OnClick({R.id.wechat, R.id.qq, R.id.timeline, R.id.potluck})
    public void itemClick(View view) {
        switch (view.getId()) {
            case R.id.wechat:
                share(Module.WECHAT);
                break;
            case R.id.timeline:
                share(Module.TIMELINE);
                break;
            case R.id.qq:
                share(Module.QQ);
                break;
            case R.id.potluck:
                share(Module.POTLUCK);
                break;
        }
    }

    /**
     * Loads mImagePath into shareImage and uses a postprocessor to capture the decoded bitmap as
     * the share thumbnail. Passing the view's old controller lets the drawee view switch to the
     * new request.
     */
    private void loadImage() {
        BasePostprocessor potprocessor = new BasePostprocessor() {

            @Override
            public String getName() {
                return "redMeshPostprocessor";
            }

            @Override
            public void process(Bitmap bitmap) {
                // Large images are shrunk to a 200px-wide thumbnail for sharing
                int height = 200 * bitmap.getHeight() / bitmap.getWidth();
                // The height keeps the aspect ratio at a width of 200. An 800x600 image gives
                // 200*600/800 = 150 and becomes 200x150, while a 150x100 image fails the check and
                // is kept as it is.
                if (bitmap.getHeight() > 200 || bitmap.getWidth() > 200) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, 200, height, false);
                }
                // Assigning this field is what allows share to go ahead.
                mShareBitmap = bitmap;

                // process runs on the image pipeline's thread; views change on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shareLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        };
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(mImagePath))
                .setPostprocessor(potprocessor)
                .build();
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(shareImage.getController())
                .build();
        shareImage.setController(controller);
    }

    private void setupIntent() {
        mPotluckId = getIntent().getStringExtra(POTLUCK_ID);
        mShareContent = getIntent().getStringExtra(CONTENT);
        mShareType = ShareType.valueOf(getIntent().getStringExtra(TYPE));
        if (ToolUtils.isEmpty(mShareContent) || mShareType == null) {
            ToastUtils.showToast(mContext, "分享失败");
            finish();
        }
    }

    /**
     * QQ gets the short link plus the image's URL, and the other destinations get the full link
     * plus the in-memory thumbnail. The sheet closes once the request is handed off.
     */
    private void share(Module module) {
        if (mShareBitmap != null) {
            if (module == Module.QQ) {
                mShareBuilder.setTargetUrl(mWebPageUrl.getSimpleShareLink());
                mShareBuilder.setImageUrl(mImagePath);
            } else {
                mShareBuilder.setTargetUrl(mWebPageUrl.getShareLink());
                mShareBuilder.setThumbnail(mShareBitmap);
            }
            ShareHelper.getInstance(mContext).share(mShareBuilder.setModule(module));
            finish();
        }
    }

    @Override
    protected void initEvents() {
        // Each configured branch sets mImagePath, which loadImage needs at the end, and records
        // both links.
        switch (mShareType) {
            case CHANNEL:
                Channel c = Utils.parse(mShareContent, Channel.class);
                mImagePath = c.getBackground();
                // Summaries are cut to their first 30 characters, so a 45-character description
                // keeps characters 0 to 29.
                String subDes = c.getDes().length() > 30 ? c.getDes().substring(0, 30) : c.getDes();
                mShareBuilder.setTitle(c.getSubject())
                        .setSummary(subDes)
                        .setTargetUrl(c.getShareLink());
                mWebPageUrl.setShareLink(c.getShareLink());
                mWebPageUrl.setSimpleShareLink(c.getSimpleShareLink());
                // Without a short link there is nothing to send to QQ, so its row is hidden.
                // Channels also never offer the potluck row.
                if (ToolUtils.isEmpty(c.getSimpleShareLink())) {
                    qqView.setVisibility(View.GONE);
                }
                mPotluckView.setVisibility(View.GONE);
                break;
            case EVENT:
                Event event = Utils.parse(mShareContent, Event.class);
                mImagePath = event.getImage_middle();
                // The summary lists the begin time, the end time and the address.
                String description = "时间：" + DateUtils2.format(event.getBegin_time()) + " 至 " + DateUtils2.format(event.getEnd_time()) + "  地点:" + event.getAddress();
                mShareBuilder.setTitle("邂逅想去的Ta ：" + event.getTitle())
                        .setSummary(description)
                        .setTargetUrl(event.getShareLink())
                        .setSource(event.getSource())
                        .setSourceId(event.getId());
                mWebPageUrl.setShareLink(event.getShareLink());
                mWebPageUrl.setSimpleShareLink(event.getSimpleShareLink());
                if (ToolUtils.isEmpty(event.getSimpleShareLink())) {
                    qqView.setVisibility(View.GONE);
                }
                break;
            case POTLUCK_CHANNEL:
                Potluck p = Utils.parse(mShareContent, Potluck.class);
                mImagePath = p.getImage();
                String des = p.getContent().length() > 30 ? p.getContent().substring(0, 30) : p.getContent();
                mShareBuilder.setTitle(p.getTitle())
                        .setSummary(des)
                        .setSource("potluck")
                        .setSourceId(p.getPotluckId())
                        .setTargetUrl(p.getShareLink());
                mWebPageUrl.setShareLink(p.getShareLink());
                // A potluck has only one link, so QQ receives the same link as the other
                // destinations and its row stays visible.
                mWebPageUrl.setSimpleShareLink(p.getShareLink());
                break;
            default:
                break;
        }
        loadImage();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.alpha_in, R.anim.stay);
        setContentView(R.layout.activity_share);
        ButterKnife.inject(this);
        setupIntent();
        // setupIntent closes the sheet when there is nothing to share.
        if (isFinishing())
            return;
        initViews();
        initEvents();
    }

}
