/*
 * Holds one swipe-menu button's look and width; SwipeMenuListView reads the package-private
 * fields, lays the button out exactly width pixels wide and sums the widths into the menu width.
 */
package com.dalvinix.pair.ui.views.swipe;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a {@link SwipeMenu}: background, icon above an optional title, fixed width.
 */
public class SwipeMenuItem {

    private final Context mContext;
    String title;
    Drawable icon;
    Drawable background;
    int width;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(int resId) {
        // Loaded at once through the constructor's context.
        icon = mContext.getResources().getDrawable(resId);
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
