/*
 * Writes a Bitmap to disk as PNG and reports success as a boolean instead of throwing. The String
 * overload wraps the path in a File and delegates, so both entry points share one open, compress,
 * flush and close sequence.
 */
package com.dalvinix.pair.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    /**
     * 将bitmap以PNG格式保存到文件
     *
     * @return 是否保存成功
     */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
    	boolean success = false;
        // A null bitmap skips all file work, so no file is opened or created and false is
        // returned.
        if(bitmap != null){
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 95, fileOutputStream);
                fileOutputStream.flush();
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return success;
    }
    
    /**
     * 重载
     * @param bitmap 位图资源
     * @param filePath 文件路径
     */
    public static boolean saveBitmap(Bitmap bitmap, String filePath) {
		return saveBitmap(bitmap, new File(filePath));
	}
}
