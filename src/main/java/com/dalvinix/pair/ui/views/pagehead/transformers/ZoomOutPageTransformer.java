package com.dalvinix.pair.ui.views.pagehead.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages shrink to 85% and fade to half while they scroll away.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        float scale = Math.max(0.85f, 1 - Math.abs(position));
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(0.5f + (scale - 0.85f) / 0.15f * 0.5f);
    }
}
