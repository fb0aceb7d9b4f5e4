/*
 * Screen for writing and publishing a channel notice with a title, an emoticon-enabled body, a
 * time range, a ranking setting and chosen images. Settings and image picks come back through
 * onActivityResult and are kept in the shared request map and the image list. The toolbar's
 * publish item checks the text, asks the server whether pushing applies, may ask the user, and
 * then calls processNoticePublish. That method uploads each chosen image on a background task,
 * adds the URLs, channel, title and content to the same map, and sends the announcement. The image
 * list feeds a horizontal adapter whose trailing tile opens the image picker.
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
import com.dalvinix.core.model.pair.Channel;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.library.image.choose.MultiImageSelectorActivity;
import com.dalvinix.library.image.choose.utils.CropUtil;
import com.dalvinix.library.image.choose.utils.ImageChooseUtils;
import com.dalvinix.pair.R;
import com.dalvinix.pair.util.DateUtils2;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.model.UpLoadImage;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.request.api.ChannelRequest;
import com.dalvinix.pair.request.async.FileUploadManager;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.InterceptEditText;
import com.dalvinix.pair.ui.views.dialog.DialogHelper;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;
import com.dalvinix.pair.ui.views.emoticons.EmoteInputView;
import com.dalvinix.pair.ui.views.emoticons.EmoticonsEditText;
import com.dalvinix.pair.ui.views.widget.BadgeView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class ChannelNoticePublishActivity extends BaseActivity {

    @InjectView(R.id.actionBar)
    Toolbar mToolbar;
    @InjectView(R.id.title)
    InterceptEditText mTitle;
    @InjectView(R.id.notice)
    EmoticonsEditText mNotice;
    @InjectView(R.id.time)
    TextView mTime;
    @InjectView(R.id.sort)
    TextView mSort;
    @InjectView(R.id.emote_btn)
    ImageView mEmoteBtn;
    @InjectView(R.id.image_btn)
    ImageView mImageBtn;
    @InjectView(R.id.emote_inputview)
    EmoteInputView mEmoteInputView;
    @InjectView(android.R.id.list)
    RecyclerView mRecyclerView;
    @InjectView(R.id.image_badge)
    BadgeView mImageBadge;
    @InjectView(R.id.image_choose_layout)
    LinearLayout mImageChooseLayout;
    @InjectView(R.id.select_count)
    TextView mSelectCount;

    /**
     * Parameters for publishAnnounce, built up over the screen's life. stime and etime come from
     * initEvents and the time setting, rankOpen from the sort setting, and isPush from the push
     * dialog. images, channelId, title and content are added just before sending. Keys stay
     * between publish attempts unless overwritten or removed.
     */
    private RequestMap mRequestMap = new RequestMap();
    /**
     * Parsed from the "channel" intent extra in onCreate. Its id is read by the push check, the
     * uploads and the publish request, so a null here would throw at the first of those.
     */
    private Channel mChannel;
    /**
     * Captured once when the activity is created, so default start and end times are measured from
     * that moment, not from when a setting returns.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private InputMethodManager mInputManager;
    /**
     * Source paths whose decode, compress or upload threw, filled by the background task and
     * cleared at each publish attempt.
     */
    private ArrayList<String> mUpFailList = new ArrayList<>();
    /**
     * Uploaded image URLs; cleared at the start of each publish attempt.
     */
    private ArrayList<UpLoadImage> mUpSucceedList = new ArrayList<>();

    /**
     * Touching either text field hides the emoticon panel and the image strip. Returning false
     * leaves the event unconsumed, so the field still takes focus and places the cursor.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mImageChooseLayout.setVisibility(View.GONE);
            mEmoteInputView.setVisibility(View.GONE);
            return false;
        }
    };
    private ImageSelectAdapter mImageSelectAdapter;
    // Selected image paths, always ending with the "add" placeholder for the add-image tile
    private ArrayList<String> mImageData = new ArrayList<>();

    @Override
    protected void initActionBar() {
        mToolbar.setTitle("发布社区公告");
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
            public boolean onMenuItemClick(MenuItem item) {
                // Rejects an empty title or one under 6 characters (a 5-character title shows the
                // toast), then requires non-empty content. Only when both pass does the push check
                // run.
                if (ToolUtils.isEmpty(mTitle.getText().toString()) || (!ToolUtils.isEmpty(mTitle.getText().toString())
                        && mTitle.getText().toString().length() < 6)) {
                    ToastUtils.showToast(mContext, "标题最短为6个文字！");
                } else if (ToolUtils.isEmpty(mNotice.getText().toString())) {
                    ToastUtils.showToast(mContext, "内容没有填写完整！");
                } else {
                    // The server's answer picks the path: code 0 asks the user whether to push,
                    // and any other code publishes without isPush. A failed check only closes the
                    // progress dialog, so nothing is published.
                    ChannelRequest.getInstance().checkChannelPush(mChannel.getChannelId(), new RequestManager.RequestListener<JSONData>() {
                        @Override
                        public void onError(String s, String s1, int i) {
                            DialogHelper.closeProgress();
                        }

                        @Override
                        public void onRequest() {
                            DialogHelper.showProgress(mContext, "正在操作...");
                        }

                        @Override
                        public void onSuccess(JSONData jsonData, String s, int i, Class aClass) {
                            DialogHelper.closeProgress();
                            if (jsonData.getCode() == 0) {
                                new DialogWrapper(mContext).
                                        title("提示").
                                        message("是否需要推送通知其他人?").
                                        positiveText(R.string.ok).
                                        negativeText(R.string.cancel).
                                        callback(new DialogWrapper.ButtonCallback() {
                                            @Override
                                            public void onPositive() {
                                                // isPush is set or removed on every path because the
                                                // map outlives an attempt, so an earlier "1" would
                                                // otherwise carry into a later publish.
                                                mRequestMap.put("isPush", "1");
                                                processNoticePublish();
                                            }

                                            @Override
                                            public void onNegative() {
                                                mRequestMap.remove("isPush");
                                                processNoticePublish();
                                            }
                                        }).show();
                            } else {
                                mRequestMap.remove("isPush");
                                processNoticePublish();
                            }
                        }
                    });
                }
                // Returning false reports the item as not handled.
                return false;
            }
        });
    }

    @Override
    protected void initEvents() {
        // The default range starts now, in seconds, and ends 3 days later. 1000*60*60*24*3 =
        // 259,200,000 ms, so etime is stime + 259,200.
        mRequestMap.put("stime", String.valueOf(mCalendar.getTimeInMillis() / 1000));
        mRequestMap.put("etime", String.valueOf((mCalendar.getTimeInMillis() + 1000 * 60 * 60 * 24 * 3) / 1000));
        mTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Toasts only when the text is exactly 23 characters long, each time it reaches
                // that length.
                if (s.length() == 23) {
                    ToastUtils.showToast(mContext, "已达到输入最大个数");
                }
            }
        });
        mNotice.setOnTouchListener(onTouchListener);
        mTitle.setOnTouchListener(onTouchListener);
    }

    @Override
    protected void initViews() {
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Emoticons picked in the panel are inserted into the notice body.
        mEmoteInputView.setEditText(mNotice);
        // Seeds the trailing placeholder, so the adapter starts with only the add tile.
        mImageData.add("add");
        mImageBadge.setTextSize(10);
        mImageBadge.setPadding(ToolUtils.dpToPx(mContext, 2), ToolUtils.dpToPx(mContext, 2));
        mImageBadge.setVisibility(View.GONE);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mImageSelectAdapter = new ImageSelectAdapter();
        mRecyclerView.setAdapter(mImageSelectAdapter);
        // Skipped when the input service is unavailable, since showKeyBoard calls mInputManager
        // directly; otherwise the keyboard is requested 400 ms after setup.
        if (mInputManager != null) {
            mNotice.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyBoard();
                }
            }, 400);
        }
    }

    @OnClick({R.id.time, R.id.sort})
    public void itemClick(View view) {
        // Request codes equal the setting types. The time range is 3 and sends an empty value;
        // ranking is 1 and sends the current rankOpen entry from the map.
        if (view.getId() == R.id.time) {
            startActivityForResult(3, "", 3);
        } else if (view.getId() == R.id.sort) {
            startActivityForResult(1, mRequestMap.get("rankOpen"), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results or results without data are ignored, leaving the previous settings as
        // they were.
        if (resultCode == Activity.RESULT_OK && data != null) {
            final boolean checked = data.getBooleanExtra("checked", false);
            switch (requestCode) {
                // Ranking: the checked extra, false if absent, sets both the label and rankOpen to
                // "1" or "0".
                case 1:
                    mSort.setText(checked ? "排行榜(开启)" : "排行榜(关闭)");
                    mRequestMap.put("rankOpen", checked ? "1" : "0");
                    break;
                case 3:
                    // Falls back to creation time and creation time plus 3 days when the extras
                    // are missing, as in initEvents.
                    long defaultStart = mCalendar.getTimeInMillis() / 1000;
                    long defaultEnd = (mCalendar.getTimeInMillis() + 1000 * 60 * 60 * 24 * 3) / 1000;
                    long start = data.getLongExtra("stime", defaultStart);
                    long end = data.getLongExtra("etime", defaultEnd);
                    String text = data.getStringExtra("text");
                    mRequestMap.put("stime", String.valueOf(start));
                    mRequestMap.put("etime", String.valueOf(end));
                    // When the text extra is empty, the label becomes a formatted start-end range
                    // built from the chosen seconds.
                    text = ToolUtils.isEmpty(text) ? DateUtils2.formatTime(start, "MM-dd HH点") + " - " + DateUtils2.formatTime(end, "MM-dd HH点") : text;
                    mTime.setText(text);
                    break;
                // An image-picker result replaces the whole selection and re-appends the
                // placeholder. An empty or missing list leaves the current selection unchanged.
                case 2:
                    ArrayList<String> result = data.getStringArrayListExtra("select_result");
                    if (result != null && !result.isEmpty()) {
                        mImageData.clear();
                        mImageData.addAll(result);
                        mImageData.add("add");
                        refreshSelectCount();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_notice);
        // Injection must come before the init calls, since each of them touches injected views.
        ButterKnife.inject(this);
        mChannel = Utils.parse(getIntent().getStringExtra("channel"), Channel.class);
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

    @OnClick({R.id.emote_btn, R.id.image_btn})
    public void plugItemClick(View view) {
        // Hides the keyboard, toggles the tapped panel and always hides the other one, so after
        // this call at most one panel is visible.
        hideKeyBoard();
        if (view.getId() == R.id.emote_btn) {
            mImageChooseLayout.setVisibility(View.GONE);
            mEmoteInputView.setVisibility(!mEmoteInputView.isShown() ? View.VISIBLE : View.GONE);
        } else if (view.getId() == R.id.image_btn) {
            mEmoteInputView.setVisibility(View.GONE);
            mImageChooseLayout.setVisibility(!mImageChooseLayout.isShown() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Closes both panels before focusing the notice and showing the keyboard, so the keyboard and
     * a panel never show together from this call.
     */
    protected void showKeyBoard() {
        if (mEmoteInputView.isShown()) {
            mEmoteInputView.setVisibility(View.GONE);
        }
        if (mImageChooseLayout.isShown()) {
            mImageChooseLayout.setVisibility(View.GONE);
        }
        mNotice.requestFocus();
        mInputManager.showSoftInput(mNotice, 0);
    }

    private void hideKeyBoard() {
        mInputManager.hideSoftInputFromWindow(mNotice.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Overload taking a setting type. It opens ChannelNoticeSettingActivity with setting_type and
     * value extras, and the result arrives in onActivityResult under requestCode.
     */
    public void startActivityForResult(int settingType, String value, int requestCode) {
        Intent intent = new Intent(mContext, ChannelNoticeSettingActivity.class);
        intent.putExtra("setting_type", settingType);
        intent.putExtra("value", value);
        super.startActivityForResult(intent, requestCode);
    }

    private void processNoticePublish() {
        // Both lists are reset, so each attempt reflects only its own uploads.
        mUpFailList.clear();
        mUpSucceedList.clear();
        putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogHelper.showProgress(mContext, "图片上传...");
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean result = false;
                // A size above 1 means at least one real path besides the placeholder. With none,
                // result stays false and no images entry is added.
                if (mImageData.size() > 1) {
                    result = true;
                    // Each path is decoded, compressed into the crop temp file and uploaded
                    // synchronously. An exception records the path as failed and the loop moves on
                    // to the next one.
                    for (String path : mImageData) {
                        if (path.equals("add")) continue;
                        InputStream stream = null;
                        try {
                            File targetFile = ImageChooseUtils.getCropTemFile();
                            stream = getContentResolver().openInputStream(Uri.fromFile(new File(path)));
                            Bitmap bitmap = BitmapFactory.decodeStream(stream);
                            String degree = CropUtil.getExifInfo(new File(path));
                            // Scales to 1080 with quality 95, using the orientation read from the
                            // source image.
                            CropUtil.compressImage(bitmap, 1080, targetFile.getAbsolutePath(), degree, 95);
                            String url = FileUploadManager.getInstance().builder(new FileUploadManager.Builder().
                                    context(mContext).
                                    channelId(mChannel.getChannelId()).
                                    path(targetFile.getAbsolutePath()).
                                    uploadType(7).
                                    build()).uploadSync();
                            UpLoadImage image = new UpLoadImage(url);
                            mUpSucceedList.add(image);
                        } catch (Exception e) {
                            mUpFailList.add(path);
                            e.printStackTrace();
                        } finally {
                            // The stream is closed whether decoding succeeds or throws.
                            CropUtil.closeSilently(stream);
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // images is only written when at least one upload succeeded; otherwise the key
                // keeps whatever it already held.
                if (aBoolean && !mUpSucceedList.isEmpty()) {
                    mRequestMap.put("images", Utils.json(mUpSucceedList));
                }
                // onPostExecute runs on the main thread, so the text fields can be read here after
                // the uploads finish.
                mRequestMap.put("channelId", mChannel.getChannelId());
                mRequestMap.put("title", mTitle.getText().toString());
                mRequestMap.put("content", mNotice.getText().toString());
                ChannelRequest.getInstance().publishAnnounce(mRequestMap, new RequestManager.RequestListener<JSONData>() {
                    @Override
                    public void onError(String s, String s1, int i) {
                        DialogHelper.closeProgress();
                        ToastUtils.showToast(mContext, s);
                    }

                    @Override
                    public void onRequest() {
                        DialogHelper.showProgress(mContext, "操作中...");
                    }

                    // Any server reply shows its message and closes the screen. Only code 0 also
                    // posts the channel-update MessageEvent to EventBus subscribers.
                    @Override
                    public void onSuccess(JSONData jsonData, String s, int i, Class aClass) {
                        DialogHelper.closeProgress();
                        ToastUtils.showToast(mContext, jsonData.getMessage());
                        if (jsonData.getCode() == 0) {
                            EventBus.getDefault().post(new MessageEvent("android.intent.action.CHANNEL_UPDATE_ACTION"));
                        }
                        onBackPressed();
                    }
                });
            }
        });
    }

    /**
     * Adapter over mImageData: the placeholder entry gets view type 1 (add tile), and each path
     * gets type 0 (image tile with delete).
     */
    public class ImageSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return mImageData.get(position).equals("add") ? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType == 1 ? new AddViewHolder(getLayoutInflater().inflate(R.layout.layout_notice_add_image, parent, false))
                    : new ViewHolder(getLayoutInflater().inflate(R.layout.layout_notice_choose_image, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The add tile has nothing to bind, because its click listener is set once in its
            // constructor.
            if (holder instanceof ViewHolder) {
                ViewHolder mHolder = (ViewHolder) holder;
                // The image is cropped to the centre of the resized box before it is loaded into
                // the holder's view.
                Picasso.with(mContext).load(new File(mImageData.get(position))).
                        resize(getResources().getDimensionPixelSize(R.dimen.notice_image_width),
                                getResources().getDimensionPixelSize(R.dimen.notice_image_height)).centerCrop().into(mHolder.image);
            }
        }

        @Override
        public int getItemCount() {
            return mImageData.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            @InjectView(R.id.image)
            ImageView image;
            @InjectView(R.id.delete)
            ImageView delete;

            /**
             * The click reads getAdapterPosition when tapped rather than the bound position, so it
             * removes the entry currently shown even after earlier deletions shifted the list.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(this, itemView);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mImageData.remove(getAdapterPosition());
                        notifyDataSetChanged();
                        refreshSelectCount();
                    }
                });
            }
        }

        public class AddViewHolder extends RecyclerView.ViewHolder {

            public AddViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the picker under request code 2. The current paths without the
                        // placeholder go in as default_list, but only when at least one image is
                        // chosen.
                        Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
                        intent.putExtra("select_count_mode", 1);
                        if (mImageData.size() > 1) {
                            ArrayList<String> selected = new ArrayList<>(mImageData);
                            selected.remove("add");
                            intent.putStringArrayListExtra("default_list", selected);
                        }
                        startActivityForResult(intent, 2);
                    }
                });
            }
        }
    }

    private void refreshSelectCount() {
        // Subtracts the placeholder: 3 paths plus "add" give size 4, count 3, badge 3 and label
        // "3/9". With only the placeholder, the badge hides. It also refreshes the adapter for its
        // callers.
        int count = mImageData.size() - 1;
        mImageBadge.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        mImageBadge.setText(String.valueOf(count));
        mImageSelectAdapter.notifyDataSetChanged();
        mSelectCount.setText(count + "/" + 9);
    }
}
