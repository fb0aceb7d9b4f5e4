/*
 * Displays one photo in stages: a thumbnail first, then the original, with a long press offering
 * to save it to the public DCIM folder. The PhotoType read in onCreate picks the path. A local
 * address loads that file straight into the original view and falls back to the remote small image
 * on failure. The small image's completion or failure always starts the original-size download.
 * Progress callbacks show a percentage and size, and loadingComplete swaps the original in over
 * the thumbnail. Saving loads the best available source and writes it as a JPEG named by server
 * time.
 */
package com.dalvinix.pair.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dalvinix.pair.R;
import com.dalvinix.pair.util.BitmapUtils;
import com.dalvinix.pair.util.FileUtils;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.util.ImageLoaderUtils;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.im.manager.ServerTimeManager;
import com.dalvinix.pair.model.PhotoType;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;
import com.dalvinix.pair.ui.views.photoview.PhotoView;

import java.io.File;

public class PhotoFragment extends BaseFragment {

    private PhotoType photoType;

    private PhotoView mOriginalView;
    private PhotoView mSmallView;
    private LinearLayout startDownloadBg;
    private LinearLayout downloadLayout;
    private TextView downloadProgress;
    private TextView downloadSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry a PhotoType under "photo_type", because onCreateView reads it
        // without a null check.
        this.photoType = getArguments().getParcelable("photo_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View imageLayout = inflater.inflate(R.layout.item_pager_image, container, false);
        mOriginalView = (PhotoView) imageLayout.findViewById(R.id.original_image);
        mSmallView = (PhotoView) imageLayout.findViewById(R.id.thum_image);
        downloadLayout = (LinearLayout) imageLayout.findViewById(R.id.download_progress_layout);
        downloadProgress = (TextView) imageLayout.findViewById(R.id.download_progress);
        downloadSize = (TextView) imageLayout.findViewById(R.id.download_size);
        startDownloadBg = (LinearLayout) imageLayout.findViewById(R.id.start_download_bg);
        // Both overlays start hidden, and the loader callbacks reveal them as loading proceeds.
        downloadLayout.setVisibility(View.GONE);
        startDownloadBg.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(photoType.getLocalAddress())) {
            loadLocalPhoto();
        } else {
            loadSmallPhoto();
        }


        mOriginalView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns false, so the long click is not reported as consumed.
                savePhoto();
                return false;
            }
        });
        return imageLayout;
    }

    private String getLocalPhoto() {
        String local = this.photoType.getLocalAddress();
        int index = local.lastIndexOf("_s");
        if (index > local.lastIndexOf('/')) {
            local = local.substring(0, index) + local.substring(index + 2);
        }
        return "file://" + local;
    }

    private void loadLocalPhoto() {
        String localPhoto = getLocalPhoto();
        ImageLoaderUtils.displayImage2(mOriginalView, localPhoto, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.log("onLoadingComplete  " + imageUri);
                loadingComplete();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // If the local file cannot be read, the remote thumbnail-then-original chain runs
                // instead.
                loadSmallPhoto();
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                progressUpdate(current, total);
            }
        });
    }

    private void loadSmallPhoto() {
        ImageLoaderUtils.displayImage2(mSmallView, this.photoType.getSmallAddress(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                loadLargePhoto(photoType.getOriginalAddress());
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A thumbnail failure is treated like success, so the original is still requested.
                onLoadingComplete(imageUri, view, null);
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
            }
        });
    }

    private void loadLargePhoto(String imageUri) {
        // The thumbnail stays shown while the large load runs and is hidden once it completes.
        mSmallView.setVisibility(View.VISIBLE);
        ImageLoaderUtils.displayImage2(mOriginalView, imageUri, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                // The start background shows until the first progress callback replaces it with
                // the progress layout.
                startDownloadBg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                loadingComplete();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // On failure both overlays are hidden and the thumbnail stays visible.
                downloadLayout.setVisibility(View.GONE);
                startDownloadBg.setVisibility(View.GONE);
                Logger.log(getClass().getName(), "onLoadingFailed " + imageUri);
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                progressUpdate(current, total);
            }
        });
    }

    private void loadingComplete() {
        downloadLayout.setVisibility(View.GONE);
        startDownloadBg.setVisibility(View.GONE);
        mOriginalView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the thumbnail's layout space while the original covers
        // it.
        mSmallView.setVisibility(View.INVISIBLE);
    }

    private void progressUpdate(int current, int total) {
        downloadLayout.setVisibility(View.VISIBLE);
        startDownloadBg.setVisibility(View.GONE);
        // The percentage is computed as a float and then truncated. For example, 512 of 2048 bytes
        // shows 25%, and the size shows 2KB through integer division by 1024.
        int progress = (int) (((float) current / (float) total) * 100);
        downloadProgress.setText(progress + "%");
        downloadSize.setText(total / 1024 + "KB");
    }

    private void savePhoto() {
        new DialogWrapper(mContext).title("提示").message("保存该图片到储存卡?")
                .positiveText(android.R.string.ok).callback(new DialogWrapper.ButtonCallback() {
            @Override
            public void onPositive() {
                // Uses the local file with the "_s" marker stripped when a local address exists,
                // and the remote original otherwise.
                String path = photoType.getLocalAddress();
                if (!TextUtils.isEmpty(path)) {
                    path = getLocalPhoto();
                } else {
                    path = photoType.getOriginalAddress();
                }
                ImageLoaderUtils.loadImage(path, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String path, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        ToastUtils.showToast("图片保存失败");
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // Builds DCIM/<app name>/<server time>.jpg, so each save gets a file name
                        // from the current server time.
                        String saveFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                                + File.separator + getString(R.string.app_name) + File.separator
                                + ServerTimeManager.getInstance().getServerTime() + ".jpg";
                        File file = FileUtils.createFile(new File(saveFile));
                        // A null file from createFile means nothing is written and no toast
                        // appears.
                        if(file != null){
                            BitmapUtils.saveBitmap(bitmap,file.getPath());
                            ToastUtils.showToast("文件保存到: "+file.getPath());
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String path, View view) {
                        ToastUtils.showToast("图片保存失败");
                    }
                });
            }
        }).show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Adds one key, so the saved state bundle always holds at least one entry.
        outState.putBoolean("dummy", true);
    }
}
