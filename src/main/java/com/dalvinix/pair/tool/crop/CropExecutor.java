/*
 * Computes the starting crop rectangle from the upright picture size and the screen's aspect
 * values. It wraps that rectangle in a CropRegion mapped through the view's unrotated matrix and
 * adds it to the crop view. The work is posted to the activity's handler, so it runs after the
 * current message. It returns early when the activity is finishing or there is no bitmap.
 */
package com.dalvinix.pair.tool.crop;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Puts the starting crop region on the crop screen's picture: centred, four fifths of the shorter
 * side, at the screen's aspect ratio when it asks for one. Runs on the screen's handler.
 */
public class CropExecutor {
    private final CropImageActivity activity;

    public CropExecutor(CropImageActivity activity) {
        this.activity = activity;
    }

    public void execute() {
        activity.handler.post(new Runnable() {
            public void run() {
                CropInput input = activity.cropInput;
                if (activity.isFinishing() || input == null || input.getBitmap() == null) {
                    return;
                }
                int width = input.getWidth();
                int height = input.getHeight();
                // For example, a 1000x750 picture gives 750 * 4 / 5 = 600 for both sides before
                // the aspect step.
                int cropWidth = Math.min(width, height) * 4 / 5;
                int cropHeight = cropWidth;
                // A zero in either aspect value keeps the square, and the region is then not
                // locked to its shape when resized.
                boolean keepAspect = activity.aspectX != 0 && activity.aspectY != 0;
                if (keepAspect) {
                    // The longer aspect side keeps 600 and the other shrinks. Aspect 3:2 gives
                    // 600x400, and 2:3 gives 400x600.
                    if (activity.aspectX > activity.aspectY) {
                        cropHeight = cropWidth * activity.aspectY / activity.aspectX;
                    } else {
                        cropWidth = cropHeight * activity.aspectX / activity.aspectY;
                    }
                }
                // Continuing the example, 1000x750 with a 600x400 region gives x = 200 and y =
                // 175.
                int x = (width - cropWidth) / 2;
                int y = (height - cropHeight) / 2;
                CropImageView view = activity.cropView;
                CropRegion region = new CropRegion(view, view.getUnrotatedMatrix(), new Rect(0, 0, width, height),
                        new RectF(x, y, x + cropWidth, y + cropHeight), keepAspect);
                view.addCrop(region);
                activity.cropHelper = region;
            }
        });
    }
}
