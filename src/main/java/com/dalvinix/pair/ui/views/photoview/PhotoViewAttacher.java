/*
 * Multiplies a fit-to-view base matrix by a zoom matrix and sets the product as the ImageView's
 * image matrix. Pinch, double tap and drag only edit mZoomMatrix and then call applyMatrix, which
 * adds a translation so the mapped picture stays centred or edge-to-edge before it is shown.
 * update resets both matrices when the picture or the view size changes. onTouch feeds every event
 * to both detectors and, while zoomed in or pinching, stops the parent from intercepting.
 */
package com.dalvinix.pair.ui.views.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: the picture is fitted to the view (base matrix), and pinch, double
 * tap and drag change a zoom matrix on top, kept between 1x and 3x and without gaps at the
 * edges. While zoomed in, the parent (a ViewPager) does not take the drag; a single tap goes to
 * the {@link OnViewTapListener}.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    /**
     * Scales relative to the fitted picture: 1x is the fitted size, a double tap toggles to 2x,
     * pinching stops at 3x.
     */
    private static final float MIN_SCALE = 1F;
    private static final float MID_SCALE = 2F;
    private static final float MAX_SCALE = 3F;

    private final ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mZoomMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    /**
     * Scratch buffer reused by getScale to read the zoom matrix.
     */
    private final float[] mValues = new float[9];
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private OnViewTapListener mViewTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The product is clamped, then turned back into a factor relative to the current
                // scale; e.g. at 2.8x a factor of 1.2 would reach 3.36x, is clamped to 3x, and the
                // zoom is multiplied by 3 / 2.8.
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, getScale() * factor));
                zoomBy(target / getScale(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mViewTapListener != null) {
                    mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2x the picture zooms to 2x around the tap; at 2x or more (e.g. 3x after a
                // pinch) it returns to 1x.
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                zoomBy(target / getScale(), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // While a pinch runs the scale detector moves the picture; the distances are old
                // minus new position, hence the negation.
                if (!mScaleDetector.isInProgress()) {
                    mZoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mViewTapListener = listener;
    }

    /** Refits the picture after it or the view's size changed; drops the zoom. */
    public void update() {
        Drawable d = mImageView.getDrawable();
        int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        mBaseMatrix.reset();
        mZoomMatrix.reset();
        // Without a drawable of known size or a laid-out view the base stays identity; PhotoView
        // calls update again when the picture or the frame changes.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private float getScale() {
        mZoomMatrix.getValues(mValues);
        // The zoom matrix only ever receives uniform scales and translations, so its x scale is
        // the zoom factor.
        return mValues[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        mZoomMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    /** Keeps the picture centred where smaller than the view and gapless where larger, then shows it. */
    private void applyMatrix() {
        Drawable d = mImageView.getDrawable();
        if (d != null) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mDrawMatrix.set(mBaseMatrix);
            mDrawMatrix.postConcat(mZoomMatrix);
            mDrawMatrix.mapRect(rect);
            // The draw matrix is built twice: first to find where the picture lands, then again
            // after the correcting translation has been added to the zoom matrix.
            mZoomMatrix.postTranslate(correction(rect.left, rect.right, mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight()),
                    correction(rect.top, rect.bottom, mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom()));
        }
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mZoomMatrix);
        mImageView.setImageMatrix(mDrawMatrix);
    }

    /**
     * Shift along one axis: a picture no larger than size is centred, e.g. width 800 in 1000 at
     * start 50 gives 100 - 50 = 50; a larger one is pulled back so no gap shows, e.g. start 20
     * gives -20, and start -600 with end 900 in 1000 gives +100.
     */
    private static float correction(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ViewParent parent = v.getParent();
        if (parent != null) {
            // zoomed in: the drag moves the picture, not the pager
            parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE || event.getPointerCount() > 1);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Every event is consumed, so the framework never delivers a click to the view; taps reach
        // the caller only through OnViewTapListener.
        return true;
    }
}
