/*
 * Gives ViewPager pages a parallax effect by sliding one child view, found by id, against the
 * scroll direction by a fraction of its width.
 */
package com.dalvinix.pair.ui.views;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ParallaxPagerTransformer implements ViewPager.PageTransformer {

    private int id;
    private int border = 0;
    private float speed = 0.2f;

    public ParallaxPagerTransformer(int id) {
        this.id = id;
    }

    public void setBorder(int border) {
        this.border = border;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public void transformPage(View page, float position) {
        View view = page.findViewById(id);
        if (view == null || position <= -1 || position >= 1) return;
        // Example: width 400, speed 0.2 and position 0.5 give a translationX of -40.
        view.setTranslationX(-view.getWidth() * position * speed);
    }
}
