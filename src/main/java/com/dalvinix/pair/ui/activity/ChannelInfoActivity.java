/*
 * Shows one channel's details (owner, follower count, description, category, tags, city and map
 * location), lets the current user follow or unfollow it, and lets privileged users edit it.
 * initViews resolves the channel from intent extras and the app cache, draws it through
 * loadChannel, then starts an update task whose callback redraws with fresh data and sets
 * mUpdateState, which gates entry into edit mode. Text, category and tag edits come back from
 * child activities through onActivityResult and wait in pending fields until the save menu item
 * calls saveChannel. saveChannel sends them, together with any image upload results gathered in
 * mRequestMap, in one edit request. Location changes skip that stage and are sent at once by
 * saveChannelGps; both save paths write the channel to the local store and post a channel-update
 * event on the EventBus.
 */
package com.dalvinix.pair.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.baidu.mapapi.model.LatLng;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.pair.Channel;
import com.dalvinix.core.model.pair.Classifies;
import com.dalvinix.core.model.pair.Tag;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.library.image.choose.MultiImageSelectorActivity;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.model.PhotoType;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.request.api.ChannelRequest;
import com.dalvinix.pair.request.async.ChannelUpdateTask;
import com.dalvinix.pair.request.async.FileUploadManager;
import com.dalvinix.pair.request.async.ProcessUploadListener;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.InfoItemView.FlowLayout;
import com.dalvinix.pair.ui.views.avatar.UserHeadView;
import com.dalvinix.pair.ui.views.dialog.DialogHelper;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChannelInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for picking a background image; the icon picker uses the literal 2, and
     * onActivityResult maps 3 to UPBACKGROUND and 2 to UPICON.
     */
    public static final int REQUEST_BACKGROUND_IMAGE = 3;
    /**
     * Keys and marker values for image upload state in mRequestMap: an entry holds BEGIN_KEY while
     * its upload runs, the upload result on success, or FAILURE_KEY on failure.
     */
    private static final String BACKGROUND_KEY = "background";
    private static final String ICON_KEY = "icon";
    private static final String FAILURE_KEY = "failure";
    private static final String BEGIN_KEY = "begin";
    /**
     * Kinds of image upload held in mUploadProperty; the same numbers 2 and 1 are also stored in
     * mUpdateState by the refresh listener, where performClickEditMenu reads them as success and
     * failure.
     */
    private static final int UPBACKGROUND = 2;
    private static final int UPICON = 1;
    private Toolbar mToolbar;
    private View mOwnerLayout;
    private UserHeadView mOwnerHeadView;
    private View mFollowLayout;
    private TextView mFollowCountView;
    private View mDescLayout;
    private View mDescArrow;
    private TextView mDescView;
    private View mCategoryLayout;
    private View mCategoryArrow;
    private TextView mCategoryView;
    private View mLabelLayout;
    private View mLabelArrow;
    private FlowLayout mLabelView;
    private Button mFollowView;
    /**
     * Channel being shown; it stays null only when neither the intent nor the cache supplied one,
     * and onClick ignores every click while it is null.
     */
    private Channel mChannel;
    /**
     * Id used for follow, unfollow and the refresh request; when a full channel JSON extra is
     * present, its id replaces the "channelId" extra.
     */
    private String mChannelId;
    private MenuItem mEditItem;
    private MenuItem mSaveItem;
    private ChannelUpdateTask mChannelUpdateTask;
    /**
     * Refresh state read by performClickEditMenu: 0 (the field default) while the first refresh is
     * running, 1 after it failed, 2 after it succeeded; only 2 allows editing.
     */
    private int mUpdateState;
    /**
     * True while edit mode is on; the image and icon rows open the picker only in this mode and
     * otherwise ask first.
     */
    private boolean mIsEdit;
    /**
     * Pending edits returned by child activities; null means that item was not changed, and
     * saveChannel sends only the non-null ones and resets them to null after a successful save.
     */
    private String mDesc;
    private Classifies mClassifies;
    private String mTags;
    private View mGpsView;
    private SimpleDraweeView mGpsImageView;
    private View mGpsEditView;
    private TextView mGpsTextView;
    private View mGpsLayout;
    private View mGpsUnsetLayout;
    private View mGpsSetLayout;
    /**
     * True when the current user's uid is in the channel's admin uid list; it controls the edit
     * menu item and the map location section.
     */
    private boolean mOwner;
    private LinearLayout mChannelImageLayout;
    private LinearLayout mChannelIconLayout;
    /**
     * Parameters for the next edit request, shared by upLoadPic and saveChannel so that image
     * results gathered before saving go out in the same request.
     */
    private RequestMap mRequestMap = new RequestMap();
    /**
     * Kind of the last image picked (UPBACKGROUND or UPICON), or 0 if none was picked; a non-zero
     * value makes saveChannel treat the channel as changed.
     */
    private int mUploadProperty;
    /**
     * Set when save is pressed while an upload is still running, so the upload's complete callback
     * calls saveChannel again once the result is known.
     */
    private boolean mSaveImage;
    private LinearLayout mChannelCityLayout;
    private TextView mChannelCityText;

    @Override
    protected void initEvents() {
        // The city row gets no listener here, and onClick excludes it from the location branch.
        mOwnerLayout.setOnClickListener(this);
        mFollowLayout.setOnClickListener(this);
        mDescLayout.setOnClickListener(this);
        mCategoryLayout.setOnClickListener(this);
        mLabelLayout.setOnClickListener(this);
        mFollowView.setOnClickListener(this);
        mChannelImageLayout.setOnClickListener(this);
        mChannelIconLayout.setOnClickListener(this);
        mGpsUnsetLayout.setOnClickListener(this);
        mGpsEditView.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        mToolbar = (Toolbar) findViewById(R.id.actionBar);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // The title is fixed UI text, not taken from the channel.
        mToolbar.setTitle("主题信息");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mOwnerLayout = findViewById(R.id.ownerLayout);
        mOwnerHeadView = (UserHeadView) findViewById(R.id.ownerHeadView);
        mFollowLayout = findViewById(R.id.followLayout);
        mFollowCountView = (TextView) findViewById(R.id.followCountView);
        mDescLayout = findViewById(R.id.descLayout);
        mDescArrow = findViewById(R.id.descArrow);
        mDescView = (TextView) findViewById(R.id.descView);
        mCategoryLayout = findViewById(R.id.categoryLayout);
        mCategoryArrow = findViewById(R.id.categoryArrow);
        mCategoryView = (TextView) findViewById(R.id.categoryView);
        mLabelLayout = findViewById(R.id.labelLayout);
        mLabelArrow = findViewById(R.id.labelArrow);
        mLabelView = (FlowLayout) findViewById(R.id.labelView);
        mFollowView = (Button) findViewById(R.id.followView);
        // These rows are editable only in edit mode; performClickEditMenu enables them and the
        // save action disables them again.
        mDescLayout.setEnabled(false);
        mCategoryLayout.setEnabled(false);
        mLabelLayout.setEnabled(false);

        mChannelId = getIntent().getStringExtra("channelId");

        mGpsView = findViewById(R.id.gpsView);
        mGpsImageView = (SimpleDraweeView) findViewById(R.id.gpsImageView);
        mGpsEditView = findViewById(R.id.gpsEditView);
        mGpsTextView = (TextView) findViewById(R.id.gpsTextView);
        mGpsLayout = findViewById(R.id.gpsSettingLayout);
        mGpsUnsetLayout = findViewById(R.id.gpsUnsetLayout);
        mGpsSetLayout = findViewById(R.id.gpsSetLayout);


        mChannelImageLayout = (LinearLayout) findViewById(R.id.channel_background_layout);
        mChannelIconLayout = (LinearLayout) findViewById(R.id.channel_icon_layout);

        mChannelCityLayout = (LinearLayout) findViewById(R.id.channel_city_layout);
        mChannelCityText = (TextView) findViewById(R.id.channel_city);

        // A full channel passed as JSON takes priority over the bare "channelId" extra.
        String channel = getIntent().getStringExtra("channel");
        if (!ToolUtils.isEmpty(channel)) {
            mChannel = Utils.parse(channel, Channel.class);
            if (mChannel != null) {
                mChannelId = mChannel.getChannelId();
            }
        }
        // With neither an id nor a channel there is nothing to show, so the activity closes; no
        // update task is created on this path, which is why onDestroy checks the task for null.
        if (ToolUtils.isEmpty(mChannelId) && mChannel == null) {
            finish();
        } else {
            // The cached copy is preferred so something is shown at once; getChannelById may still
            // return null, and loadChannel then leaves the views empty.
            if (mChannel == null) {
                mChannel = AppCache.instance().getChannelById(mChannelId);
            } else {
                mChannel = AppCache.instance().getChannelByCache(mChannel);
            }
            // Draws the cached data without the follow button (loadState false); the button only
            // appears after fresh data arrives in the refresh listener.
            loadChannel(false);
            mChannelUpdateTask = ChannelUpdateTask.newInstance(mChannelUpdateListener);
            mChannelUpdateTask.update(mChannelId);
        }
    }

    /**
     * Receives the result of the refresh started in initViews; success redraws everything,
     * including the follow button, and unlocks editing, while failure only shows the message and
     * blocks editing.
     */
    private ChannelUpdateTask.ChannelUpdateListener mChannelUpdateListener = new ChannelUpdateTask.ChannelUpdateListener() {
        @Override
        public void onChannelUpdate(Channel channel) {
            mChannel = channel;
            loadChannel(true);
            // Stores 2, which performClickEditMenu reads as "refresh succeeded", enabling edit
            // mode.
            mUpdateState = UPBACKGROUND;
        }

        @Override
        public void onChannelUpdateFail(String msg) {
            ToastUtils.showToast(mContext, msg);
            // Stores 1, which performClickEditMenu reads as "refresh failed", so editing is
            // refused with a message.
            mUpdateState = UPICON;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are ignored unless the child activity returned RESULT_OK, so a cancelled editor
        // leaves the pending fields unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // 点击编辑
            if (requestCode == 100) {
                mDesc = data.getStringExtra("content");
                mDescView.setText(mDesc);
                // 点击分类
            } else if (requestCode == 101) {
                // The category editor returns a JSON Classifies; it is kept pending and only its
                // display name is shown until saving.
                mClassifies = Utils.parse(data.getStringExtra("content"), Classifies.class);
                mCategoryView.setText(mClassifies.getCategory_name());
                // 点击标签
            } else if (requestCode == 102) {
                mTags = data.getStringExtra("content");
                // The tag editor returns a comma-separated string, drawn at once through the
                // String overload of loadLabel.
                loadLabel(mTags);
                // 选择背景或图标
            } else if (requestCode == REQUEST_BACKGROUND_IMAGE || requestCode == 2) {
                // Both picker request codes are handled here; only the first selected path is
                // uploaded.
                ArrayList<String> selectPath = data
                        .getStringArrayListExtra("select_result");
                if (selectPath != null && !selectPath.isEmpty()) {
                    // Request code 3 gives UPBACKGROUND and code 2 gives UPICON, which decides the
                    // key the upload result is stored under.
                    mUploadProperty = requestCode == REQUEST_BACKGROUND_IMAGE ? UPBACKGROUND : UPICON;
                    upLoadPic(selectPath.get(0));
                } else {
                    ToastUtils.showToast(mContext, getString(R.string.crop__pick_error));
                }
            } else if (requestCode == 1417) {
                String content = data.getStringExtra("content");
                String cityCode = data.getStringExtra("city_code");
                // The special content "nationwide" is shown as the all-country label and tagged
                // with city code "0"; any other content is shown as is and tagged with the
                // returned city code, which saveChannel later sends as "cityCode".
                if (content.equals("nationwide")) {
                    mChannelCityText.setText("全国");
                    mChannelCityText.setTag("0");
                } else {
                    mChannelCityText.setText(content);
                    mChannelCityText.setTag(cityCode);
                }
            } else if (requestCode == 103) {
                LatLng latLng = Utils.parse(data.getStringExtra("latlng"), LatLng.class);
                String address = data.getStringExtra("address");
                // The string is built longitude first, e.g. longitude 114.4 and latitude 30.5 give
                // "114.4,30.5", the same order getMapUrl splits it in.
                String gps = latLng.longitude + "," + latLng.latitude;
                // Location is saved right away rather than waiting for the save menu item.
                saveChannelGps(gps, address);
            }
        }
    }

    /**
     * Starts an upload of one image and records its progress in mRequestMap, so saveChannel can
     * tell whether the result is ready, failed or still pending.
     */
    private void upLoadPic(String imagePath) {
        // Marks the upload as started before it runs, so a save pressed meanwhile finds BEGIN_KEY
        // and waits.
        final int uploadProperty = mUploadProperty;
        if (mUploadProperty == UPBACKGROUND) {
            mRequestMap.put(BACKGROUND_KEY, BEGIN_KEY);
        } else if (mUploadProperty == UPICON) {
            mRequestMap.put(ICON_KEY, BEGIN_KEY);
        }
        try {
            FileUploadManager.getInstance().listener(new ProcessUploadListener<String>() {

                @Override
                public void complete(String result) {
                    // On success the result string replaces the BEGIN_KEY marker and becomes the
                    // value sent with the edit request.
                    if (uploadProperty == UPBACKGROUND) {
                        mRequestMap.put(BACKGROUND_KEY, result);
                    } else if (uploadProperty == UPICON) {
                        mRequestMap.put(ICON_KEY, result);
                    }
                    // If the user pressed save while this upload was running, the save is resumed
                    // now that the result is stored.
                    if (mSaveImage) {
                        mSaveImage = false;
                        saveChannel();
                    }
                }

                @Override
                public void failure(String msg) {
                    // On failure the marker becomes FAILURE_KEY, which saveChannel removes so no
                    // failed value is sent.
                    if (uploadProperty == UPBACKGROUND) {
                        mRequestMap.put(BACKGROUND_KEY, FAILURE_KEY);
                    } else if (uploadProperty == UPICON) {
                        mRequestMap.put(ICON_KEY, FAILURE_KEY);
                    }
                    ToastUtils.showToast(mContext, "图片上传失败!");
                    if (mSaveImage) {
                        mSaveImage = false;
                        saveChannel();
                    }
                }

                @Override
                public void progress(String path, int cur, int total) {
                }
            }).builder(new FileUploadManager.Builder().context(mContext).channelId(mChannel.getChannelId())
                    .path(imagePath).uploadType(5).build()).uploadBackground();
        } catch (Exception e) {
            // Errors while setting up the upload are only printed; the activity keeps running.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is ignored when no channel could be resolved.
        if (mChannel != null) {
            if (v == mOwnerLayout) {
                Bundle bundle = new Bundle();
                bundle.putString("user", Utils.json(mChannel.getOwner()));
                SysApplication.startActivity(mContext, UserInfoActivity.class, bundle);
            } else if (v == mFollowLayout) {
                Intent intent = new Intent(mContext, ChannelFollowersActivity.class);
                intent.putExtra("channelId", mChannel.getChannelId());
                SysApplication.startActivity(mContext, intent);
            } else if (v == mDescLayout) {
                Intent intent = new Intent(mContext, ChannelDesEditActivity.class);
                // Editors are opened with the pending value if there is one, otherwise with the
                // channel's current value, so reopening an editor shows the unsaved text.
                intent.putExtra("content", mDesc == null ? mChannel.getDes() : mDesc);
                SysApplication.startActivityForResult(mContext, intent, 100);
            } else if (v == mCategoryLayout) {
                Intent intent = new Intent(mContext, ChannelClassifiesEditActivity.class);
                intent.putExtra("content", mClassifies == null ? mChannel.getCategory_name() : mClassifies
                        .getCategory_name());
                SysApplication.startActivityForResult(mContext, intent, 101);
            } else if (v == mLabelLayout) {
                Intent intent = new Intent(mContext, ChannelLabelEditActivity.class);
                intent.putExtra("content", mTags == null ? mChannel.getTagString() : mTags);
                SysApplication.startActivityForResult(mContext, intent, 102);
            } else if (v == mFollowView) {
                // Disabled until the request finishes, to stop repeated taps; every callback
                // branch of follow and unFollow enables it again.
                mFollowView.setEnabled(false);
                // The selected state marks "already following", so it decides between unfollow and
                // follow.
                if (mFollowView.isSelected()) {
                    unFollow();
                } else {
                    follow();
                }
            } else if (v == mChannelImageLayout) {
                // Outside edit mode the user is asked first; on confirm, performClickEditMenu
                // tries to enter edit mode and the row is clicked again so the picker opens if
                // that worked.
                if (!mIsEdit) {
                    DialogWrapper wrapper = new DialogWrapper(
                            mContext);
                    wrapper.title("修改").message("是否修改主题背景").negativeText(getString(R.string.cancel))
                            .positiveText(getString(R.string.ok)).callback(new DialogWrapper.ButtonCallback() {
                        @Override
                        public void onPositive() {
                            performClickEditMenu();
                            mChannelImageLayout.performClick();
                        }
                    }).show();
                } else {
                    Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
                    intent.putExtra("select_count_mode", 0);
                    intent.putExtra("select_landscape", true);
                    // Landscape selection is requested for the background; the result arrives in
                    // onActivityResult under REQUEST_BACKGROUND_IMAGE.
                    startActivityForResult(intent, REQUEST_BACKGROUND_IMAGE);
                }
            } else if (v == mChannelIconLayout) {
                if (!mIsEdit) {
                    DialogWrapper wrapper = new DialogWrapper(
                            mContext);
                    wrapper.title("修改").message("是否修改主题Logo").negativeText(getString(R.string.cancel))
                            .positiveText(getString(R.string.ok)).callback(new DialogWrapper.ButtonCallback() {
                        @Override
                        public void onPositive() {
                            performClickEditMenu();
                            mChannelIconLayout.performClick();
                        }
                    }).show();
                } else {
                    Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
                    intent.putExtra("select_count_mode", 0);
                    intent.putExtra("image_filter", true);
                    // The icon picker asks for an image filter instead of landscape selection and
                    // returns under request code 2.
                    startActivityForResult(intent, 2);
                }
            } else if (v != mChannelCityLayout && (v == mGpsUnsetLayout || v == mGpsEditView)) {
                Intent intent = new Intent(mContext, ChannelLocationChooseActivity.class);
                // The current gps, address and city code are passed so the chooser can start from
                // the existing location.
                intent.putExtra("gps", mChannel.getGps());
                intent.putExtra("address", mChannel.getAddress());
                intent.putExtra("cityCode", mChannel.getCityCode());
                SysApplication.startActivityForResult(mContext, intent, 103);
            }
        }
    }

    /**
     * Sends a follow request and, on a success code (0), updates the channel's role and follower
     * count locally so the screen changes without reloading.
     */
    private void follow() {
        ChannelRequest.getInstance().followChannel(mChannelId, new RequestManager.RequestListener<JSONData>(
        ) {
            @Override
            public void onError(String msg, String url, int requestCode) {
                ToastUtils.showToast(mContext, msg);
                mFollowView.setEnabled(true);
            }

            @Override
            public void onRequest() {
            }

            @Override
            public void onSuccess(JSONData result, String url, int requestCode, Class<JSONData> classT) {
                if (result.getCode() == 0) {
                    mChannel.setRole("follow");
                    mFollowView.setSelected(true);
                    mFollowView.setText("取消关注");
                    // The count goes up by one locally instead of being fetched again.
                    mChannel.setFollower_count(mChannel.getFollower_count() + 1);
                    mFollowCountView.setText(String.valueOf(mChannel.getFollower_count()));
                    ToastUtils.showToast(mContext, "关注主题成功");
                } else {
                    ToastUtils.showToast(mContext, "关注主题失败");
                }
                mFollowView.setEnabled(true);
            }
        });
    }

    /**
     * Sends an unfollow request; a success code clears the role and takes one off the local
     * follower count, mirroring follow.
     */
    private void unFollow() {
        ChannelRequest.getInstance().unfollowChannel(mChannelId, new RequestManager.RequestListener<JSONData>(
        ) {
            @Override
            public void onError(String msg, String url, int requestCode) {
                ToastUtils.showToast(mContext, msg);
                mFollowView.setEnabled(true);
            }

            @Override
            public void onRequest() {
            }

            @Override
            public void onSuccess(JSONData result, String url, int requestCode, Class<JSONData> classT) {
                if (result.getCode() == 0) {
                    mChannel.setRole(null);
                    mFollowView.setSelected(false);
                    mFollowView.setText("关注主题");
                    mChannel.setFollower_count(mChannel.getFollower_count() - 1);
                    mFollowCountView.setText(String.valueOf(mChannel.getFollower_count()));
                    ToastUtils.showToast(mContext, "取消关注成功");
                } else {
                    ToastUtils.showToast(mContext, "取消关注失败");
                }
                mFollowView.setEnabled(true);
            }

        });
    }

    /**
     * Draws mChannel into all views; loadState true is used only for fresh data from the refresh
     * listener and additionally sets up the follow button.
     */
    private void loadChannel(boolean loadState) {
        if (mChannel != null) {
            // mOwner counts as privileged only if the admin list exists and contains the current
            // user.
            mOwner = mChannel.getAdminUids() != null
                    && mChannel.getAdminUids().contains(AppCache.instance().getCurUser().getUid());
            mFollowCountView.setText(String.valueOf(mChannel.getFollower_count()));
            mDescView.setText(mChannel.getDes());
            mCategoryView.setText(mChannel.getCategory_name());
            mOwnerHeadView.show(mChannel.getOwner(), PhotoType.Type.SMALL);
            mChannelCityText.setText(mChannel.getRegion());
            //设置管理员权限
            if (AppCache.instance().getCurUser().getUid().equals(mChannel.getUid())) {
                mChannelImageLayout.setEnabled(true);
                mChannelImageLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.background_image_arrow).setVisibility(View.VISIBLE);
                mChannelIconLayout.setEnabled(true);
                mChannelIconLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.icon_image_arrow).setVisibility(View.VISIBLE);
            } else {
                mChannelImageLayout.setEnabled(false);
                mChannelIconLayout.setEnabled(false);
                findViewById(R.id.icon_image_arrow).setVisibility(View.INVISIBLE);
                findViewById(R.id.background_image_arrow).setVisibility(View.INVISIBLE);
            }
            // The city row is disabled here and enabled only by performClickEditMenu.
            mChannelCityLayout.setEnabled(false);
            loadLabel(mChannel.getTags());
        }
        // initViews calls this before the options menu exists, so mEditItem is still null the
        // first time; onCreateOptionsMenu sets the edit item's first visibility.
        if (mEditItem != null) {
            mEditItem.setVisible(mOwner);
        }

        // mOwner is false whenever mChannel is null, so the short-circuit keeps isGpsSetting from
        // being called on a null channel.
        if (mOwner && mChannel.isGpsSetting()) {
            mGpsLayout.setVisibility(View.VISIBLE);
            mGpsImageView.setImageURI(Uri.parse(getMapUrl(mChannel.getGps())));
            // An empty gps shows the "unset" layout the user can tap to pick a location; a
            // non-empty one shows the set layout with the address text.
            boolean tag = ToolUtils.isEmpty(mChannel.getGps());
            mGpsUnsetLayout.setVisibility(tag ? View.VISIBLE : View.GONE);
            mGpsSetLayout.setVisibility(tag ? View.GONE : View.VISIBLE);
            if (!tag) {
                mGpsTextView.setText("主题区域：" + mChannel.getAddress() + "附近");
            }
        } else {
            mGpsLayout.setVisibility(View.GONE);
        }

        if (loadState) {
            mFollowView.setVisibility(View.VISIBLE);
            // The channel's own user cannot unfollow, so the button shows as selected and stays
            // disabled.
            if (AppCache.instance().isMe(mChannel.getUid())) {
                mFollowView.setSelected(true);
                mFollowView.setEnabled(false);
                mFollowView.setText("管理员不能取消关注");
            } else {
                // Any non-empty role counts as following, so a role set to "follow" by follow()
                // and any other role value both show the unfollow text.
                boolean follow = !ToolUtils.isEmpty(mChannel.getRole());
                mFollowView.setSelected(follow);
                mFollowView.setText(follow ? "取消关注" : "关注主题");
            }
        }
    }

    /**
     * Builds a map image URL for a "longitude,latitude" string, using the app's cached gps when
     * the channel has none and a fixed point when neither exists.
     */
    private String getMapUrl(String gps) {
        if (ToolUtils.isEmpty(gps)) {
            gps = AppCache.instance().getGps();
        }
        LatLng baiduPoint;
        if (!ToolUtils.isEmpty(gps)) {
            // Index 0 is longitude and 1 is latitude, e.g. "114.4,30.5" gives LatLng(30.5, 114.4),
            // since LatLng takes latitude first.
            String[] ts = gps.split(",");
            double bd_lat = Double.valueOf(ts[1]);
            double bd_lon = Double.valueOf(ts[0]);
            baiduPoint = new LatLng(bd_lat, bd_lon);
        } else {
            baiduPoint = new LatLng(30.515901, 114.401838);
        }
        // The image is as wide as the screen and 100 times mDensity tall.
        return ToolUtils.buildScaledMapImageUrl(baiduPoint, mScreenWidth, 100 * mDensity);
    }

    /**
     * Redraws the tag chips from a comma-separated string; used for pending tags returned by the
     * tag editor.
     */
    private void loadLabel(String label) {
        // Old chips are removed first, so an empty or null string leaves the area blank.
        mLabelView.removeAllViews();
        if (!ToolUtils.isEmpty(label)) {
            int padding = ToolUtils.dpToPx(mContext, 8);
            // One params object is shared by all chips, giving each the same 6dp top and 5dp right
            // margin.
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = ToolUtils.dpToPx(mContext, 6);
            params.rightMargin = ToolUtils.dpToPx(mContext, 5);
            // Splitting "a,b,c" gives three chips with ids 101010, 101011 and 101012; parts are
            // not trimmed, so spaces after commas stay in the chip text.
            String[] labelArray = label.split(",");
            for (int i = 0; i < labelArray.length; i++) {
                TextView labelTextView = new TextView(mContext);
                labelTextView.setId(101010 + i);
                labelTextView.setBackgroundResource(R.drawable.btn_channel_label);
                labelTextView.setTextColor(Color.parseColor("#FFFFFF"));
                labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                labelTextView.setText(labelArray[i]);
                labelTextView.setMaxEms(10);
                labelTextView.setSingleLine();
                labelTextView.setPadding(padding, padding, padding, padding);
                labelTextView.setLayoutParams(params);
                mLabelView.addView(labelTextView);
            }
        }
    }

    /**
     * Same chip drawing as the String overload, but from the channel's Tag list; used when showing
     * stored channel data.
     */
    private void loadLabel(List<Tag> tags) {
        mLabelView.removeAllViews();
        if (tags != null && tags.size() > 0) {
            int padding = ToolUtils.dpToPx(mContext, 8);
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = ToolUtils.dpToPx(mContext, 6);
            params.rightMargin = ToolUtils.dpToPx(mContext, 5);
            for (int i = 0; i < tags.size(); i++) {
                TextView labelTextView = new TextView(mContext);
                labelTextView.setId(101010 + i);
                labelTextView.setBackgroundResource(R.drawable.btn_channel_label);
                labelTextView.setTextColor(Color.parseColor("#FFFFFF"));
                labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                labelTextView.setText(tags.get(i).getTag());
                labelTextView.setMaxEms(10);
                labelTextView.setSingleLine();
                labelTextView.setPadding(padding, padding, padding, padding);
                labelTextView.setLayoutParams(params);
                mLabelView.addView(labelTextView);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_info_layout);
        // initViews must run before initEvents, because it looks up the views that initEvents
        // attaches listeners to.
        initViews();
        initEvents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.channel_edit_menu, menu);
        mEditItem = menu.findItem(R.id.action_edit);
        mSaveItem = menu.findItem(R.id.action_save);
        // Save is hidden until edit mode is entered.
        mSaveItem.setVisible(false);
        if (mChannel != null) {
            // This first visibility is based on the role "owner"; later loadChannel calls replace
            // it with mOwner.
            mEditItem.setVisible(mChannel != null && "owner".equals(mChannel.getRole()));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mChannelUpdateTask != null) {
            // Detaches the listener from the task created in initViews; the task is null when
            // initViews closed the activity early.
            mChannelUpdateTask.removeUpdateListener();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit) {
            performClickEditMenu();
        } else if (item.getItemId() == R.id.action_save) {
            // Save first leaves edit mode, restoring the read-only layout, then sends the pending
            // changes.
            mIsEdit = false;
            mChannelCityLayout.setEnabled(false);
            findViewById(R.id.city_image_arrow).setVisibility(View.INVISIBLE);
            mOwnerLayout.setVisibility(View.VISIBLE);
            mFollowLayout.setVisibility(View.VISIBLE);
            mDescLayout.setEnabled(false);
            mCategoryLayout.setEnabled(false);
            mLabelLayout.setEnabled(false);
            mDescArrow.setVisibility(View.GONE);
            mCategoryArrow.setVisibility(View.GONE);
            mLabelArrow.setVisibility(View.GONE);
            mEditItem.setVisible(true);
            mSaveItem.setVisible(false);
            mFollowView.setVisibility(View.VISIBLE);
            // Runs after the layout is restored; if an image upload is still running, saveChannel
            // only shows progress and waits for the upload callback.
            saveChannel();
        }
        // Returns true for every item, so no other handler sees menu selections.
        return true;
    }

    /**
     * Enters edit mode only after a successful refresh (state 2); states 0 and 1 show a message
     * and change nothing.
     */
    private void performClickEditMenu() {
        if (mUpdateState == 0) {
            ToastUtils.showToast(mContext, "正在获取主题信息，请稍后编辑");
        } else if (mUpdateState == 1) {
            ToastUtils.showToast(mContext, "获取主题信息失败，无法编辑");
        } else if (mUpdateState == 2) {
            mIsEdit = true;
            // In edit mode the owner and follower rows and the follow button are hidden, and the
            // editable rows show their arrows.
            mOwnerLayout.setVisibility(View.GONE);
            mFollowLayout.setVisibility(View.GONE);
            mDescLayout.setEnabled(true);
            mCategoryLayout.setEnabled(true);
            mLabelLayout.setEnabled(true);
            mDescArrow.setVisibility(View.VISIBLE);
            mCategoryArrow.setVisibility(View.VISIBLE);
            mLabelArrow.setVisibility(View.VISIBLE);
            mEditItem.setVisible(false);
            mSaveItem.setVisible(true);
            mFollowView.setVisibility(View.INVISIBLE);
            mChannelCityLayout.setEnabled(true);
            findViewById(R.id.city_image_arrow).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends all pending edits in one request, but only if something changed: pending text, tags or
     * category, a picked image, or a displayed city different from the stored non-empty region.
     */
    private void saveChannel() {
        if (mDesc != null || mTags != null || mClassifies != null || mUploadProperty != 0
                || (!ToolUtils.isEmpty(mChannel.getRegion()) && !mChannel.getRegion().equals(mChannelCityText.getText()))) {
            // If an image upload is still marked BEGIN_KEY, the save is deferred: mSaveImage makes
            // the upload's complete or failure callback call this method again once the result is stored.
            if (mUploadProperty == UPBACKGROUND || mUploadProperty == UPICON) {
                if (mRequestMap.get(BACKGROUND_KEY) != null && BEGIN_KEY.equals(mRequestMap.get(BACKGROUND_KEY))
                        || mRequestMap.get(ICON_KEY) != null && BEGIN_KEY.equals(mRequestMap.get(ICON_KEY))) {
                    mSaveImage = true;
                    DialogHelper.showProgress(mContext, "上传图片...");
                    return;
                }
                if (FAILURE_KEY.equals(mRequestMap.get(BACKGROUND_KEY))) {
                    mRequestMap.remove(BACKGROUND_KEY);
                }
                if (FAILURE_KEY.equals(mRequestMap.get(ICON_KEY))) {
                    mRequestMap.remove(ICON_KEY);
                }
            }
            mRequestMap.put("channelId", String.valueOf(mChannel.getChannelId()));
            // The city name is sent only when the displayed text differs from the stored region.
            if (mChannel.getRegion() == null ? mChannelCityText.length() > 0
                    : !mChannel.getRegion().equals(mChannelCityText.getText())) {
                mRequestMap.put("city_name", mChannelCityText.getText().toString());
            }
            // The city code tag is set only by a city choice result, so it is sent only after one.
            if (mChannelCityText.getTag() != null) {
                mRequestMap.put("cityCode", String.valueOf(mChannelCityText.getTag()));
            }
            if (mDesc != null) {
                mRequestMap.put("des", mDesc);
            }
            if (mTags != null) {
                mRequestMap.put("tags", mTags);
            }
            if (mClassifies != null) {
                mRequestMap.put("category", mClassifies.getCategory());
            }
            ChannelRequest.getInstance().editChannel(mRequestMap, new RequestManager.RequestListener<JSONData>() {
                @Override
                public void onError(String msg, String url, int requestCode) {
                    DialogHelper.closeProgress();
                    ToastUtils.showToast(mContext, msg);
                    loadChannel(false);
                }

                @Override
                public void onRequest() {
                    DialogHelper.showProgress(mContext, "请等待...");
                }

                @Override
                public void onSuccess(JSONData result, String url, int requestCode, Class<JSONData> classT) {
                    DialogHelper.closeProgress();
                    if (result.getCode() == 0) {
                        // On success the pending values are copied into mChannel, stored through
                        // ObjectDBOperator and cleared, so a later save does not send them again.
                        if (mDesc != null) {
                            mChannel.setDes(mDesc);
                        }
                        if (mTags != null) {
                            List<Tag> tags = new ArrayList<>();
                            // Tags are rebuilt from the comma-separated string, each with an empty
                            // second field.
                            List<String> strings = Arrays.asList(mTags.split(","));
                            for (String str : strings) {
                                tags.add(new Tag(str, ""));
                            }
                            mChannel.setTags(tags);
                        }
                        if (mClassifies != null) {
                            mChannel.setCategory(mClassifies.getCategory());
                            mChannel.setCategory_name(mClassifies.getCategory_name());
                        }
                        ObjectDBOperator.getInstance().putChannel(mChannel);
                        mDesc = null;
                        mTags = null;
                        mClassifies = null;
                        ToastUtils.showToast(mContext, "主题编辑完成");
                        // Clears the shared request map so values from this save are not sent with
                        // the next one.
                        mRequestMap.getUrlConcurrentHashMap().clear();
                        EventBus.getDefault().post(new MessageEvent("android.intent.action.CHANNEL_UPDATE_ACTION"));
                    } else {
                        ToastUtils.showToast(mContext, "主题编辑失败");
                        // On a failure code the views are redrawn from mChannel, which no longer
                        // shows the unsaved pending values.
                        loadChannel(false);
                    }
                }
            });
        }
    }

    /**
     * Saves a location right away with its own request map, separate from mRequestMap; on success
     * it updates mChannel, stores it, posts the update event and redraws.
     */
    private void saveChannelGps(final String gps, final String add) {
        // The gps string built in onActivityResult is never null, so this check only matters for
        // other callers.
        if (gps != null) {
            RequestMap requestMap = new RequestMap();
            requestMap.put("channelId", mChannel.getChannelId());
            requestMap.put("address", add);
            requestMap.put("gps", gps);
            ChannelRequest.getInstance().editChannel(requestMap, new RequestManager.RequestListener<JSONData>() {
                @Override
                public void onError(String msg, String url, int requestCode) {
                    DialogHelper.closeProgress();
                    ToastUtils.showToast(mContext, msg);
                }

                @Override
                public void onRequest() {
                    DialogHelper.showProgress(mContext, "请等待...");
                }

                @Override
                public void onSuccess(JSONData result, String url, int requestCode, Class<JSONData> classT) {
                    DialogHelper.closeProgress();
                    if (result.getCode() == 0) {
                        mChannel.setGps(gps);
                        mChannel.setAddress(add);
                        ObjectDBOperator.getInstance().putChannel(mChannel);
                        EventBus.getDefault().post(new MessageEvent("android.intent.action.CHANNEL_UPDATE_ACTION"));
                        ToastUtils.showToast(mContext, "主题区域标记成功");
                        loadChannel(false);
                    } else {
                        ToastUtils.showToast(mContext, "主题区域标记失败");
                    }
                }
            });
        }
    }
}
