/*
 * Creates timestamped JPEG files in an image cache directory on external storage, recompresses a
 * decoded image with its EXIF orientation through CropUtil, and launches a crop screen that writes
 * into a fresh cache file. startCorp first deletes earlier files whose names contain "cropped",
 * then asks getCropTemFile for a new target, so old crop results are cleared before each new crop.
 * The date helpers turn millisecond timestamps into year-month-day text.
 */
package com.dalvinix.library.image.choose.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.dalvinix.library.image.choose.zoomcrop.Crop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageChooseUtils {
    public static final String ZERO = "0";

    // SD卡手机根目录 绝对路径
    private static final String ROOT_PATH = Environment
            .getExternalStorageDirectory() + File.separator;
    /**
     * 核心数据包的顶级目录名称
     */
    private static final String APP_ROOT = "Pair/";
    /**
     * 核心数据包的安装目录：
     */
    private static final String APP_PATH = ROOT_PATH + APP_ROOT;
    /**
     * The path ends with a slash, so file names can be appended directly.
     */
    public static final String IMAGE_FILE_CACHE_DIR = APP_PATH + ".cache/image/";

    /**
     *
     * @param timeMillis
     * @return ex:2015-09-09
     */
    public static String formatPhotoDate(long timeMillis) {
        return timeFormat(timeMillis, "yyyy-MM-dd");
    }

    /**
     *
     * @param filePath
     * @return ex:2015-09-09
     */
    public static String formatPhotoDate(String filePath) {
        File file = new File(filePath);
        // File.lastModified returns 0 for an absent file, so a missing file gets the fixed epoch
        // text instead.
        return file.exists() ? formatPhotoDate(file.lastModified()) : "1970-01-01";
    }

    /**
     * 获取相机ouput文件
     * @return
     */
    public static File getCameraOutFile() {
        String strImgPath = System.currentTimeMillis() + ".jpg";
        File output = new File(IMAGE_FILE_CACHE_DIR + strImgPath);
        try {
            // Parent folders must exist before createNewFile, or it throws; any error is only
            // printed and the File object is still returned.
            if (!output.getParentFile().exists()) {
                output.getParentFile().mkdirs();
            }
            output.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return output;
    }

    /**
     * 获取裁剪ouput文件
     * @return
     */
    public static File getCropTemFile() {
        // startCorp matches this "cropped" prefix when it clears old crop results.
        String strImgPath = "cropped_" + System.currentTimeMillis() + ".jpg";
        File resultFile = new File(IMAGE_FILE_CACHE_DIR + strImgPath);
        try {
            if (!resultFile.getParentFile().exists()) {
                resultFile.getParentFile().mkdirs();
            }
            resultFile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultFile;
    }

    /**
     * 图片压缩
     *
     * @param imgPathS
     * @return
     */
    public static String imageCompress(String imgPathS, String imgPathT) {
        // An undecodable source returns null before any orientation lookup or writing.
        Bitmap bitmap = BitmapFactory.decodeFile(imgPathS);
        if (bitmap == null) {
            return null;
        }

        String orientation = CropUtil.getExifInfo(new File(imgPathS));

        try {
            // 1080 质量95
            boolean isSuc = CropUtil.compressImage(bitmap, 1080, imgPathT, orientation, 95);
            // The target path is returned only when compressImage reports success; a false result
            // or an exception both give null.
            return isSuc ? imgPathT : null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 开始裁剪
     *
     * @param activity
     * @param sourceFile
     */
    public static void startCorp(Activity activity, File sourceFile) {
        try {
            // 删除裁剪缓存
            File[] listFiles = new File(IMAGE_FILE_CACHE_DIR).listFiles();
            if (listFiles != null && listFiles.length > 0) {
                for (File file : listFiles) {
                    // Old crop files are deleted before the new target is created, so the fresh
                    // file is never removed here.
                    if (file.getName().contains("cropped")) {
                        file.delete();
                    }
                }
            }

            Uri destination = Uri.fromFile(getCropTemFile());
            // The source and destination go to Crop as file URIs with a width of 1080, and start
            // launches it from the given activity.
            Crop crop = new Crop(Uri.fromFile(sourceFile)).output(destination).withWidth(1080);
            crop.start(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String timeFormat(long timeMillis, String format) {
        // A new formatter is built on each call, so threads never share a SimpleDateFormat, which
        // is not thread-safe; the device's default time zone applies.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        return sdf.format(new Date(timeMillis));
    }
}
