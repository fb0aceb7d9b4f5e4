/*
 * Shows text with the part before the first slash drawn 25 pixels larger than the view's current
 * text size; text without a slash is set unchanged.
 */
package com.dalvinix.pair.ui.views.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Description: 将第一个“/”之前的文字放大显示
 */
public class PhotoTextView extends TextView {
    public PhotoTextView(Context context) {
        super(context);
    }

    public PhotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!TextUtils.isEmpty(text) && text.toString().contains("/")){
            // With limit -1 no empty pieces are dropped, and element 0 is the text before the
            // first slash, so "3/10" gives "3" and the span covers just that; a leading slash
            // gives an empty span.
            String[] stringArray = text.toString().split("/", -1);
            SpannableString spannableString = new SpannableString(text);
            // AbsoluteSizeSpan's int size is in pixels, as is getTextSize, so 42px text gets a
            // 67px prefix.
            spannableString.setSpan(new AbsoluteSizeSpan((int) (PhotoTextView.this.getTextSize() + 25)), 0, stringArray[0].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            super.setText(spannableString, type);
        }else {
            super.setText(text, type);
        }

    }
}
