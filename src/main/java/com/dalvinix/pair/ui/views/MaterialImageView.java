package com.dalvinix.pair.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Cover image of events and potlucks; loads the URI it is given.
 */
public class MaterialImageView extends SimpleDraweeView {

    public MaterialImageView(Context context) {
        super(context);
    }

    public MaterialImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
