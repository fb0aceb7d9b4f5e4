/*
 * Lets the user switch between two pull-to-refresh lists with a radio group placed in the toolbar,
 * and pick a photo to publish from the camera or the gallery. Picking a photo runs a chain of
 * activity results. A camera result (request 7) or a gallery result (9162) goes to beginCrop,
 * which starts the cropper. The crop result (6709) goes to handleCrop, which opens
 * ImageFilterActivity with the cropped file's URI. The camera target URI is kept in a field and
 * saved in the instance state, and the activity is registered with the default EventBus from
 * initEvents until onDestroy.
 */
package com.dalvinix.pair.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.NetworkUtil;
import com.dalvinix.pair.util.AppPaths;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;
import com.dalvinix.library.image.choose.zoomcrop.Crop;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class MomentActivity extends BaseActivity implements View.OnClickListener{


    private RadioGroup mRadioGroup;
    private Toolbar mToolbar;
    PullListView mHotListView;
    PullListView mNewListView;
    /**
     * True while the second list is shown and false while the first is; only the radio group
     * listener sets it.
     */
    boolean mShowNew;
    private View mPhotoView;
    private EditText mInputText;
    private TextView mPublishView;
    private View mStatusLayout;
    private View mPhotoLayout;
    private ImageView mPublishPhoto;
    private ImageView mChoosePhoto;
    private View mDeletePhoto;
    /**
     * File URI that the camera writes into, set when the camera option is picked. onActivityResult
     * reads its path for request 7, so it has to survive the activity being recreated while the
     * camera is in front.
     */
    Uri mCameraOutUri;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target before the views are built, so a pending camera result can
        // still find its file after recreation.
        if (savedInstanceState != null) {
            mCameraOutUri = savedInstanceState.getParcelable("camera_out_uri");
        }
        this.setContentView(R.layout.activity_moment);
        initViews();
        initEvents();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreate, or the camera URI is lost on
        // recreation.
        outState.putParcelable("camera_out_uri", mCameraOutUri);
    }

    /**
     * A null source only shows a toast. Any exception from clearing the cache or starting the crop
     * is printed and swallowed, so the user then sees nothing happen.
     */
    private void beginCrop(Uri source) {
        if (source == null) {
            ToastUtils.show(mContext, "上传头像失败,请重试");
        } else {
            try {
                File dir = new File(AppPaths.imageCacheDir);
                // listFiles returns null when the directory is missing or cannot be read, hence
                // the null check before looping.
                File[] files = dir.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        // Deletes every earlier crop output, meaning any file whose name contains
                        // "cropped", so only the newest crop stays in the image cache.
                        if (file.getName().contains("cropped")) {
                            file.delete();
                        }
                    }
                }

                // The millisecond timestamp gives each crop a fresh name of the form
                // cropped_<millis>.jpg, which the cleanup above will match next time.
                Uri outputUri = Uri.fromFile(new File(dir, "cropped_"
                        + System.currentTimeMillis() + ".jpg"));

                new Crop(source).output(outputUri).withWidth(5000).start(MomentActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * On RESULT_OK, and only while the network is connected, passes the crop output URI as a
     * string under "uri" to ImageFilterActivity. Result code 404 carries a Throwable under
     * "error", and its message is shown. Any other code, such as a cancel, does nothing.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            if (!NetworkUtil.isConnected(mContext)) {
                ToastUtils.show(mContext, getString(R.string.network_exception));
            } else {
                Bundle bundle = new Bundle();
                Uri muri = Crop.getOutput(result);
                bundle.putString("uri", muri.toString());
                SysApplication.startActivity(mContext, ImageFilterActivity.class, bundle);
            }
        } else if (resultCode == 404) {
            // the cropper reported an error
            ToastUtils.show(mContext, ((Throwable) result.getSerializableExtra("error")).getMessage());
        }
    }
    /**
     * Item 0 starts the camera through ToolUtils.takePhoto and keeps the URI it returns for the
     * result. Item 1 asks any app for an image with request code 9162, which onActivityResult
     * routes to beginCrop.
     */
    private void showChooseImageDialog() {
        new DialogWrapper(mContext).title(getString(R.string.upload_image)).items(
                new String[]{getString(R.string.from_camera),
                        getString(R.string.from_gallery)},
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                mCameraOutUri = ToolUtils.takePhoto(mContext);
                                break;
                            case 1:
                                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 9162);
                                break;
                        }
                    }
                }).show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 7: photo taken with the camera, 9162: image picked, 6709: crop finished
        if (7 == requestCode || data != null) {
            try {
                if (requestCode == 9162 && resultCode == RESULT_OK) {
                    beginCrop(data.getData());
                } else if (7 == requestCode) {
                    // Only a file with bytes available goes to the cropper and an empty file is
                    // skipped. A missing file throws FileNotFoundException, which the catch below
                    // swallows.
                    InputStream open = new FileInputStream(mCameraOutUri.getPath());
                    if (open.available() > 0) {
                        beginCrop(mCameraOutUri);/* 获取成功 */
                    }
                    open.close();
                } else if (requestCode == 6709) {
                    handleCrop(resultCode, data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initViews() {
        mToolbar = (Toolbar) this.findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.mipmap.ic_back);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The radio group sits in a layout added into the toolbar, so it is looked up in
        // contentView rather than in the activity.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.moment_toolbar_content, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mToolbar.addView(contentView, lp);
        mRadioGroup = (RadioGroup) contentView.findViewById(R.id.radio_group);
        mHotListView = (PullListView) this.findViewById(R.id.pull_list_view);
        mNewListView = (PullListView) this.findViewById(R.id.pull_list_view2);
        mPhotoView = this.findViewById(R.id.item_layout);
        mInputText = (EditText) this.findViewById(R.id.et_publish);
        mPublishView = (TextView) this.findViewById(R.id.tv_publish);
        mStatusLayout = this.findViewById(R.id.layout_publish_room);
        mPhotoLayout = this.findViewById(R.id.room_photo_layout);
        mPublishPhoto = (ImageView) this.findViewById(R.id.image_view);
        mChoosePhoto = (ImageView) this.findViewById(R.id.del_view);
        mDeletePhoto = this.findViewById(R.id.del_photo);
    }

    @Override
    protected void initEvents() {
        // Shows exactly one of the two lists. A checked id other than the two buttons changes
        // nothing.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_hot:
                        mHotListView.setVisibility(View.VISIBLE);
                        mNewListView.setVisibility(View.GONE);
                        mShowNew = false;
                        break;
                    case R.id.rb_new:
                        mHotListView.setVisibility(View.GONE);
                        mNewListView.setVisibility(View.VISIBLE);
                        mShowNew = true;
                        break;
                }
            }
        });
        mPhotoView.setOnClickListener(this);
        mPublishView.setOnClickListener(this);
        mDeletePhoto.setOnClickListener(this);

        // This registration is paired with the unregister in onDestroy. Posted MessageEvents reach
        // onEventMainThread on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        if(v == mPhotoView){
            this.showChooseImageDialog();
        }else if(v == mPublishView){

        }else if(v == mDeletePhoto){

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(MessageEvent eventUtil) {
        if( "android.intent.action.UPDATE_WEEKEND_PAIRED_ACTION".equals(eventUtil.getEventType())){
        }
    }

}
