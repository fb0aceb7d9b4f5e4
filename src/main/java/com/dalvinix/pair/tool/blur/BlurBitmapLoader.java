package com.dalvinix.pair.tool.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dalvinix.core.model.im.ChatUser;
import com.dalvinix.pair.model.PhotoType;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.util.AppPaths;
import com.dalvinix.pair.util.BitmapUtils;
import com.dalvinix.pair.util.ImageLoaderUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 模糊背景: loads a picture (a user's avatar or a URL) through universal-image-loader, blurs a
 * small copy of it off the UI thread, keeps it in {@link AppPaths#blurCacheDir} and hands it to
 * the callback on the UI thread. The factories create, newInstance, with, load and getInstance
 * are the same thing.
 */
public class BlurBitmapLoader {

    public interface BlurCallback {
        void complete(Bitmap bitmap);
    }

    /** The picture is shrunk by this factor before blurring. */
    private static final int SCALE = 4;
    private static final int RADIUS = 8;

    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private final BlurCallback mCallback;

    private BlurBitmapLoader(BlurCallback callback) {
        mCallback = callback;
    }

    public static BlurBitmapLoader create(BlurCallback callback) {
        return new BlurBitmapLoader(callback);
    }

    public static BlurBitmapLoader newInstance(BlurCallback callback) {
        return create(callback);
    }

    public static BlurBitmapLoader with(BlurCallback callback) {
        return create(callback);
    }

    public static BlurBitmapLoader load(BlurCallback callback) {
        return create(callback);
    }

    public static BlurBitmapLoader getInstance(BlurCallback callback) {
        return create(callback);
    }

    /** Blurs the user's avatar (middle size). */
    public void load(Context context, ChatUser user) {
        if (user != null && user.getAvatar() != null) {
            blurFromUrl(context, ToolUtils.getAvatarUrl(user.getUid(), user.getAvatar(), PhotoType.Type.MIDDLE));
        }
    }

    public void blurUserAvatar(Context context, ChatUser user) {
        load(context, user);
    }

    public void blur(Context context, ChatUser user) {
        load(context, user);
    }

    public void load(Context context, String url) {
        blurFromUrl(context, url);
    }

    /** Blurs the picture at url; a blurred copy made before is read back from the cache. */
    public void blurFromUrl(Context context, final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final File cached = new File(AppPaths.blurCacheDir, new Md5FileNameGenerator().generate(url) + ".png");
        if (cached.isFile()) {
            sExecutor.execute(new Runnable() {
                public void run() {
                    deliver(BitmapFactory.decodeFile(cached.getPath()));
                }
            });
            return;
        }
        ImageLoaderUtils.loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap loaded) {
                if (loaded == null) {
                    return;
                }
                sExecutor.execute(new Runnable() {
                    public void run() {
                        Bitmap blurred = blurBitmap(loaded);
                        cached.getParentFile().mkdirs();
                        BitmapUtils.saveBitmap(blurred, cached);
                        deliver(blurred);
                    }
                });
            }
        });
    }

    private void deliver(final Bitmap bitmap) {
        if (bitmap != null && mCallback != null) {
            sHandler.post(new Runnable() {
                public void run() {
                    mCallback.complete(bitmap);
                }
            });
        }
    }

    /** A shrunk copy of source, blurred by three box blur passes each way (close to a Gaussian). */
    private static Bitmap blurBitmap(Bitmap source) {
        int w = Math.max(1, source.getWidth() / SCALE);
        int h = Math.max(1, source.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] buffer = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, 1, w);  // rows
            boxBlur(buffer, pixels, h, w, w, 1);  // columns
        }
        Bitmap result = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        if (small != source) {
            small.recycle();
        }
        return result;
    }

    /**
     * Averages each pixel with its RADIUS neighbours on each side along one direction: lines
     * lines of length pixels, neighbours step apart, lines lineStep apart.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int c = in[start + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    /** Takes the picture off the view and frees its bitmap. */
    public static void recycleImageBitmap(ImageView view) {
        if (view == null) {
            return;
        }
        Drawable drawable = view.getDrawable();
        view.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    public static void recycle(ImageView view) {
        recycleImageBitmap(view);
    }
}
