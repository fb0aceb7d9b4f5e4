/*
 * Hosts the image grid fragment as a picker and returns the chosen file paths to the caller as a
 * string list under EXTRA_RESULT. onCreate reads the launch extras, passes them to the fragment in
 * a bundle, and builds a toolbar with a counting submit button. The fragment then reports picks,
 * unpicks, single picks and camera shots through the Callback methods. A single pick may pass
 * through a landscape check, a crop step (optionally followed by the filter editor) or a
 * background compression, and each of these routes ends in onComplete. resultList is the state
 * shared by the callbacks and the submit button.
 */
package com.dalvinix.library.image.choose;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.dalvinix.pair.util.Logger;
import com.dalvinix.library.R;
import com.dalvinix.library.image.choose.utils.CropUtil;
import com.dalvinix.library.image.choose.utils.ImageChooseUtils;
import com.dalvinix.library.image.choose.zoomcrop.Crop;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import us.pinguo.edit.sdk.PGEditActivity;
import us.pinguo.edit.sdk.base.PGEditSDK;

/**
 * 多图选择
 */
public class MultiImageSelectorActivity extends MonitoredActivity implements MultiImageSelectorFragment.Callback {

    /**
     * 最大图片选择次数，int类型
     */
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    /**
     * 图片选择模式，int类型
     */
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    /**
     * 是否显示相机，boolean类型
     */
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    /**
     * Boolean; when true, a single pick is checked and re-encoded by checkLandscapeImage instead
     * of being cropped or compressed.
     */
    public static final String EXTRA_SELECT_LANDSCAPE = "select_landscape";
    /**
     * Boolean; when true, a cropped image is opened in the edit SDK before the result is returned.
     */
    public static final String EXTRA_HAS_IMAGE_FILTER = "image_filter";
    /**
     * Boolean; used for a single pick only when neither the landscape check nor cropping applies.
     */
    public static final String EXTRA_IMAGE_COMPRESS = "image_compress";
    /**
     * Defaults to true in onCreate, so single picks are cropped unless the caller turns this off.
     */
    public static final String EXTRA_SHOW_CROP = "show_crop";    //是否显示裁剪
    /**
     * 默认选择集
     */
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    /**
     * 选择结果，返回为 ArrayList&lt;String&gt; 图片路径集合
     */
    public static final String EXTRA_RESULT = "select_result";

    public static final String EXTRA_ATTRIBUTE_VALUES = "extra_attribute";

    /**
     * In single mode the submit button is hidden, and only onComplete finishes the activity with a
     * result.
     */
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;
    public static final int REQUEST_IMAGE = 2;
    public static final int HAS_CROP = 3;
    /**
     * Results with this request code are forwarded to this activity's caller unchanged.
     */
    public static final int REQUEST_MULTI_IMAGE = 3;

    /**
     * Holds the paths chosen so far. In multi mode it is seeded from EXTRA_DEFAULT_SELECTED_LIST,
     * and this same list object is handed to the fragment as "default_result".
     */
    private ArrayList<String> resultList = new ArrayList<String>();
    private Toolbar mToolbar;
    private Button mSubmitButton;
    /**
     * Maximum selection count, shown as the denominator of the button label, for example "完成2/9".
     */
    private int mDefaultCount;
    private int mode;
    private boolean mSelectLandscape;
    private boolean mHasImageFilter;
    private boolean mImageCompress;
    private boolean mIsShowCrop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);

        Intent intent = getIntent();
        mDefaultCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
        mode = intent.getIntExtra(EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
        boolean isShow = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
        mSelectLandscape = intent.getBooleanExtra(EXTRA_SELECT_LANDSCAPE, false);
        mHasImageFilter = intent.getBooleanExtra(EXTRA_HAS_IMAGE_FILTER, false);
        mImageCompress = intent.getBooleanExtra(EXTRA_IMAGE_COMPRESS, false);
        mIsShowCrop = intent.getBooleanExtra(EXTRA_SHOW_CROP, true);
        // The preselected list is read only in multi mode, so single mode always starts with an
        // empty list.
        if (mode == MODE_MULTI && intent.hasExtra(EXTRA_DEFAULT_SELECTED_LIST)) {
            resultList = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        }

        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_SELECT_COUNT, mDefaultCount);
        bundle.putInt(EXTRA_SELECT_MODE, mode);
        bundle.putBoolean(EXTRA_SHOW_CAMERA, isShow);
        bundle.putBoolean(EXTRA_SHOW_CROP, mIsShowCrop);
        // The fragment reads the preselection under "default_result", not under
        // EXTRA_DEFAULT_SELECTED_LIST.
        bundle.putStringArrayList("default_result", resultList);
        Fragment fragment = Fragment.instantiate(this, MultiImageSelectorFragment.class.getName(), bundle);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.image_grid, fragment)
                .commit();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_white);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation always reports RESULT_CANCELED, even when some images are
                // already ticked.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        mToolbar.setTitle("选择图片");

        // The view is inflated without a parent, so its layout params are set explicitly with
        // Gravity.RIGHT to place the button at the toolbar's right end.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_ok_menu, null);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
        view.setLayoutParams(layoutParams);
        mToolbar.addView(view);
        mSubmitButton = (Button) view.findViewById(R.id.commit);
        // Initial button state: hidden in single mode. In multi mode with two preselected of nine
        // it shows "完成2/9" and is enabled; with none selected it shows "完成" and is disabled.
        if (mode == MODE_SINGLE) {
            mSubmitButton.setVisibility(View.GONE);
        } else {
            if (resultList != null && resultList.size() > 0) {
                // 有图片之后，点击相当于选择图片
                mSubmitButton.setVisibility(View.VISIBLE);
                mSubmitButton.setText("完成" + resultList.size() + "/" + mDefaultCount);
                mSubmitButton.setEnabled(true);
            } else {
                mSubmitButton.setVisibility(View.VISIBLE);
                mSubmitButton.setText("完成");
                mSubmitButton.setEnabled(false);
            }
        }
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 选择图片
                if (resultList != null && resultList.size() > 0) {
                    Intent data = new Intent();
                    data.putStringArrayListExtra(EXTRA_RESULT, resultList);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    /**
     * Only the first matching flag applies, in this order: the landscape check, then cropping,
     * then compression, and otherwise the raw path is returned.
     */
    @Override
    public void onSingleImageSelected(final String path) {
        // 单选返回
        if (mSelectLandscape) {
            String result = null;
            try {
                // The raw path is wrapped as a file URI for the content resolver. A null result
                // means a toast was shown and the picker stays open.
                result = checkLandscapeImage(Uri.parse("file://" + path));
                if (result != null)
                    onComplete(result);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (mIsShowCrop) {
            // The crop result comes back through onActivityResult.
            ImageChooseUtils.startCorp(this, new File(path));
        } else if (mImageCompress) {
            // Compression writes to the crop temp file behind a progress message, and onComplete
            // receives the compressed path.
            CropUtil.startBackgroundJob(this, null, "图片处理...",
                    new Runnable() {
                        public void run() {
                            onComplete(ImageChooseUtils.imageCompress(path, ImageChooseUtils.getCropTemFile().getAbsolutePath()));
                        }
                    },
                    new Handler());

        } else {
            onComplete(path);
        }

    }

    /**
     * 检查图片
     */
    private String checkLandscapeImage(Uri imageUri) throws IOException {
        // The bounds are decoded first with inJustDecodeBounds, so no pixels are allocated. The
        // stream is then closed and reopened later for the full decode, because a consumed stream
        // cannot be rewound.
        String result = null;
        InputStream input = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            input = getContentResolver().openInputStream(imageUri);
            BitmapFactory.decodeStream(input, null, options);
        } finally {
            CropUtil.closeSilently(input);
        }
        try {
            // Acceptance rules: the shorter side must be at least 300, the width must exceed the
            // height, and width/height must be at most 3. For example, 1200x500 gives 2.4 and is
            // accepted, 1600x500 gives 3.2 and is rejected, and 800x800 is rejected as not wider
            // than tall.
            if (Math.min(options.outHeight, options.outWidth) < 300) {
                Toast.makeText(this, "清晰度较低，请另选图片", Toast.LENGTH_SHORT).show();
            } else {
                if (options.outWidth > options.outHeight) {
                    if ((options.outWidth + 0.0f) / (options.outHeight) > 3.0f) {
                        Toast.makeText(this, "图片不合适用来做背景,请选择一张宽度稍大于高度的图片", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Logger.e((options.outWidth + 0f) / (options.outHeight) + " calculateBitmapSampleSize ");
                        // Accepted images are re-encoded into a new timestamped file in the image
                        // cache directory.
                        File fileTemFile = new File(new File(ImageChooseUtils.IMAGE_FILE_CACHE_DIR), "cropped_" + System.currentTimeMillis() + ".jpg");
                        if (!fileTemFile.exists()) {
                            fileTemFile.createNewFile();
                        }
                        input = getContentResolver().openInputStream(imageUri);
                        Bitmap bitmap = BitmapFactory.decodeStream(input);
                        CropUtil.closeSilently(input);
                        String exif = CropUtil.getExifInfo(new File(imageUri.getPath()));
                        // The output path is returned only when compressImage reports success;
                        // otherwise result stays null.
                        Boolean flag = CropUtil.compressImage(bitmap, 1080, fileTemFile.getAbsolutePath(), exif, 95);
                        if (flag) {
                            result = fileTemFile.getAbsolutePath();
                        }
                    }
                } else {
                    Toast.makeText(this, "图片不合适用来做背景,请选择一张长方形图片", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Duplicate paths are ignored, but the counter label is still refreshed.
     */
    @Override
    public void onImageSelected(String path) {
        if (!resultList.contains(path)) {
            resultList.add(path);
        }
        // 有图片之后，改变按钮状态
        if (resultList.size() > 0) {
            mSubmitButton.setText("完成" + resultList.size() + "/" + mDefaultCount);
            if (!mSubmitButton.isEnabled()) {
                mSubmitButton.setEnabled(true);
            }
        }
    }

    /**
     * The label is refreshed whether or not the path was present. When the list empties, the
     * button reverts to the disabled "完成" state that onCreate uses.
     */
    @Override
    public void onImageUnselected(String path) {
        if (resultList.contains(path)) {
            resultList.remove(path);
            mSubmitButton.setText("完成" + resultList.size() + "/" + mDefaultCount);
        } else {
            mSubmitButton.setText("完成" + resultList.size() + "/" + mDefaultCount);
        }
        // 当为选择图片时候的状态
        if (resultList.size() == 0) {
            mSubmitButton.setText("完成");
            mSubmitButton.setEnabled(false);
        }
    }

    @Override
    public void onCameraShot(File imageFile) {
        // A null file is ignored and the picker stays open.
        if (imageFile != null) {
            onComplete(imageFile.getPath());
        }
    }

    /**
     * The path is appended to the whole resultList, so in multi mode the returned list also
     * contains every earlier pick.
     */
    public void onComplete(String path) {
        resultList.add(path);
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, resultList);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Keeps the cropped image so that it can still be returned if the filter editor reports result
     * code 2.
     */
    Uri mCropImagePath;

    @Override
    public void onCorpComplete(Uri uri) {
        if (uri != null) {
            onComplete(uri.getPath());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // 6709: crop request, 50016: image filter edit request
        if (requestCode == 6709) {
            if (resultCode == RESULT_OK) {
                mCropImagePath = Crop.getOutput(result);
                if (mCropImagePath != null) {
                    // The editor gets the cropped file as both input and output path, so an edit
                    // replaces the cropped image in place.
                    if (mHasImageFilter) {
                        PGEditSDK.instance().startEdit(MultiImageSelectorActivity.this, PGEditActivity.class, mCropImagePath.getPath(), mCropImagePath.getPath());
                    } else {
                        onCorpComplete(mCropImagePath);
                    }
                }
            }
        } else if (requestCode == 50016) {
            if (resultCode == RESULT_OK) {
                onComplete(PGEditSDK.instance().handleEditResult(result).getReturnPhotoPath());
            } else if (resultCode == 2) {
                onCorpComplete(mCropImagePath);
            }
        } else if (requestCode == MultiImageSelectorActivity.REQUEST_MULTI_IMAGE) {
            if (resultCode == MultiImageSelectorActivity.RESULT_OK) {

                // The nested picker's intent is passed through as this activity's own result.
                setResult(MultiImageSelectorActivity.RESULT_OK, result);
                finish();
            }
        }

    }

}
