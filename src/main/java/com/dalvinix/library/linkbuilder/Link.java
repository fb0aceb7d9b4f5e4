package com.dalvinix.library.linkbuilder;

import android.graphics.Color;
import android.view.View;

/**
 * A piece of text to make clickable with {@link LinkBuilder}, with its colour, underline and an
 * object handed back on click.
 */
public class Link {

    public interface OnClickListener {
        void onClick(View clickedView, Object object, String text);
    }

    final String text;
    Object object;
    int textColor = Color.BLUE;
    boolean underlined = true;
    OnClickListener clickListener;

    public Link(String text) {
        this.text = text;
    }

    public Link setObject(Object object) {
        this.object = object;
        return this;
    }

    public Link setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public Link setUnderlined(boolean underlined) {
        this.underlined = underlined;
        return this;
    }

    public Link setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }
}
