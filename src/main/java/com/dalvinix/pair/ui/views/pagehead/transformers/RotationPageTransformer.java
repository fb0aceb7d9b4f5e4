package com.dalvinix.pair.ui.views.pagehead.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages tilt around their bottom centre by up to 20 degrees as they scroll.
 */
public class RotationPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setPivotX(page.getWidth() / 2f);
        page.setPivotY(page.getHeight());
        page.setRotation(-20f * Math.max(-1, Math.min(1, position)));
    }
}
