/*
 * Wraps each occurrence of every added link's text in the TextView's current text in a
 * ClickableSpan that draws with the link's colour and underline and forwards taps to its listener.
 * Call on, then addLinks as often as needed (the list only grows), then build.
 */
package com.dalvinix.library.linkbuilder;

import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns every occurrence of each link's text in a TextView's current text into a clickable span.
 */
public class LinkBuilder {

    private final TextView mTextView;
    private final List<Link> mLinks = new ArrayList<Link>();

    private LinkBuilder(TextView textView) {
        mTextView = textView;
    }

    public static LinkBuilder on(TextView textView) {
        return new LinkBuilder(textView);
    }

    public LinkBuilder addLinks(List<Link> links) {
        mLinks.addAll(links);
        return this;
    }

    public void build() {
        CharSequence text = mTextView.getText();
        SpannableString spannable = new SpannableString(text);
        String plain = text.toString();
        for (final Link link : mLinks) {
            // Null or empty text is skipped, since indexOf of an empty string would match at every
            // position.
            if (TextUtils.isEmpty(link.text)) continue;
            // Searching again from start + 1 lets overlapping matches each get a span: "aa" in
            // "aaa" is marked at 0 and at 1.
            for (int start = plain.indexOf(link.text); start >= 0; start = plain.indexOf(link.text, start + 1)) {
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The link's fields are read at tap time, so the listener and object set
                        // on it by then are the ones used.
                        if (link.clickListener != null) link.clickListener.onClick(widget, link.object, link.text);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(link.textColor);
                        ds.setUnderlineText(link.underlined);
                    }
                }, start, start + link.text.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        mTextView.setText(spannable);
        // Without LinkMovementMethod the TextView does not pass taps on to ClickableSpans.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
