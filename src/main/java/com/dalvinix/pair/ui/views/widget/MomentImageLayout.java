/*
 * Fills a grid of SimpleDraweeViews, held as rows of LinearLayouts under this layout, with image
 * URIs taken from a list of ChannelMoment, once when inflated from XML and again whenever
 * setImages replaces the list.
 */
package com.dalvinix.pair.ui.views.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.core.model.pair.ChannelMoment;

import java.util.ArrayList;
import java.util.List;

public class MomentImageLayout extends LinearLayout {
    /**
     * Starts empty so the bind run at inflation changes no cell before setImages is called.
     */
    private List<ChannelMoment> images = new ArrayList<>();
    public MomentImageLayout(Context context) {
        this(context, null);
    }

    public MomentImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MomentImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindImages();
    }

    private void bindImages() {
        // Images are bound at inflation and on every setImages call, from the first moment only, and
        // cell j of every row gets image j. With an empty list nothing is bound.
        for (int i = 0; i < getChildCount(); i++) {
            // This cast is outside the try, so every direct child must be a LinearLayout or
            // binding throws.
            LinearLayout linearLayout = (LinearLayout) getChildAt(i);
            for (int j = 0; j < linearLayout.getChildCount(); j++) {
                try {
                    SimpleDraweeView imageView = (SimpleDraweeView) linearLayout.getChildAt(j);
                    // A cell that is not a SimpleDraweeView, or whose index has no image, throws
                    // here; the catch logs it and leaves that cell unchanged while the loop goes
                    // on.
                    imageView.setImageURI(Uri.parse(images.get(0).getImage().get(j).getOne_third()));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    public void setImages(List<ChannelMoment> images) {
        this.images = images;
        bindImages();
    }
}
