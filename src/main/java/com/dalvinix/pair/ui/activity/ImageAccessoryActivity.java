/*
 * Lets the user attach labels to a local image and then hands everything to MomentPublishActivity.
 * A tap on the LabelControllView records the touch point and drops in a chooser with three
 * buttons. Each button starts a picker activity under its own request code: 100 for a tag, 101 for
 * a channel, 102 for a location and 103 for a link. onActivityResult parses the returned JSON into
 * a Tag placed at the recorded point, a Channel or a LinkItem. The labels held by the control
 * view, the single channel and the link list are serialized when the finish menu item is chosen.
 */
package com.dalvinix.pair.ui.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.dalvinix.core.model.pair.Channel;
import com.dalvinix.core.model.pair.Tag;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.model.LinkItem;
import com.dalvinix.pair.model.RequestResult;
import com.dalvinix.pair.request.api.MomentRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.dialog.WaitingDialog;
import com.dalvinix.pair.ui.views.InfoItemView.FlowLayout;
import com.dalvinix.pair.ui.views.LabelControllView;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageAccessoryActivity extends BaseActivity implements View.OnClickListener,
        LabelControllView.OnClickDownListener {

    private Toolbar mToolbar;

    private Channel mChannel;
    private LabelControllView mControllView;
    private View mChooseLayout;

    /**
     * Links chosen for the image. onClick refuses to add a link while this list holds one, and
     * onActivityResult rejects an item already present according to LinkItem.equals.
     */
    private List<LinkItem> mLinkItems = new ArrayList<>();
    /**
     * Pool of link TextViews that updateLinkItems recycles. Views taken out of the flow layout are
     * parked here and reused before any new one is created.
     */
    private List<TextView> mLinkViews = new ArrayList<>();

    private View mLinkView, mLabelView, mLocationView, mGuideLayout;
    private LinearLayout mChannelLabelLayout, mLinkLabelLayout;
    private View mLinkLayout, mLabelLayout, mLocationLayout;

    /**
     * Touch point recorded by the onClickDown call that opened the chooser. addLabel stamps it on
     * every returned tag, so a tag lands where the user tapped.
     */
    private float mDownX, mDownY;
    /**
     * True while the chooser is visible. onClickDown reads it to toggle the chooser, and it is
     * always set together with the touchable state of mControllView.
     */
    private boolean mShowChoose;
    /**
     * Built lazily on the first showChooseLayout call and reused for every later show.
     */
    private AnimatorSet mShowAnimatorSet;
    private TextView mHintView, mChannelLabelView;
    private FlowLayout mLinkFlowLayout;
    private ObjectAnimator mShowLocationAnimator, mShowLabelAnimator, mShowLinkAnimator;

    @Override
    protected void initActionBar() {
        mToolbar = (Toolbar) findViewById(R.id.actionBar);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setTitle("添加标签");
        setSupportActionBar(mToolbar);
        mToolbar.setBackgroundColor(0xff000000);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initEvents() {
        mLinkView.setOnClickListener(this);
        mLabelView.setOnClickListener(this);
        mLocationView.setOnClickListener(this);
        mControllView.setOnClickDownListener(this);
        mChannelLabelView.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        mControllView = (LabelControllView) findViewById(R.id.controllView);
        mChooseLayout = findViewById(R.id.chooseLayout);

        mLinkView = findViewById(R.id.linkView);
        mLabelView = findViewById(R.id.labelView);
        mLocationView = findViewById(R.id.locationView);

        mLinkLayout = findViewById(R.id.linkLayout);
        mLabelLayout = findViewById(R.id.labelLayout);
        mLocationLayout = findViewById(R.id.locationLayout);

        mGuideLayout = findViewById(R.id.guideLayout);
        mHintView = (TextView) findViewById(R.id.hintView);
        mChannelLabelView = (TextView) findViewById(R.id.channelLabel);
        mChannelLabelLayout = (LinearLayout) findViewById(R.id.channelShowLayout);

        mLinkFlowLayout = (FlowLayout) findViewById(R.id.linkFlowLayout);
        mLinkLabelLayout = (LinearLayout) findViewById(R.id.linkShowLayout);

        mChannelLabelView.getPaint().setUnderlineText(true);
        mControllView.setTouchable(true);
        mControllView.setMode(0);

        // The image path comes from the launching intent. If the file is missing, the activity
        // shows a toast and finishes without reading the channel.
        String path = getIntent().getStringExtra("path");
        File imageFile = new File(path);
        if (imageFile.exists()) {
            mControllView.setImageURI(Uri.fromFile(imageFile));
            // updateChannel hides the channel row whenever mChannel is null, so the row only
            // appears when a channel is present.
            mChannel = Utils.parse(getIntent().getStringExtra("channel"), Channel.class);
            updateChannel();
        } else {
            ToastUtils.showToast(mContext, "图片不存在");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // These request codes are the ones passed to startActivityForResult in onClick and
        // updateLink. Results that are not RESULT_OK fall through every branch and are ignored.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // The picked tag is placed at the last tap point stored in mDownX and mDownY.
            addLabel(Utils.parse(data.getStringExtra("tag"), Tag.class));
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            // Only one channel is kept. If one is already set, the user is asked before it is
            // overwritten, and cancelling leaves the old channel in place.
            if (mChannel != null) {
                new DialogWrapper(mContext).title(R.string.prompt).message("只能添加一个主题标签，是否替换之前的主题标签？")
                        .positiveText("是").negativeText(android.R.string.cancel)
                        .callback(new DialogWrapper.ButtonCallback() {
                            @Override
                            public void onNegative() {
                            }

                            @Override
                            public void onPositive() {
                                mChannel = Utils.parse(data.getStringExtra("channel"), Channel.class);
                                updateChannel();
                            }
                        }).show();
            } else {
                mChannel = Utils.parse(data.getStringExtra("channel"), Channel.class);
                updateChannel();
            }
        } else if (requestCode == 102 && resultCode == RESULT_OK) {
            // Only one "place" label is allowed. On confirmation the old place label is removed
            // before the new one is added at the current tap point.
            if (mControllView.getLabelCount("place") > 0) {
                new DialogWrapper(mContext).title(R.string.prompt).message("只能选择一个地点标签，是否替换之前的地点标签？")
                        .positiveText("是").negativeText(android.R.string.cancel)
                        .callback(new DialogWrapper.ButtonCallback() {
                            @Override
                            public void onNegative() {
                            }

                            @Override
                            public void onPositive() {
                                mControllView.removeLabelView("place");
                                Tag tag = Utils.parse(data.getStringExtra("tag"), Tag.class);
                                addLabel(tag);
                            }
                        }).show();
            } else {
                addLabel(Utils.parse(data.getStringExtra("tag"), Tag.class));
            }
        } else if (requestCode == 103 && resultCode == RESULT_OK) {
            // contains() relies on LinkItem.equals to detect a duplicate. A null parse result is
            // silently ignored.
            LinkItem item = Utils.parse(data.getStringExtra("link"), LinkItem.class);
            if (item != null) {
                if (mLinkItems.contains(item)) {
                    ToastUtils.showToast(mContext, "不能重复添加");
                } else {
                    mLinkItems.add(item);
                    updateLinkItems();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mLabelView) {
            hideChooseLayout();
            // The limit of five counts only labels of type "tag", so a place label does not use up
            // one of the five slots.
            if (mControllView.getLabelCount("tag") < 5) {
                SysApplication.startActivityForResult(mContext, new Intent(mContext, ImageLabelActivity.class),
                        100);
            } else {
                new DialogWrapper(mContext).title(R.string.prompt).message("最多添加5个标签（长按删除已有标签）")
                        .positiveText("确定").show();
            }
        } else if (v == mLocationView) {
            hideChooseLayout();
            SysApplication.startActivityForResult(mContext, new Intent(mContext, ImageLocationActivity.class),
                    102);
        } else if (v == mLinkView) {
            hideChooseLayout();
            // With no link yet, updateLink runs a search first rather than opening a picker
            // directly. The picker is only started once the search returns results.
            if (mLinkItems.size() < 1) {
                updateLink();
            } else {
                new DialogWrapper(mContext).title(R.string.prompt).message("只能添加1个商品链接（点击删除已有链接）")
                        .positiveText("确定").show();
            }
        } else if (v == mChannelLabelView) {
            // Unlike the other three buttons, the channel label is not part of the chooser, so the
            // chooser is not hidden here.
            SysApplication.startActivityForResult(mContext, new Intent(mContext, ChooseChannelActivity.class),
                    101);
        }
    }

    @Override
    public void onClickDown(float x, float y) {
        // A tap while the chooser is open only closes it. The stored point is not changed, so the
        // next label still uses the coordinates recorded when the chooser opened.
        if (mShowChoose) {
            hideChooseLayout();
        } else {
            mDownX = x;
            mDownY = y;
            showChooseLayout();
        }
    }

    /**
     * Precondition: tag must be non-null, since its position and direction are set before it is
     * added. Every tag gets the RIGHT direction.
     */
    private void addLabel(Tag tag) {
        tag.setX(mDownX);
        tag.setY(mDownY);
        tag.setDirection(Tag.RIGHT);
        mControllView.addLabel(tag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_accessory_layout);
        // The action bar and views are looked up only after setContentView. initEvents must follow
        // initViews because it attaches listeners to the fields that initViews fills.
        initActionBar();
        initViews();
        initEvents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.finish_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_finish:
            // The publish intent carries the original path plus JSON for the labels, the channel
            // (possibly null) and the link list under the key "taobao". This activity is not
            // finished here.
            Intent publishIntent = new Intent(mContext, MomentPublishActivity.class);
            publishIntent.putExtra("path", getIntent().getStringExtra("path"));
            publishIntent.putExtra("label", Utils.json(mControllView.getLabels()));
            publishIntent.putExtra("channel", Utils.json(mChannel));
            publishIntent.putExtra("taobao", Utils.json(mLinkItems));
            SysApplication.startActivity(mContext, publishIntent);
            break;
        }
        // Returns true for every item, including ones not handled by the switch.
        return true;
    }

    private void hideChooseLayout() {
        mChooseLayout.setVisibility(View.INVISIBLE);
        // Re-enables touches on the control view so the next tap can reach onClickDown.
        mControllView.setTouchable(true);
        mShowChoose = false;
    }

    private void showChooseLayout() {
        // Each animator moves its layout's y property from 0 to the y the layout had when the set
        // was first built. Those end positions are captured once and reused on every later show.
        if (mShowAnimatorSet == null) {
            mShowAnimatorSet = new AnimatorSet();
            mShowLocationAnimator = ObjectAnimator.ofFloat(mLocationLayout, "y", 0,
                    mLocationLayout.getY());
            mShowLocationAnimator.setDuration(300L);
            mShowLocationAnimator.setInterpolator(new OvershootInterpolator());

            mShowLabelAnimator = ObjectAnimator.ofFloat(mLabelLayout, "y", 0, mLabelLayout.getY());
            mShowLabelAnimator.setDuration(300L);
            // The three animators stagger by 0, 50 and 100 ms, each running 300 ms with overshoot.
            // The whole entrance therefore lasts 400 ms.
            mShowLabelAnimator.setStartDelay(50);
            mShowLabelAnimator.setInterpolator(new OvershootInterpolator());

            mShowLinkAnimator = ObjectAnimator.ofFloat(mLinkLayout, "y", 0, mLinkLayout.getY());
            mShowLinkAnimator.setDuration(300L);
            mShowLinkAnimator.setStartDelay(100);
            mShowLinkAnimator.setInterpolator(new OvershootInterpolator());

            mShowAnimatorSet.playTogether(mShowLocationAnimator, mShowLinkAnimator, mShowLabelAnimator);
        }
        // The guide is hidden the first time the chooser opens, and nothing in this class shows it
        // again.
        mGuideLayout.setVisibility(View.INVISIBLE);
        mChooseLayout.setVisibility(View.VISIBLE);
        mControllView.setTouchable(false);
        mShowChoose = true;
        // Each layout is shifted 250dp upward before start, so the delayed ones sit out of view
        // until their animator begins writing y.
        mLocationLayout.setTranslationY(-ToolUtils.dpToPx(mContext, 250));
        mLabelLayout.setTranslationY(-ToolUtils.dpToPx(mContext, 250));
        mLinkLayout.setTranslationY(-ToolUtils.dpToPx(mContext, 250));
        mShowAnimatorSet.start();
    }

    private void updateChannel() {
        if (mChannel == null) {
            mChannelLabelLayout.setVisibility(View.GONE);
        } else {
            mChannelLabelLayout.setVisibility(View.VISIBLE);
            // The subject is wrapped in hash signs, so the subject "travel" is shown as
            // "#travel#".
            mChannelLabelView.setText("#" + mChannel.getSubject() + "#");
        }
        // The hint depends only on the link list. It is refreshed here so every UI update path
        // leaves it consistent.
        updateHint();
    }

    private void updateLink() {
        // Concatenates the text of every "tag"-type label with no separator. For example, tags "a"
        // and "b" give the query "ab", and with no tags the query is the empty string.
        StringBuffer buffer = new StringBuffer();
        List<Tag> labels = mControllView.getLabels();
        for (int i = 0; i < labels.size(); i++) {
            if (labels.get(i).getType().equals("tag")) {
                buffer.append(labels.get(i).getTag());
            }
        }

        // The waiting dialog is shown in onRequest and dismissed in both onError and onSuccess, so
        // it closes on either outcome.
        MomentRequest.getInstance().getSearchLinks(buffer.toString(),
                new RequestManager.RequestListener<RequestResult.LinkList>() {

            @Override
            public void onError(String errorCode, String message, int requestId) {
                ToastUtils.showToast(mContext, errorCode);
                WaitingDialog.dismissWaitingDialog();
            }

            @Override
            public void onRequest() {
                WaitingDialog.showWaitingDialog(mContext);
            }

            @Override
            public void onSuccess(RequestResult.LinkList response, String cacheKey, int requestId,
                    Class localCacheClass) {
                WaitingDialog.dismissWaitingDialog();
                // Only the first result's link is passed on to LinkChooseActivity, and its answer
                // comes back through request code 103. A nonzero code or an empty list produces a
                // toast instead.
                if (response.getCode() == 0 && response.getData().size() > 0) {
                    Intent intent = new Intent(mContext, LinkChooseActivity.class);
                    intent.putExtra("url", response.getData().get(0).getLink());
                    SysApplication.startActivityForResult(mContext, intent, 103);
                } else {
                    ToastUtils.showToast(mContext, "获取链接失败");
                }
            }
        });
    }

    private void updateLinkItems() {
        // An empty list hides the row but leaves its old views in the flow layout. They are pooled
        // on the next non-empty rebuild.
        if (mLinkItems.size() == 0) {
            mLinkLabelLayout.setVisibility(View.GONE);
        } else {
            // A single params object is shared by every link view: 24dp high, with 10dp left and
            // bottom margins.
            int padding = ToolUtils.dpToPx(mContext, 10);
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.height = ToolUtils.dpToPx(mContext, 24);
            params.setMargins(padding, 0, 0, padding);
            mLinkLabelLayout.setVisibility(View.VISIBLE);
            // All current children are moved into the pool, the layout is cleared, and it is
            // rebuilt from mLinkItems reusing pooled views first. For example, with 2 old children
            // and 1 item, one view is reused and one stays pooled.
            for (int i = 0; i < mLinkFlowLayout.getChildCount(); i++) {
                mLinkViews.add((TextView) mLinkFlowLayout.getChildAt(i));
            }
            mLinkFlowLayout.removeAllViews();
            for (int i = 0; i < mLinkItems.size(); i++) {
                TextView linkView = null;
                if (mLinkViews.size() > 0) {
                    linkView = mLinkViews.remove(0);
                } else {
                    linkView = new TextView(mContext);
                    linkView.setBackgroundResource(R.drawable.img_image_link_bg);
                    linkView.setTextColor(Color.parseColor("#afafaf"));
                    linkView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    linkView.setSingleLine();
                    linkView.setGravity(Gravity.CENTER_VERTICAL);
                    linkView.setEllipsize(TextUtils.TruncateAt.END);
                    // Only newly created views get styling and the click listener. Pooled views
                    // already have them from when they were first created.
                    linkView.setOnClickListener(mLinkClickListener);
                }
                String title = mLinkItems.get(i).getTitle();
                // Titles over 18 characters are cut to 18 and given "...", so a 20-character title
                // shows as 21 characters.
                if (title.length() > 18) {
                    title = title.substring(0, 18) + "...";
                }
                linkView.setText(title);
                // The view's tag holds its LinkItem so mLinkClickListener can find which link was
                // tapped.
                linkView.setTag(mLinkItems.get(i));
                mLinkFlowLayout.addView(linkView, params);
            }
        }
        updateHint();
    }

    private View.OnClickListener mLinkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final LinkItem link = (LinkItem) v.getTag();
            new DialogWrapper(mContext).title(R.string.prompt)
                    .items(new String[] { "删除商品链接", "显示商品链接" },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Choice 0 removes the link and rebuilds the row. Choice 1
                                    // opens the link by business id as an item or a shop depending
                                    // on its type, and any other type gets a toast.
                                    if (which == 0) {
                                        mLinkItems.remove(link);
                                        updateLinkItems();
                                    } else if (which == 1) {
                                        if (link.getType().equals("item")) {
                                            ToolUtils.openTaobaoItem(mContext, link.getBusiness_id());
                                        } else if (link.getType().equals("shop")) {
                                            ToolUtils.openTaobaoShop(mContext, link.getBusiness_id());
                                        } else {
                                            ToastUtils.showToast(mContext, "不支持的链接类型");
                                        }
                                    }
                                }
                            }).show();
        }
    };

    private void updateHint() {
        // The hint is visible only while no link is attached.
        mHintView.setVisibility(mLinkItems.size() > 0 ? View.INVISIBLE : View.VISIBLE);
    }

}
