package com.dalvinix.library.image.choose.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Handler;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture helpers of the image chooser: EXIF orientation, scaled JPEG copies, background jobs.
 */
public class CropUtil {

    /** The picture file's EXIF orientation value (as ExifInterface stores it), or null. */
    public static String getExifInfo(File file) {
        try {
            return new ExifInterface(file.getAbsolutePath()).getAttribute(ExifInterface.TAG_ORIENTATION);
        } catch (Exception e) {
            return null;
        }
    }

    /** Writes the EXIF orientation value into the picture file; false if it could not. */
    public static boolean copyExifRotation(String orientation, File file) {
        if (orientation == null || file == null) {
            return false;
        }
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
            exif.saveAttributes();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the bitmap as a JPEG of the given quality to outPath, scaled down to at most maxWidth
     * pixels wide, and gives the file the EXIF orientation. True when the file was written.
     */
    public static boolean compressImage(Bitmap bitmap, int maxWidth, String outPath, String orientation, int quality) {
        if (bitmap == null) {
            return false;
        }
        Bitmap scaled = bitmap;
        if (bitmap.getWidth() > maxWidth) {
            int height = Math.round((float) bitmap.getHeight() * maxWidth / bitmap.getWidth());
            scaled = Bitmap.createScaledBitmap(bitmap, maxWidth, Math.max(1, height), true);
        }
        FileOutputStream out = null;
        boolean written;
        try {
            out = new FileOutputStream(outPath);
            written = scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            written = false;
        } finally {
            closeSilently(out);
            if (scaled != bitmap) {
                scaled.recycle();
            }
        }
        if (written) {
            copyExifRotation(orientation, new File(outPath));
        }
        return written;
    }

    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Throwable t) {
            // do nothing
        }
    }

    /**
     * Runs job on a new thread behind a progress dialog; when it is done the handler dismisses
     * the dialog.
     */
    public static void startBackgroundJob(final Activity activity, String title, String message,
                                          final Runnable job, final Handler handler) {
        final ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
        new Thread(new Runnable() {
            public void run() {
                try {
                    job.run();
                } finally {
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                dialog.dismiss();
                            } catch (IllegalArgumentException e) {
                                // the dialog's window went away with its activity
                            }
                        }
                    });
                }
            }
        }).start();
    }
}
