package com.dalvinix.pair.tool.crop;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;

import com.dalvinix.library.image.choose.utils.CropUtil;

import java.io.Closeable;
import java.io.File;

/**
 * Helpers of the crop screen: EXIF rotation, file paths of Uris, background jobs with a progress
 * dialog.
 */
public class CropUtils {

    /**
     * Crop by drawing the shown bitmap; false where BitmapRegionDecoder (API 10) decodes the
     * region from the full picture instead.
     */
    public static boolean supportsDrawCrop = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1;

    private static final String[] EXIF_TAGS = {
            ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_DATETIME, ExifInterface.TAG_MAKE,
            ExifInterface.TAG_MODEL, ExifInterface.TAG_FLASH, ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP};

    /** The picture's EXIF rotation in degrees (0 when it has none or is no file). */
    public static int getExifRotation(String path) {
        if (path == null) {
            return 0;
        }
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** The file behind a file:// or a MediaStore content:// Uri, or null. */
    public static String getFilePath(ContentResolver resolver, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** Copies the EXIF data (rotation, date, camera, place) of one picture file to another. */
    public static void copyExif(String sourcePath, String outputPath) {
        if (sourcePath == null || outputPath == null || !new File(sourcePath).isFile()) {
            return;
        }
        try {
            ExifInterface source = new ExifInterface(sourcePath);
            ExifInterface output = new ExifInterface(outputPath);
            for (String tag : EXIF_TAGS) {
                String value = source.getAttribute(tag);
                if (value != null) {
                    output.setAttribute(tag, value);
                }
            }
            output.saveAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void closeSilently(Closeable c) {
        CropUtil.closeSilently(c);
    }

    /** Runs job off the UI thread behind a progress dialog, which the handler dismisses after. */
    public static void showProgress(Activity activity, String title, String message, Runnable job, Handler handler) {
        CropUtil.startBackgroundJob(activity, title, message, job, handler);
    }
}
