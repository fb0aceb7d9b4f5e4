/*
 * Grid screen for picking local pictures. A CursorLoader queries MediaStore; onLoadFinished keeps
 * the paths whose files still exist and hands them to ImageAdapter. The click handler opens the
 * camera, reports a single pick, or toggles the path in mResultList. The adapter draws check marks
 * from mResultList, so each change there is followed by notifyDataSetChanged. Camera shots go
 * through mTmpFile, which survives recreation through the saved state.
 */
package com.dalvinix.library.image.choose;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalvinix.library.R;
import com.dalvinix.library.image.choose.utils.ImageChooseUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片网格: the device's pictures (MediaStore), newest first, with a camera cell in front when
 * asked. Single mode hands a tapped picture on; multi mode ticks pictures up to the maximum. The
 * hosting activity hears it all through {@link Callback}.
 */
public class MultiImageSelectorFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public interface Callback {
        void onSingleImageSelected(String path);

        void onImageSelected(String path);

        void onImageUnselected(String path);

        void onCameraShot(File imageFile);

        void onCorpComplete(Uri uri);
    }

    /**
     * Request code that onActivityResult uses to recognise the camera's answer.
     */
    private static final int REQUEST_CAMERA = 100;
    private static final String KEY_TMP_FILE = "key_tmp_file";

    private Callback mCallback;
    private ImageAdapter mAdapter;
    /**
     * Ticked paths in tick order, changed only in multi mode; the adapter reads it for the check
     * marks.
     */
    private ArrayList<String> mResultList = new ArrayList<String>();
    private int mMaxCount;
    private int mMode;
    private boolean mShowCamera;
    private boolean mShowCrop;
    /**
     * Camera output file, set before the camera starts and read when its result returns; the
     * activity may be recreated in between, hence the saved-state key.
     */
    private File mTmpFile;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must implement Callback, or this cast throws ClassCastException.
        mCallback = (Callback) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending camera file after recreation, so a shot taken meanwhile is still
        // found.
        if (savedInstanceState != null && savedInstanceState.getString(KEY_TMP_FILE) != null) {
            mTmpFile = new File(savedInstanceState.getString(KEY_TMP_FILE));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mTmpFile != null) {
            outState.putString(KEY_TMP_FILE, mTmpFile.getAbsolutePath());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multi_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Defaults when the arguments omit a value: up to 9 pictures, multi mode, camera cell
        // shown, crop on. getArguments must not be null here.
        mMaxCount = args.getInt(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 9);
        mMode = args.getInt(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
        mShowCamera = args.getBoolean(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        mShowCrop = args.getBoolean(MultiImageSelectorActivity.EXTRA_SHOW_CROP, true);
        // Preselected paths count only in multi mode; they are copied so that ticking does not
        // change the argument list.
        if (mMode == MultiImageSelectorActivity.MODE_MULTI && args.getStringArrayList("default_result") != null) {
            mResultList = new ArrayList<String>(args.getStringArrayList("default_result"));
        }

        mAdapter = new ImageAdapter();
        GridView grid = (GridView) view.findViewById(R.id.grid);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String path = mAdapter.getItem(position);
                // A null path is the camera cell, which exists only when the camera is shown.
                if (path == null) {
                    showCameraAction();
                } else if (mMode == MultiImageSelectorActivity.MODE_SINGLE) {
                    mCallback.onSingleImageSelected(path);
                } else if (mResultList.contains(path)) {
                    mResultList.remove(path);
                    mCallback.onImageUnselected(path);
                    mAdapter.notifyDataSetChanged();
                } else if (mResultList.size() >= mMaxCount) {
                    Toast.makeText(getActivity(), "最多只能选择" + mMaxCount + "张图片", Toast.LENGTH_SHORT).show();
                } else {
                    mResultList.add(path);
                    mCallback.onImageSelected(path);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        // Loader 0 with this fragment as callbacks; the grid stays without pictures until
        // onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * 拍照: the camera writes into a new file of the image cache. A single pick with cropping
     * goes on to the crop screen, any other shot straight back to the activity.
     */
    private void showCameraAction() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mTmpFile = ImageChooseUtils.getCameraOutFile();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            // With no camera app the file is removed and cleared, so a later result for this
            // request is ignored.
            mTmpFile.delete();
            mTmpFile = null;
            Toast.makeText(getActivity(), "没有可用的相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests and any result with no pending file.
        if (requestCode != REQUEST_CAMERA || mTmpFile == null) {
            return;
        }
        // An empty or absent file counts as no shot even with RESULT_OK, and it is deleted like a
        // cancel.
        if (resultCode == Activity.RESULT_OK && mTmpFile.length() > 0) {
            // Only single mode with cropping on goes to the crop screen instead of onCameraShot.
            if (mMode == MultiImageSelectorActivity.MODE_SINGLE && mShowCrop) {
                ImageChooseUtils.startCorp(getActivity(), mTmpFile);
            } else {
                mCallback.onCameraShot(mTmpFile);
            }
        } else {
            // 取消拍照: the empty output file is not kept
            mTmpFile.delete();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects the file path and date added of JPEG and PNG pictures, newest first;
        // onLoadFinished reads column 0, the path, so the projection order matters.
        return new CursorLoader(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED},
                MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_ADDED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        List<String> images = new ArrayList<String>();
        // An empty or null cursor leaves the list empty, so the grid shows only the camera cell if
        // it is on.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String path = cursor.getString(0);
                // 只显示还存在的文件
                if (path != null && new File(path).isFile()) {
                    images.add(path);
                }
            } while (cursor.moveToNext());
        }
        mAdapter.setImages(images);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.setImages(new ArrayList<String>());
    }

    /** Pictures of the grid; with the camera shown, item 0 is the camera cell (a null path). */
    private class ImageAdapter extends BaseAdapter {
        private List<String> mImages = new ArrayList<String>();
        /**
         * The cell size is a third of the screen width: a 1080 px wide screen gives 360 px, which
         * sets the cell height and the Picasso resize.
         */
        private final int mItemSize = getResources().getDisplayMetrics().widthPixels / 3;

        void setImages(List<String> images) {
            mImages = images;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // One extra item for the camera cell when it is shown.
            return mImages.size() + (mShowCamera ? 1 : 0);
        }

        @Override
        public String getItem(int position) {
            if (mShowCamera) {
                // Positions shift by one behind the camera cell: position 5 gives mImages[4].
                return position == 0 ? null : mImages.get(position - 1);
            }
            return mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_image, parent, false);
                // Gives each new cell the fixed height mItemSize, whatever the layout file sets.
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemSize));
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.image);
            ImageView check = (ImageView) convertView.findViewById(R.id.checkmark);
            String path = getItem(position);
            if (path == null) {
                // A recycled view may still have a Picasso load pending; cancelling it keeps that
                // load from replacing the camera icon.
                Picasso.with(getActivity()).cancelRequest(image);
                image.setScaleType(ImageView.ScaleType.CENTER);
                image.setImageResource(android.R.drawable.ic_menu_camera);
                check.setVisibility(View.GONE);
            } else {
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Picasso.with(getActivity()).load(new File(path)).resize(mItemSize, mItemSize).centerCrop().into(image);
                if (mMode == MultiImageSelectorActivity.MODE_MULTI) {
                    check.setVisibility(View.VISIBLE);
                    // The check state comes from mResultList on each bind, which is why the click
                    // handler refreshes the adapter after each toggle.
                    check.setImageResource(mResultList.contains(path)
                            ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
                } else {
                    check.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }
}
