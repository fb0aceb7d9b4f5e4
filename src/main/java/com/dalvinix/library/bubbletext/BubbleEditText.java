/*
 * Marks mention-like texts in an EditText with a custom span. addBubbleText registers a text,
 * markBubbles rescans the whole text for every registered one after each edit, and BubbleSpan
 * draws each match as a filled rounded box with white letters.
 */
package com.dalvinix.library.bubbletext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * EditText that draws every occurrence of the texts given to {@link #addBubbleText(String)} (e.g.
 * "@name" mentions) as a rounded bubble. The text itself is unchanged.
 */
public class BubbleEditText extends AppCompatEditText {

    /**
     * Registered texts in the order added, kept free of duplicates by addBubbleText.
     */
    private final List<String> mBubbles = new ArrayList<String>();

    public BubbleEditText(Context context) {
        this(context, null);
    }

    public BubbleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rescans after every change, since an edit can create or break a match anywhere
                // in the text.
                markBubbles(s);
            }
        });
    }

    public void addBubbleText(String text) {
        if (!mBubbles.contains(text)) mBubbles.add(text);
        markBubbles(getText());
    }

    private void markBubbles(Editable s) {
        if (s == null) return;
        // Old spans are dropped first; otherwise a bubble would stay on text that no longer
        // matches.
        for (BubbleSpan span : s.getSpans(0, s.length(), BubbleSpan.class)) s.removeSpan(span);
        String plain = s.toString();
        for (String bubble : mBubbles) {
            if (bubble.length() == 0) continue;
            // The search resumes after the end of each match, so overlapping matches are skipped:
            // "aa" in "aaa" marks only the first two letters.
            for (int start = plain.indexOf(bubble); start >= 0; start = plain.indexOf(bubble, start + bubble.length())) {
                s.setSpan(new BubbleSpan(), start, start + bubble.length(), Editable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Draws its text in white on a rounded coloured box.
     */
    private class BubbleSpan extends ReplacementSpan {
        private final RectF mRect = new RectF();

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // The width is the text plus half the text size, a quarter on each side: text 100 px
            // wide at size 40 gives 120.
            return Math.round(paint.measureText(text, start, end) + paint.getTextSize() / 2);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                         int bottom, Paint paint) {
            int color = paint.getColor();
            float pad = paint.getTextSize() / 4;
            // The box runs from the line's ascent to its descent, widened by half of pad above and
            // below, and is as wide as getSize.
            mRect.set(x, y + paint.ascent() - pad / 2, x + getSize(paint, text, start, end, null), y + paint.descent() + pad / 2);
            paint.setColor(Color.parseColor("#4052A0"));
            canvas.drawRoundRect(mRect, pad * 2, pad * 2, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(text, start, end, x + pad, y, paint);
            // The paint is shared with the rest of the line, so its colour is restored.
            paint.setColor(color);
        }
    }
}
