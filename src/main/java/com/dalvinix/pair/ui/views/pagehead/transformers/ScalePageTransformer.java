package com.dalvinix.pair.ui.views.pagehead.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages shrink towards half size as they move off centre.
 */
public class ScalePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        float scale = 1 - 0.5f * Math.min(1, Math.abs(position));
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
