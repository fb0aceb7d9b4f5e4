/*
 * Crops an image given as the intent's data URI and writes the result as a JPEG to the URI in the
 * "output" extra. onCreate runs loadInput, which decodes a downsampled copy with its EXIF rotation
 * into cropInput; showCropView then centres it and starts CropExecutor. Done calls performCrop,
 * which takes the selection from cropHelper and fits it within max_x by max_y. It then draws the
 * crop from the decoded bitmap or decodes that region from the source, and saveCroppedImage stores
 * it through CropUtils.showProgress. The caller gets RESULT_OK with "output", RESULT_CANCELED, or
 * 404 with the throwable under "error".
 */
package com.dalvinix.pair.tool.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dalvinix.pair.R;
import com.dalvinix.pair.ui.activity.BaseActivity;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.util.ToastUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

public class CropImageActivity extends BaseActivity {

    /**
     * Bound to the looper of the thread creating the activity; view work from the progress
     * runnables is posted here.
     */
    final Handler handler = new Handler();
    /**
     * Power-of-two decode factor, passed to computeRect so the crop rectangle fits the full-size
     * source that decodeRegion reads.
     */
    private int sampleSize;
    CropInput cropInput;
    /**
     * EXIF rotation of the source in degrees, given to CropInput and reversed in decodeRegion.
     */
    private int rotation;
    int aspectX;
    int aspectY;
    private Uri sourceUri;
    private Uri outputUri;
    /**
     * Set on the first crop so further taps on Done are ignored.
     */
    private boolean cropping;
    /**
     * Output limits from the extras; 0 when absent, which turns off the size fit in performCrop
     * and the sampling in decodeRegion.
     */
    private int maxX;
    private int maxY;
    CropImageView cropView;
    CropRegion cropHelper;

    @Override
    protected void initActionBar() {
        Toolbar headerBarRoot = (Toolbar) findViewById(R.id.actionbar);
        headerBarRoot.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        headerBarRoot.setNavigationIcon(R.drawable.error_cross_departed);
        headerBarRoot.setTitle("图片裁剪");
    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected void initViews() {
        cropView = (CropImageView) findViewById(R.id.bitmap);
        cropView.context = this;
        // Bitmaps the view discards are recycled at once and a collection is requested, to free
        // memory between large decodes.
        cropView.setRecycler(new BitmapRecycler() {
            @Override
            public void recycle(Bitmap b) {
                b.recycle();
                System.gc();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                performCrop();
            }
        });
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_crop_image);

        // showCropView uses cropView, so initViews must run before it.
        initViews();
        initActionBar();

        loadInput();
        // cropInput stays null when there is no data URI or decoding threw; in the error case the
        // 404 result is already set.
        if (cropInput == null) {
            finish();
        } else {
            showCropView();
        }
    }

    private void loadInput() {
        Intent intent = getIntent();

        Bundle extras = intent.getExtras();
        // Without extras the limits stay 0 and outputUri stays null, so cropping works but nothing
        // is saved.
        if (extras != null) {
            aspectX = extras.getInt("aspect_x");
            aspectY = extras.getInt("aspect_y");
            maxX = extras.getInt("max_x");
            maxY = extras.getInt("max_y");
            outputUri = extras.getParcelable("output");
        }

        sourceUri = intent.getData();
        if (sourceUri != null) {
            rotation = CropUtils.getExifRotation(CropUtils.getFilePath(getContentResolver(), sourceUri));

            InputStream is = null;

            try {
                // calculateSampleSize may already have called finish on a small image; decoding
                // still goes on, and showCropView checks isFinishing.
                sampleSize = calculateSampleSize(sourceUri);
                is = getContentResolver().openInputStream(sourceUri);

                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inSampleSize = sampleSize;
                Bitmap sourceBitmap = BitmapFactory.decodeStream(is, null, option);

                cropInput = new CropInput(sourceBitmap, rotation);
            } catch (IOException e) {
                Logger.e("Error reading image: " + e.getMessage(), e);
                setErrorResult(e);
            } catch (OutOfMemoryError e) {
                Logger.e("OOM reading image: " + e.getMessage(), e);
                setErrorResult(e);
            } finally {
                CropUtils.closeSilently(is);
            }
        }
    }

    private int getMaxBitmapSize() {
        int maxBitmapSize = queryMaxTextureSize();
        // 0 means the query wrote nothing to the array, e.g. with no current GL context, and 2048
        // is used; a larger reported limit is capped at 4096.
        if (maxBitmapSize == 0) {
            maxBitmapSize = 2048;
        } else {
            maxBitmapSize = Math.min(maxBitmapSize, 4 * 1024);
        }
        return maxBitmapSize;
    }

    private int queryMaxTextureSize() {
        int[] maxSize = new int[1];

        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);

        return maxSize[0];
    }

    private int calculateSampleSize(Uri sourceUri) throws FileNotFoundException {
        InputStream is = null;
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        try {
            is = getContentResolver().openInputStream(sourceUri);
            BitmapFactory.decodeStream(is, null, option);
        } finally {
            CropUtils.closeSilently(is);
        }

        int originalSize = Math.min(option.outHeight, option.outWidth);
        // A shorter side under 500 pixels shows a toast and finishes, but a sample size is still
        // returned.
        if(originalSize < 500){
            ToastUtils.show("头像清晰度较低，请更换图片");
            finish();
        }
        int maxBitmapSize = getMaxBitmapSize();
        int sampleSize = 1;
        // Doubles the factor until both sides fit. E.g. 6000x4000 against 4096 fails at 1 because
        // 6000 > 4096, then fits at 2 as 3000 by 2000, so 2 is returned.
        while (option.outHeight / sampleSize > maxBitmapSize || option.outWidth / sampleSize > maxBitmapSize) {
            sampleSize = sampleSize << 1;
        }
        return sampleSize;
    }

    private void showCropView() {
        if (isFinishing()) {
            return;
        }

        ((ImageViewTouchBase) cropView).setImageInput(cropInput, true);

        CropUtils.showProgress(CropImageActivity.this, null, getResources().getString(R.string.loading_image),
                new Runnable() {
                    public void run() {
                        final CountDownLatch latch = new CountDownLatch(1);
                        handler.post(new Runnable() {
                            public void run() {
                                // Centres the image only if it is not zoomed; the latch holds the
                                // runnable until this posted step ends, so CropExecutor starts on
                                // a centred view.
                                if (cropView.getScale() == 1F) {
                                    cropView.center(true, true);
                                }
                                latch.countDown();
                            }
                        });
                        try {
                            latch.await();
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        new CropExecutor(CropImageActivity.this).execute();
                    }
                }, handler);
    }

    final void performCrop() {
        // Skips while cropHelper is null or a crop has already started.
        if (cropHelper != null && !cropping) {
            cropping = true;

            Rect r = cropHelper.computeRect(sampleSize);

            int width = r.width();
            int height = r.height();

            int outWidth = width;
            int outHeight = height;
            // Fits the crop in maxX by maxY, keeping its ratio, only when both limits are set and
            // a side is too big. E.g. 2000x1000 into 800x800 has ratio 2, and 1 is not above 2, so
            // it becomes 800x400; 1000x2000 takes the other branch and becomes 400x800.
            if (maxX > 0 && maxY > 0 && (width > maxX || height > maxY)) {
                float ratio = (float) width / (float) height;
                if ((float) maxX / (float) maxY > ratio) {
                    outHeight = maxY;
                    outWidth = (int) ((float) maxY * ratio + .5f);
                } else {
                    outWidth = maxX;
                    outHeight = (int) ((float) maxX / ratio + .5f);
                }
            }

            Bitmap result = null;

            // The draw path renders the decoded bitmap at the fitted size; the other path decodes
            // the region from the source, where decodeRegion picks its own sample size and the
            // fitted size is not used.
            if (CropUtils.supportsDrawCrop && cropInput != null) {
                result = drawCroppedBitmap(cropInput, null, r, width, height, outWidth, outHeight);
                if (result != null) {
                    ((ImageViewTouchBase) cropView).setImageBitmap(result, true);
                    cropView.center(true, true);
                    cropView.crops.clear();
                }
            } else {
                try {
                    result = decodeRegion(null, r);
                } catch (IllegalArgumentException e) {
                    setErrorResult(e);
                    finish();
                    return;
                }
                if (result != null) {
                    CropInput cropInput = new CropInput(result, rotation);
                    ((ImageViewTouchBase) cropView).setImageInput(cropInput, true);
                    cropView.center(true, true);
                    cropView.crops.clear();
                }
            }

            saveCroppedImage(result);
        }
    }

    private Bitmap drawCroppedBitmap(CropInput input, Bitmap tempBitmap, Rect r, int width, int height, int outWidth,
                                     int outHeight) {
        // tempBitmap is null from performCrop, so if createBitmap runs out of memory the null
        // return makes saveCroppedImage just finish with the 404 result.
        Bitmap res = tempBitmap;
        System.gc();
        try {
            // RGB_565 keeps no alpha and needs two bytes per pixel, half of ARGB_8888.
            res = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.RGB_565);
            Canvas c = new Canvas(res);
            RectF dstR = new RectF(0, 0, outWidth, outHeight);
            Matrix m = new Matrix();
            // Maps the crop rectangle onto the output with each axis scaled separately, and
            // preConcat applies the input's own matrix to the bitmap first; e.g. 2000x1000 drawn
            // into 800x400 scales both axes by 0.4.
            m.setRectToRect(new RectF(r), dstR, Matrix.ScaleToFit.FILL);
            m.preConcat(input.getMatrix());
            c.drawBitmap(input.getBitmap(), m, null);
        } catch (OutOfMemoryError e) {
            Logger.e("OOM cropping image: " + e.getMessage(), e);
            setErrorResult(e);
            System.gc();
        }
        // The source is freed whether or not drawing worked, so cropInput's bitmap cannot be drawn
        // again.
        releaseBitmaps();
        return res;
    }

    private void releaseBitmaps() {
        cropView.reset();
        if (cropInput != null) {
            cropInput.recycle();
        }
        System.gc();
    }

    private Bitmap decodeRegion(Bitmap result, Rect rect) {
        // Frees the in-memory copy before the full-size source is read.
        releaseBitmaps();
        InputStream is = null;
        BitmapRegionDecoder decoder = null;
        try {
            is = getContentResolver().openInputStream(sourceUri);
            decoder = BitmapRegionDecoder.newInstance(is, false);
            int width = decoder.getWidth();
            int height = decoder.getHeight();

            // The crop rectangle is treated as rotated; turning it by -rotation maps it to the
            // file's stored orientation, and negative edges shift by the full width or height.
            // E.g. rotation 90 on a stored 4000x3000 image turns (0,0,100,200) into
            // (0,-100,200,0), and the offset makes it (0,2900,200,3000).
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(-rotation);
                RectF r = new RectF();
                matrix.mapRect(r, new RectF(rect));
                r.offset(r.left < 0 ? width : 0, r.top < 0 ? height : 0);
                rect = new Rect((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
            }

            try {
                result = decoder.decodeRegion(rect, new BitmapFactory.Options());
                BitmapFactory.Options option = new BitmapFactory.Options();
                // Samples by source width over maxX, e.g. 4000 / 800 = 5; when maxX is 0 or larger
                // than the width, the factor is 1.
                option.inSampleSize = maxX > 0 ? width / maxX : 1;
                if (option.inSampleSize <= 0) {
                    option.inSampleSize = 1;
                }
                result = decoder.decodeRegion(rect, option);
            } catch (Exception e) {
                throw new IllegalArgumentException("Rectangle " + rect + " is outside of the image (" + width + ","
                        + height + "," + rotation + ")", e);
            }
        } catch (IOException e) {
            Logger.e("Error cropping image: " + e.getMessage(), e);
            finish();
        } catch (OutOfMemoryError e) {
            Logger.e("OOM cropping image: " + e.getMessage(), e);
            setErrorResult(e);
        } finally {
            CropUtils.closeSilently(is);
            if (decoder != null) {
                decoder.recycle();
            }
        }
        return result;
    }

    public boolean isCropping() {
        return cropping;
    }

    private void setErrorResult(Throwable t) {
        // A later setOutputResult replaces this result.
        Intent data = new Intent().putExtra("error", t);
        setResult(404, data);
    }

    private void saveCroppedImage(final Bitmap b) {
        // A null crop skips saving and finishes with whatever result was already set.
        if (b != null) {
            CropUtils.showProgress(this, null, getResources().getString(R.string.saving_img),
                    new Runnable() {
                        @Override
                        public void run() {
                            saveBitmap(b);
                        }
                    }, handler);
        } else {
            finish();
        }
    }

    private void saveBitmap(Bitmap b) {
        Bitmap result = b;
        if (outputUri != null) {
            OutputStream os = null;
            boolean saved = false;
            try {
                // A side over 750 scales the image to exactly 750x750 without keeping its ratio;
                // e.g. 1500x1000 becomes 750x750.
                if (b.getWidth() > 750 || b.getHeight() > 750) {
                    result = Bitmap.createScaledBitmap(b, 750, 750, false);
                }
                os = getContentResolver().openOutputStream(outputUri);
                if (os != null) {
                    // saved is true only when JPEG compression at quality 95 succeeds; otherwise
                    // RESULT_OK is never set.
                    saved = result.compress(Bitmap.CompressFormat.JPEG, 95, os);
                }
            } catch (IOException e) {
                setErrorResult(e);
                Logger.e("Cannot open file: " + outputUri, e);
            } finally {
                CropUtils.closeSilently(os);
            }

            // Source EXIF is copied only on the region-decode path, even when saving failed.
            if (!CropUtils.supportsDrawCrop) {
                String sourcePath = CropUtils.getFilePath(getContentResolver(), sourceUri);
                String outputPath = CropUtils.getFilePath(getContentResolver(), outputUri);

                CropUtils.copyExif(sourcePath, outputPath);
            }

            if (saved) {
                setOutputResult(outputUri);
            }
        }

        // View reset and recycling are posted to the handler; a missing outputUri skips saving but
        // still gets here and finishes.
        final Bitmap r = result;
        handler.post(new Runnable() {
            public void run() {
                cropView.reset();
                r.recycle();
            }
        });
        finish();
    }

    private void setOutputResult(Uri uri) {
        Intent data = new Intent().putExtra("output", uri);
        setResult(RESULT_OK, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the decoded source on exits such as cancel, where releaseBitmaps never ran.
        if (cropInput != null) {
            cropInput.recycle();
        }
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }
}
