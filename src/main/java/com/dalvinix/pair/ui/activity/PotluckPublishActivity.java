/*
 * Lets the user write a potluck title and content, attach up to nine images and add details from a
 * settings screen before publishing. Images picked in the selector are kept as paths in a list
 * that ends with an "add" marker, which the horizontal adapter shows as the add tile. Publishing
 * from the toolbar menu first checks the text fields and the five required details, then
 * compresses and uploads the images one by one on a background task. It reports progress through a
 * handler, then either publishes or offers to retry the failed images, keeping earlier successes.
 * Extra fields from the settings screen are merged into one shared request map, which publish
 * fills with title, content and image keys.
 */
package com.dalvinix.pair.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.squareup.picasso.Picasso;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.library.image.choose.MultiImageSelectorActivity;
import com.dalvinix.library.image.choose.utils.CropUtil;
import com.dalvinix.library.image.choose.utils.ImageChooseUtils;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.model.UpLoadImage;
import com.dalvinix.pair.request.api.PotluckRequest;
import com.dalvinix.pair.request.async.FileUploadManager;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.InterceptEditText;
import com.dalvinix.pair.ui.views.dialog.DialogHelper;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;
import com.dalvinix.pair.ui.views.emoticons.EmoteInputView;
import com.dalvinix.pair.ui.views.emoticons.EmoticonsEditText;
import com.dalvinix.pair.ui.views.widget.BadgeView;
import com.dalvinix.pair.ui.views.widget.materialswipeprogressbar.CircleProgressBar;
import com.dalvinix.pair.util.ToastUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Every bound field and the adapter are only valid after onCreate has run setContentView, the
 * injection and the three init steps in that order.
 */
public class PotluckPublishActivity extends BaseActivity {

    @InjectView(R.id.actionBar)
    Toolbar mToolbar;
    @InjectView(R.id.title)
    InterceptEditText mTitle;
    @InjectView(R.id.content)
    EmoticonsEditText mContent;

    @InjectView(R.id.more_info)
    TextView mMoreInfo;
    @InjectView(R.id.emote_btn)
    ImageView mEmoteBtn;
    @InjectView(R.id.image_btn)
    ImageView mImageBtn;

    @InjectView(R.id.image_badge)
    BadgeView mImageBadge;
    @InjectView(R.id.emote_inputview)
    EmoteInputView mEmoteInputView;

    @InjectView(android.R.id.list)
    RecyclerView mRecyclerView;

    @InjectView(R.id.select_count)
    TextView mSelectCount;
    @InjectView(R.id.image_choose_layout)
    LinearLayout mImageChooseLayout;

    @InjectView(R.id.progress)
    CircleProgressBar mProgressView;

    @InjectView(R.id.upload_layout)
    FrameLayout mUploadLayout;

    private ImageSelectAdapter mImageSelectAdapter;
    private InputMethodManager mInputManager;
    /**
     * Shared request parameters: filled by the settings screen's result and by publish, and handed
     * to the settings screen so it sees current values.
     */
    private RequestMap mRequestMap = new RequestMap();

    /**
     * Paths that failed in the last upload pass; when it is non-empty, the next publish retries
     * only these instead of the whole selection.
     */
    private ArrayList<String> mUpFailList = new ArrayList<>();
    /**
     * Keys of uploaded images, sent as "images". It is cleared only when a pass covers the whole
     * selection, so successes from earlier passes are kept when failed images are retried.
     */
    private ArrayList<UpLoadImage> mUpSucceedList = new ArrayList<>();
    /**
     * Paths uploaded in the current pass; the handler reads its size as the progress total.
     */
    private ArrayList<String> mSetupUpList = new ArrayList<>();

    //图片上传时AsyncTask
    private AsyncTask<Void, Void, Boolean> mAsyncTask;

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch
     * views while the upload loop runs in the background.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                // arg1 is the number of successful uploads so far, so the second success out of
                // five shows "2/5".
                mProgressView.setProgressText(String.format("%d/%d", msg.arg1
                        , mSetupUpList.size()));
            }
            return false;
        }
    });

    /**
     * Opens the settings screen with the current map under request code 100; onActivityResult
     * merges the map it returns.
     */
    @OnClick(R.id.more_info)
    public void itemClick() {
        Intent intent = new Intent(mContext, PotluckSettingActivity.class);
        intent.putExtra("map", mRequestMap);
        startActivityForResult(intent, 100);
    }

    /**
     * The emote panel and the image panel never stay open together: opening one hides the other,
     * and pressing the same button again hides it.
     */
    @OnClick({R.id.emote_btn, R.id.image_btn})
    public void plugItemClick(View view) {
        hideKeyBoard();

        if (view.getId() == R.id.emote_btn) {
            mImageChooseLayout.setVisibility(View.GONE);
            // isShown is false if the view or any ancestor is hidden, so the panel flips between
            // shown and gone.
            mEmoteInputView.setVisibility(mEmoteInputView.isShown() ? View.GONE : View.VISIBLE);
        } else if (view.getId() == R.id.image_btn) {
            mEmoteInputView.setVisibility(View.GONE);
            mImageChooseLayout.setVisibility(mImageChooseLayout.isShown() ? View.GONE : View.VISIBLE);
        }
    }

    private void refreshSelectCount() {
        // The "add" marker is the last entry, so it is subtracted: three images plus the marker
        // give size 3 and the text "3/9". At zero the badge is hidden.
        int size = mImageData.size() - 1;
        mImageBadge.setVisibility(size == 0 ? View.GONE : View.VISIBLE);
        mImageBadge.setText(String.valueOf(size));
        mImageSelectAdapter.notifyDataSetChanged();
        mSelectCount.setText(size + "/9");
    }

    /**
     * Touching the title or content closes both panels; returning false lets the touch still reach
     * the text field so it can take focus.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            mImageChooseLayout.setVisibility(View.GONE);
            mEmoteInputView.setVisibility(View.GONE);
            return false;
        }
    };

    private void hideKeyBoard() {
        mInputManager.hideSoftInputFromWindow(mContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void initActionBar() {
        mToolbar.setTitle("发布Potluck聚会");
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mToolbar.inflateMenu(R.menu.publish_menu);

        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The menu handler returns false in every branch; a blank title or content only
                // shows a toast and stops the publish.
                if (ToolUtils.isEmpty(mTitle.getText().toString())) {
                    ToastUtils.showToast(mContext, "标题没有填写完整！");
                    return false;
                }

                if (ToolUtils.isEmpty(mContent.getText().toString())) {
                    ToastUtils.showToast(mContext, "内容没有填写完整！");
                    return false;
                }

                // All five details are needed before publishing; if any is missing, the dialog's
                // OK button opens the settings screen instead.
                if (mRequestMap.get("gps") == null || mRequestMap.get("location") == null
                        || mRequestMap.get("stime") == null || mRequestMap.get("limit") == null || mRequestMap.get("fee") == null) {
                    new DialogWrapper(mContext)
                            .title("添加更多资料")
                            .message("完善更多资料?")
                            .negativeText(R.string.cancel)
                            .positiveText(R.string.ok)
                            .callback(new DialogWrapper.ButtonCallback() {
                                @Override
                                public void onPositive() {
                                    itemClick();
                                }
                            }).show();
                } else {
                    processPotluckPublish();
                }

                return false;
            }
        });
    }

    private void processPotluckPublish() {
        //上传图片
        if (mUpFailList.isEmpty()) {
            // A fresh pass drops keys from any earlier pass, whereas a retry keeps them so earlier
            // successes are still sent.
            mUpSucceedList.clear();
        }
        mSetupUpList.clear();
        // For example, with five images and two failures last time, only those two paths are
        // uploaded now.
        mSetupUpList.addAll(mUpFailList.isEmpty() ? mImageData : mUpFailList);
        // The marker is only present when copying the full selection; failed paths never contain
        // it.
        mSetupUpList.remove(ADD);
        // Cleared before the task starts because the background loop refills it with this pass's
        // failures.
        mUpFailList.clear();
        mAsyncTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean result = false;

                // With no images, nothing is uploaded; onPostExecute then finds no failures and
                // publishes directly.
                if (!mSetupUpList.isEmpty()) {
                    result = true;
                    int done = 0;
                    for (String path : mSetupUpList) {
                        try {
                            // Each image is decoded, compressed to a temp file with its EXIF
                            // rotation, and that file is uploaded; the original file is not sent.
                            File tempFile = ImageChooseUtils.getCropTemFile();
                            InputStream is = getContentResolver().openInputStream(Uri.fromFile(new File(path)));
                            Bitmap bitmap = BitmapFactory.decodeStream(is);
                            CropUtil.closeSilently(is);
                            String rotationExif = CropUtil.getExifInfo(new File(path));
                            CropUtil.compressImage(bitmap, 1080, tempFile.getAbsolutePath(), rotationExif,
                                    95);

                            // uploadSync blocks this background thread until the server returns
                            // the key that is later sent in "images".
                            String key = FileUploadManager.getInstance().builder(
                                    new FileUploadManager.Builder().context(mContext)
                                            .path(tempFile.getAbsolutePath())
                                            .uploadType(8).build()).uploadSync();

                            UpLoadImage image = new UpLoadImage(key);
                            mUpSucceedList.add(image);
                            // done counts only successes, so after a failure the shown count stays
                            // below the total.
                            mHandler.obtainMessage(0, ++done, 0).sendToTarget();
                        } catch (Exception e) {
                            // Any exception for one image records its path and the loop goes on
                            // with the next one.
                            mUpFailList.add(path);
                            e.printStackTrace();
                        }
                    }
                }

                return result;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread before the background work; the overlay shown here is
                // also what onBackPressed checks to decide whether an upload is running.
                if (!mSetupUpList.isEmpty()) {
                    mUploadLayout.setVisibility(View.VISIBLE);
                    mProgressView.setProgressText(String.format("1/%d", mSetupUpList.size()));
                }
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                mUploadLayout.setVisibility(View.GONE);

                // The dialog cannot be dismissed: the retry button calls processPotluckPublish
                // again, which now sees a non-empty failure list and uploads only those paths,
                // while the other button publishes with what succeeded.
                if (!mUpFailList.isEmpty()) {
                    new DialogWrapper(mContext).title("提示")
                            .message(String.format("您有%d图片上传失败,是否需要重新上传失败的图片", mUpFailList.size()))
                            .setCancelable(false)
                            .negativeText("继续上传")
                            .positiveText("发布")
                            .callback(new DialogWrapper.ButtonCallback() {
                                @Override
                                public void onNegative() {
                                    processPotluckPublish();
                                }

                                @Override
                                public void onPositive() {
                                    publish();
                                }
                            }).show();
                } else {
                    publish();
                }
            }
        };
        mAsyncTask.execute();
    }

    private void publish() {
        // With no successful uploads the "images" key is not set here, so any value left in the
        // map from an earlier publish is kept.
        if (!mUpSucceedList.isEmpty()) {
            mRequestMap.put("images", Utils.json(mUpSucceedList));
        }

        mRequestMap.put("title", mTitle.getText().toString());
        mRequestMap.put("content", mContent.getText().toString());

        PotluckRequest.getInstance().publishPotluck(mRequestMap, new RequestManager.RequestListener<JSONData>() {
            @Override
            public void onError(String tag, String message, int code) {
                DialogHelper.closeProgress();
                ToastUtils.showToast(mContext, tag);
            }

            @Override
            public void onRequest() {
                DialogHelper.showProgress(mContext, "操作中...");
            }

            @Override
            public void onSuccess(JSONData jsonData, String tag, int page, Class clazz) {
                DialogHelper.closeProgress();
                ToastUtils.showToast(mContext, jsonData.getMessage());

                // Only a zero code opens the new potluck's detail screen, built from the first
                // item of the response.
                if (jsonData.getCode() == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("potluck", Utils.json(jsonData.first()));
                    SysApplication.startActivity(mContext, PotluckInfoActivity.class, bundle);
                }

                // The screen closes after any response from the server; the upload overlay is
                // already hidden, so this reaches the default back handling.
                onBackPressed();
            }
        });
    }

    @Override
    protected void initEvents() {
        mTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires only when the length becomes exactly 23, so one edit that skips past 23
                // shows no toast.
                if (s.length() == 23) {
                    ToastUtils.showToast(mContext, "已达到输入最大个数");
                }
            }
        });

        mContent.setOnTouchListener(onTouchListener);

        mTitle.setOnTouchListener(onTouchListener);
    }

    /**
     * Closes both panels first so the keyboard does not open on top of them, then focuses the
     * content field.
     */
    protected void showKeyBoard() {
        if (mEmoteInputView.isShown()) {
            mEmoteInputView.setVisibility(View.GONE);
        }

        if (mImageChooseLayout.isShown()) {
            mImageChooseLayout.setVisibility(View.GONE);
        }

        mContent.requestFocus();
        mInputManager.showSoftInput(mContent, 0);
    }

    /**
     * Marker entry that stands for the add tile; it is matched with equals, so any path equal to
     * "add" would be treated the same.
     */
    private static final String ADD = "add";

    /**
     * Selected image paths with the "add" marker as the last entry; the adapter, the badge count
     * and the upload pass all read it.
     */
    private ArrayList<String> mImageData = new ArrayList<>();

    @Override
    protected void initViews() {
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        mEmoteInputView.setEditText(mContent);

        // Added before the adapter is attached, so the list starts with just the add tile.
        mImageData.add(ADD);

        mImageBadge.setTextSize(10.0f);
        mImageBadge.setPadding(ToolUtils.dpToPx(mContext, 2), ToolUtils.dpToPx(mContext, 2));

        mImageBadge.setVisibility(View.GONE);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

        mImageSelectAdapter = new ImageSelectAdapter();
        mRecyclerView.setAdapter(mImageSelectAdapter);

        if (mInputManager != null) {
            // Delayed by 400 ms so the keyboard opens after the layout is ready.
            mContent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyBoard();
                }
            }, 400);
        }
    }

    /**
     * Shows one tile per entry in mImageData: image tiles for paths and an add tile for the
     * marker.
     */
    public class ImageSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return mImageData.size();
        }

        @Override
        public int getItemViewType(int position) {
            String path = mImageData.get(position);
            // Type 1 is the add tile and type 0 an image; onCreateViewHolder uses the same
            // numbers.
            return path.equals(ADD) ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The add tile has nothing to bind, so only image holders load a picture.
            if (holder instanceof ViewHolder) {
                ViewHolder viewHolder = (ViewHolder) holder;
                Picasso.with(mContext).load(new File(mImageData.get(position)))
                        .resize(getResources().getDimensionPixelSize(R.dimen.notice_image_width), getResources().getDimensionPixelSize(R.dimen.notice_image_height))
                        .centerCrop()
                        .into(viewHolder.image);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            if (i == 1) {
                return new AddViewHolder(getLayoutInflater().inflate(R.layout.layout_notice_add_image, viewGroup, false));
            } else {
                return new ViewHolder(getLayoutInflater().inflate(R.layout.layout_notice_choose_image, viewGroup, false));
            }
        }

        public class AddViewHolder extends RecyclerView.ViewHolder {

            public AddViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
                        // The current selection minus the marker is passed in, presumably so the
                        // selector starts from it; the result replaces the whole list in
                        // onActivityResult.
                        intent.putExtra("select_count_mode", 1);
                        if (mImageData.size() > 1) {
                            // pass a copy so the "add" entry stays in the list if selection is cancelled
                            ArrayList<String> selected = new ArrayList<>(mImageData);
                            selected.remove(ADD);
                            intent.putStringArrayListExtra("default_list", selected);
                        }
                        // Request code 2 routes the result to the image-list branch of
                        // onActivityResult.
                        startActivityForResult(intent, 2);
                    }
                });
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            @InjectView(R.id.image)
            ImageView image;

            @InjectView(R.id.delete)
            ImageView delete;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(this, itemView);

                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The adapter position of an image row indexes straight into mImageData,
                        // because the marker is only ever last.
                        mImageData.remove(getAdapterPosition());
                        notifyDataSetChanged();
                        refreshSelectCount();
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_potluck);
        // Injection must follow setContentView so the ids resolve, and the init calls must follow
        // injection because they use the bound views.
        ButterKnife.inject(this);

        initActionBar();
        initViews();
        initEvents();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 2:
                    // An empty or missing result leaves the current selection unchanged.
                    ArrayList<String> list = data.getStringArrayListExtra("select_result");
                    if (list != null && !list.isEmpty()) {
                        mImageData.clear();
                        mImageData.addAll(list);
                        // The marker is put back at the end so the add tile stays last after the
                        // new selection.
                        mImageData.add(ADD);
                        refreshSelectCount();
                    }
                    break;
                case 100:
                    RequestMap map = data.getParcelableExtra("map");
                    if (map != null) {
                        // Returned keys overwrite matching ones in mRequestMap, and keys the
                        // settings screen did not return are kept.
                        for (String key : map.keySet()) {
                            mRequestMap.put(key, map.get(key));
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While images are uploading, leaving needs a confirmation.
        if (mUploadLayout.isShown()) {
            new DialogWrapper(mContext).title("提示").message("是否取消发布")
                    .positiveText(R.string.ok).callback(new DialogWrapper.ButtonCallback() {
                @Override
                public void onPositive() {
                    mUploadLayout.setVisibility(View.GONE);
                    if (mAsyncTask != null) {
                        // Cancelling means onPostExecute is not called, so no failure dialog and
                        // no publish follow, though the current upload may still finish in the
                        // background.
                        mAsyncTask.cancel(true);
                    }
                    // The overlay is hidden now, so this second call goes to the default back
                    // handling.
                    onBackPressed();
                }
            }).show();
        } else {
            super.onBackPressed();
        }
    }
}
