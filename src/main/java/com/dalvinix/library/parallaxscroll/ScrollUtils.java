package com.dalvinix.library.parallaxscroll;

import android.graphics.Color;

/**
 * Helpers for scroll driven effects.
 */
public class ScrollUtils {

    /**
     * The base colour with its alpha replaced by alpha (0 to 1, clamped).
     */
    public static int getColorWithAlpha(float alpha, int baseColor) {
        int a = Math.round(255 * Math.max(0f, Math.min(1f, alpha)));
        return Color.argb(a, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));
    }
}
