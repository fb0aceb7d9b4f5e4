package com.dalvinix.pair.ui.views.parallaxscroll;

import android.graphics.Color;

/**
 * Toolbar colour for a parallax offset: transparent at 0, the full colour from 255 px on.
 */
public class ColorBlender {

    public static int blend(float offset, int color) {
        int alpha = (int) Math.max(0, Math.min(255, offset));
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
