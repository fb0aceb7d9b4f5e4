package com.dalvinix.pair.ui.views.parallaxscroll;

import android.view.View;
import android.widget.ScrollView;

/**
 * Layer for a child inside the scroll view: it is pushed down by its offset so it scrolls more
 * slowly than the content around it.
 */
public class ChildParallax extends ParallaxLayer {

    public ChildParallax(ScrollView scrollView, View view) {
        super(view);
    }

    @Override
    public void apply() {
        mView.setTranslationY(mOffset);
        mView.setAlpha(mAlpha);
    }
}
