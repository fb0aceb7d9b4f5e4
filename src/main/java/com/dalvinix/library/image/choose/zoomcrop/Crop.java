package com.dalvinix.library.image.choose.zoomcrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dalvinix.pair.tool.crop.CropImageActivity;

/**
 * Starts the crop screen on a picture: a square crop, at most {@link #withWidth} pixels wide,
 * written to the output Uri. The result comes back to the activity under {@link #REQUEST_CROP};
 * {@link #getOutput} reads the cropped picture's Uri from it.
 */
public class Crop {
    public static final int REQUEST_CROP = 6709;

    private final Intent cropIntent = new Intent();

    public Crop(Uri source) {
        cropIntent.setData(source);
        cropIntent.putExtra("aspect_x", 1);
        cropIntent.putExtra("aspect_y", 1);
    }

    public Crop output(Uri output) {
        cropIntent.putExtra("output", output);
        return this;
    }

    public Crop withWidth(int width) {
        cropIntent.putExtra("max_x", width);
        cropIntent.putExtra("max_y", width);
        return this;
    }

    public void start(Activity activity) {
        cropIntent.setClass(activity, CropImageActivity.class);
        activity.startActivityForResult(cropIntent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra("output");
    }
}
