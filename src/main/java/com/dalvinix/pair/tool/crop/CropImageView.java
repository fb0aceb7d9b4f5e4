/*
 * Shows an image through ImageViewTouchBase and draws a list of crop regions over it that follow
 * every pan and zoom of the image. Layout and zoom reset each region's matrix to the unrotated
 * image matrix, while pans shift each region by the same delta. A touch picks the first region
 * whose hit test reports a hit, then each drag moves or grows it by the change since the last
 * event, panning the image when the region leaves the view. On release the region is refit and the
 * image re-centred. Touch handling requires the context field to hold a CropImageActivity and acts
 * only while that activity reports it is not cropping.
 */
package com.dalvinix.pair.tool.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * 照片裁剪功能组件
 *
 */
public class CropImageView extends ImageViewTouchBase {

    /**
     * Regions are drawn and hit-tested in insertion order, so on a touch the earliest added region
     * wins.
     */
    ArrayList<CropRegion>   crops = new ArrayList<CropRegion>();
    /**
     * Non-null only between a touch down that hit a region and the following touch up.
     */
    CropRegion activeCrop;
    Context context;

    /**
     * Hit code returned by hitTest on touch down, passed unchanged to moveEdge on each move.
     */
    private int activeEdge;
    /**
     * Last touch position, updated after every move so each move applies only the change since the
     * previous event.
     */
    private float   lastTouchX;
    private float   lastTouchY;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * keepInBounds() will ensure that the crop region is within the padded
     * viewing rectangle. Ie, the crop region can go to the edge of the screen,
     * but not beyond.
     */
    private void keepInBounds(final CropRegion crop) {
        Rect b = crop.bounds;

        // The left and top overflow take priority: the right and bottom values are used only when
        // the left or top needs no shift. For example, with getLeft() 0 and b.left -20, dx is 20
        // and the image pans right by 20 whatever the right edge does; with b.left inside and
        // getRight() 480, b.right 500, dx becomes -20.
        int dx = Math.max(0, getLeft() - b.left);
        int dxx = Math.min(0, getRight() - b.right);
        int dy = Math.max(0, getTop() - b.top);
        int dyy = Math.min(0, getBottom() - b.bottom);
        if (dx == 0)
            dx = dxx;
        if (dy == 0)
            dy = dyy;
        if (dx != 0 || dy != 0) {
            panBy(dx, dy);
        }
    }

    private void fitRegion(final CropRegion region) {
        Rect bounds = region.bounds;
        float w = bounds.width();
        float h = bounds.height();
        float extraScale = 0.6F;
        // Target scale fits the region into 60% of the view. For example, a 240x400 region in a
        // 480x800 view gives 1.2 for both axes; at a current scale of 1 the target is 1.2, and the
        // relative difference of about 0.17 exceeds 0.1, so the view zooms.
        float wscale = getWidth() / w * extraScale;
        float hscale = getHeight() / h * extraScale;

        float min = Math.min(wscale, hscale);
        // Never zooms out below scale 1.
        float scale = Math.max(1.0F, min * getScale());
        // If the scale isn't significantly different, we should not
        // re-center
        float scaleDiff = Math.abs(scale - getScale()) / scale;
        if (scaleDiff > .1) {
            // We need to center the region in the screen
            final float[] center = new float[]{
                    region.rect.centerX(), region.rect.centerY()
            };
            Matrix unrotated = getUnrotatedMatrix();

            // Turns the region centre into view coordinates so the zoom is anchored on the region
            // as shown on screen.
            unrotated.mapPoints(center);
            zoomTo(scale, center[0], center[1], 300.0F);
        }
        // Runs even when no zoom happened, so a region that merely moved is still brought back
        // inside the view.
        keepInBounds(region);
    }

    @Override protected void onPanned(float dx, float dy) {
        // Pan all of the regions
        super.onPanned(dx, dy);
        for (final CropRegion region : crops) {
            // The same pan delta is applied to every region, not only the active one.
            region.matrix.postTranslate(dx, dy);
            region.update();
        }
    }

    @Override protected void onZoomed(float scale, float centerX, float centerY) {
        super.onZoomed(scale, centerX, centerY);
        for (final CropRegion region : crops) {
            // Zoom replaces each region matrix outright instead of scaling it, so every region
            // ends up sharing the image's current unrotated matrix.
            region.matrix.set(getUnrotatedMatrix());
            region.update();
        }
    }

    public void addCrop(final CropRegion crop) {
        crops.add(crop);
        invalidate();
    }

    @Override protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        for (final CropRegion crop : crops) {
            crop.draw(canvas);
        }
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // With no crop source set, the regions are left untouched by layout.
        if (CropSource.getSource() == null)
            return;

        for (final CropRegion crop : crops) {
            crop.matrix.set(getUnrotatedMatrix());
            crop.update();
            // Only regions that ask for fitting are zoomed to on layout.
            if (crop.needsFit()) {
                fitRegion(crop);
            }
        }
    }

    @Override public boolean onTouchEvent(final MotionEvent event) {
        // if grow or move, handle these events
        boolean handled = false;
        if (((CropImageActivity) context).isCropping() == false) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    for (final CropRegion crop : crops) {
                        int hit = crop.hitTest(event.getX(), event.getY());
                        // 1 means the touch missed this region
                        if (hit != 1) {
                            activeEdge = hit;
                            activeCrop = crop;
                            lastTouchX = event.getX();
                            lastTouchY = event.getY();
                            // 32 means the touch is inside the region
                            activeCrop.setMode((hit == 32)
                                    ? CropMode.Move : CropMode.Grow);
                            // Leaves only the region loop, so later regions are never tested once
                            // one is hit.
                            break;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (activeCrop != null) {
                        // Refits the region that was dragged before its mode is cleared.
                        fitRegion(activeCrop);
                        activeCrop.setMode(CropMode.None);
                    }
                    activeCrop = null;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (activeCrop != null) {
                        float dx = event.getX() - lastTouchX;
                        float dy = event.getY() - lastTouchY;
                        // Moves the region by the change since the last event, then records the
                        // new position as the next baseline.
                        activeCrop.moveEdge(activeEdge, dx, dy);
                        lastTouchX = event.getX();
                        lastTouchY = event.getY();
                        keepInBounds(activeCrop);
                    }
                    break;
            }

            // Re-center the image on release, or while moving at base zoom
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    center(true, true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // While dragging, re-centring happens only at base zoom 1.
                    if (getScale() == 1.0F) {
                        center(true, true);
                    }
                    break;
            }
            // Every event is consumed while not cropping; while cropping, false is returned so the
            // event goes unhandled here.
            handled = true;
        }
        return handled;
    }
}
