/*
 * Collects the text, channel and photo for a new moment, then hands them all to ChannelActivity
 * rather than sending anything itself. initViews reads the photo path, an optional fixed channel
 * and the tag list from the launching intent. A channel picked through ChannelListActivity, or a
 * photo edited with the PG edit SDK, comes back through onActivityResult and overwrites
 * mChooseChannel, mChannelId or mPath. publishMoment runs from the publish menu item and packs
 * these shared fields into mRequestMap, so the picker and the editor must return before it for
 * their results to be sent.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.http.RequestMap;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.dalvinix.core.model.pair.Channel;
import com.dalvinix.core.model.pair.Tag;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.pinguo.edit.sdk.PGEditActivity;
import us.pinguo.edit.sdk.base.PGEditSDK;

public class MomentPublishActivity extends BaseActivity {

    /**
     * Filled from the "label" extra's JSON in initViews, then written back out as JSON into the
     * "tags" request field.
     */
    private List<Tag> mTags = new ArrayList<Tag>();
    private SimpleDraweeView mPhotoView;
    /**
     * Passed whole as the "map" extra, so every field put here reaches ChannelActivity.
     */
    private RequestMap mRequestMap = new RequestMap();
    private String mPath;
    /**
     * Set only by the dialog's positive button. It lets publishMoment go on with no channel id,
     * and then the "channelId" key is left out of the map.
     */
    private boolean mDefaultChannel;
    /**
     * Comes from the launching intent and locks the channel row. publishMoment prefers it over
     * mChooseChannel.
     */
    private Channel mChannel;
    /**
     * Set from the picker's result under request code 100.
     */
    private Channel mChooseChannel;
    private String mChannelId;
    private TextView mChannelView;
    private EditText mInputView;
    private View mChannelLayout;
    private Toolbar mToolbar;
    private View mChannelArrow;

    private void publishMoment() {
        String input = mInputView.getText().toString().trim();
        // With no channel the user is asked first. Answering yes sets mDefaultChannel and calls
        // this method again, which then passes this check. Answering no leaves the screen as it
        // was.
        if (!mDefaultChannel && mChannelId == null) {
            new DialogWrapper(mContext).title(R.string.prompt).message("\u4F60\u8FD8\u6CA1\u6709\u4E3A\u8FD9\u6761\u52A8\u6001\u8BBE\u5B9A\u4E3B\u9898\n\u662F\u5426\u5C06\u5176\u53D1\u5E03\u5230\u5B98\u65B9\u9ED8\u8BA4\u4E3B\u9898\u5F53\u4E2D\uFF1F")
                    .positiveText("\u662F").negativeText("\u5426").callback(new DialogWrapper.ButtonCallback() {

                        @Override
                        public void onPositive() {
                            mDefaultChannel = true;
                            publishMoment();
                        }

                        @Override
                        public void onNegative() {
                        }
                    }).show();
            // The dialog does not block, so returning here keeps the request from being built
            // before the user answers.
            return;
        }
        if (mChannelId != null)
            mRequestMap.put("channelId", mChannelId);
        mRequestMap.put("cityCode", AppCache.instance().getCityCode());
        mRequestMap.put("text", input);
        mRequestMap.put("gps", AppCache.instance().getGps());
        mRequestMap.put("tags", Utils.json(mTags));
        mRequestMap.put("taobao", getIntent().getStringExtra("taobao"));
        Intent intent = new Intent(mContext, ChannelActivity.class);
        // Picks in order: the channel fixed by the intent, then the picked channel, and otherwise
        // the string id "1000" under a different extra key.
        if (mChannel != null || mChooseChannel != null) {
            if (mChannel != null)
                intent.putExtra("channel", Utils.json(mChannel));
            else
                intent.putExtra("channel", Utils.json(mChooseChannel));
        } else {
            intent.putExtra("channelId", "1000");
        }
        intent.putExtra("uploadPath", mPath);
        intent.putExtra("map", mRequestMap);
        SysApplication.startActivity(mContext, intent);
        // Drops the ImageAccessoryActivity entry from the application's activity list, and
        // finish() then ends this screen too.
        SysApplication.getInstance().removeActivity(ImageAccessoryActivity.class.getName());
        finish();
    }

    @Override
    protected void initEvents() {
        mChannelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 100 is matched in onActivityResult to read the chosen channel.
                Intent intent = new Intent(mContext, ChannelListActivity.class);
                intent.putExtra("type", "publish");
                SysApplication.startActivityForResult(mContext, intent, 100);
            }
        });
        mPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Source and destination are both mPath. The editor's returned path is read in
                // onActivityResult under request code 50016.
                PGEditSDK.instance().startEdit(MomentPublishActivity.this, PGEditActivity.class, mPath, mPath);
            }
        });
    }

    @Override
    protected void initViews() {
        mToolbar = (Toolbar) findViewById(R.id.actionBar);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setTitle("发布动态");
        setSupportActionBar(mToolbar);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mInputView = (EditText) findViewById(R.id.inputView);
        mPhotoView = (SimpleDraweeView) findViewById(R.id.cornerView);
        mChannelView = (TextView) findViewById(R.id.channelView);
        mChannelLayout = findViewById(R.id.channelLayout);
        mChannelArrow = findViewById(R.id.channelArrow);
        // A path is required. With none, the screen finishes before the tags or the photo are
        // loaded.
        mPath = getIntent().getStringExtra("path");
        mChannel = Utils.parse(getIntent().getStringExtra("channel"), Channel.class);
        if (ToolUtils.isEmpty(mPath)) {
            finish();
            return;
        }
        mTags = Utils.parse(getIntent().getStringExtra("label"), new TypeToken<ArrayList<Tag>>() {
        }.getType());
        // A channel passed in is fixed: the row is disabled and its arrow hidden, so the picker
        // can't be opened.
        if (mChannel != null) {
            mChannelId = mChannel.getChannelId();
            mChannelLayout.setEnabled(false);
            mChannelView.setText(mChannel.getSubject());
            mChannelArrow.setVisibility(View.GONE);
        }
        mPhotoView.setImageURI(Uri.fromFile(new File(mPath)));
    }

    public void upLoadPic(String path) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            mChooseChannel = Utils.parse(data.getStringExtra("channel"), Channel.class);
            // The picked channel's id replaces any earlier choice, and the row shows its subject.
            mChannelId = mChooseChannel.getChannelId();
            mChannelView.setText(mChooseChannel.getSubject());
        } else if (requestCode == 50016 && resultCode == RESULT_OK) {
            // 编辑成功返回
            mPath = PGEditSDK.instance().handleEditResult(data).getReturnPhotoPath();
            Uri photoUri = Uri.fromFile(new File(mPath));
            Fresco.getImagePipeline().evictFromMemoryCache(photoUri);
            mPhotoView.setImageURI(photoUri);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation, and toolbar navigation goes through here as well.
        // Only the positive button calls the superclass back handling.
        new DialogWrapper(mContext).title("操作").message("是否放弃发布这条动态?").positiveText(getString(R.string.ok))
                .negativeText("继续").callback(new DialogWrapper.ButtonCallback() {
                    @Override
                    public void onPositive() {
                        MomentPublishActivity.super.onBackPressed();
                    }
                }).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_publish_layout);
        initViews();
        initEvents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.moment_publish_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so any item counts as handled even though only the publish
        // action does anything.
        if (item.getItemId() == R.id.action_publish) {
            publishMoment();
        }
        return true;
    }

}
