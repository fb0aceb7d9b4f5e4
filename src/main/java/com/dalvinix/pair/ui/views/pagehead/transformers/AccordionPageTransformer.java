package com.dalvinix.pair.ui.views.pagehead.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages fold and unfold horizontally towards the pager's edges, like an accordion.
 */
public class AccordionPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setPivotX(position < 0 ? 0 : page.getWidth());
        page.setScaleX(Math.max(0, position < 0 ? 1 + position : 1 - position));
    }
}
