package com.dalvinix.pair.tool.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows a CropInput fitted to the view (the base matrix) and lets subclasses
 * zoom and pan it (the user matrix). Panning goes through {@link #onPanned} and zooming through
 * {@link #onZoomed}, so a subclass can move what it draws over the picture along with it.
 */
public abstract class ImageViewTouchBase extends ImageView {

    /** Fits the upright picture into the view, at most 3x enlarged. */
    private final Matrix baseMatrix = new Matrix();
    /** Zoom and pan on top of the base matrix. */
    private final Matrix userMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] values = new float[9];
    private final Handler handler = new Handler();

    private CropInput displayed = new CropInput(null, 0);
    private BitmapRecycler recycler;
    private float maxZoom = 1F;
    private Runnable onLayoutRunnable;

    public ImageViewTouchBase(Context context) {
        this(context, null);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    public void setRecycler(BitmapRecycler recycler) {
        this.recycler = recycler;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Runnable r = onLayoutRunnable;
        if (r != null) {
            onLayoutRunnable = null;
            r.run();
        }
        if (displayed.getBitmap() != null) {
            computeBaseMatrix(displayed, baseMatrix, true);
            setImageMatrix(getImageViewMatrix());
        }
    }

    /** Shows the bitmap upright as it is; resetUser drops any zoom and pan. */
    public void setImageBitmap(Bitmap bitmap, boolean resetUser) {
        setImageInput(new CropInput(bitmap, 0), resetUser);
    }

    /** Shows the picture fitted to the view; resetUser drops any zoom and pan. */
    public void setImageInput(final CropInput input, final boolean resetUser) {
        if (getWidth() <= 0) {
            // Not laid out yet: the base matrix needs the view's size.
            onLayoutRunnable = new Runnable() {
                public void run() {
                    setImageInput(input, resetUser);
                }
            };
            return;
        }
        Bitmap old = displayed.getBitmap();
        Bitmap bitmap = input == null ? null : input.getBitmap();
        super.setImageBitmap(bitmap);
        displayed = bitmap == null ? new CropInput(null, 0) : input;
        CropSource.setSource(bitmap == null ? null : input);
        if (old != null && old != bitmap && recycler != null) {
            recycler.recycle(old);
        }
        if (bitmap != null) {
            computeBaseMatrix(displayed, baseMatrix, true);
        } else {
            baseMatrix.reset();
        }
        if (resetUser) {
            userMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());
        maxZoom = computeMaxZoom();
    }

    /** Shows nothing any more (the shown bitmap goes to the recycler). */
    public void reset() {
        setImageInput(null, true);
    }

    private void computeBaseMatrix(CropInput input, Matrix matrix, boolean withRotation) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float w = input.getWidth();
        float h = input.getHeight();
        matrix.reset();
        float scale = Math.min(Math.min(viewWidth / w, 3F), Math.min(viewHeight / h, 3F));
        if (withRotation) {
            matrix.postConcat(input.getMatrix());
        }
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - w * scale) / 2F, (viewHeight - h * scale) / 2F);
    }

    /** Image to screen, rotation included. */
    protected Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(userMatrix);
        return displayMatrix;
    }

    /** Upright-picture coordinates to screen: base fit (without the rotation) and user zoom/pan. */
    public Matrix getUnrotatedMatrix() {
        Matrix unrotated = new Matrix();
        computeBaseMatrix(displayed, unrotated, false);
        unrotated.postConcat(userMatrix);
        return unrotated;
    }

    private float computeMaxZoom() {
        if (displayed.getBitmap() == null) {
            return 1F;
        }
        float fw = (float) displayed.getWidth() / getWidth();
        float fh = (float) displayed.getHeight() / getHeight();
        return Math.max(fw, fh) * 4;
    }

    /** Zoom of the user matrix (1 = fitted). */
    public float getScale() {
        userMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Moves the picture so that it is centred where it is smaller than the view and leaves no
     * gap at an edge where it is larger.
     */
    public void center(boolean horizontal, boolean vertical) {
        if (displayed.getBitmap() == null) {
            return;
        }
        RectF rect = new RectF(0, 0, displayed.getBitmap().getWidth(), displayed.getBitmap().getHeight());
        getImageViewMatrix().mapRect(rect);
        float deltaX = 0;
        float deltaY = 0;
        if (vertical) {
            int viewHeight = getHeight();
            if (rect.height() < viewHeight) {
                deltaY = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
        }
        if (horizontal) {
            int viewWidth = getWidth();
            if (rect.width() < viewWidth) {
                deltaX = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }
        if (deltaX != 0 || deltaY != 0) {
            onPanned(deltaX, deltaY);
        }
    }

    public void panBy(float dx, float dy) {
        onPanned(dx, dy);
    }

    /** Moves the picture by dx, dy on screen. */
    protected void onPanned(float dx, float dy) {
        userMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    /** Zooms to scale about (centerX, centerY) on screen, then re-centres. */
    protected void onZoomed(float scale, float centerX, float centerY) {
        if (scale > maxZoom) {
            scale = maxZoom;
        }
        float delta = scale / getScale();
        userMatrix.postScale(delta, delta, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
        center(true, true);
    }

    /** Zooms to scale about (centerX, centerY), animated over durationMs. */
    protected void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
        final float incrementPerMs = (scale - getScale()) / durationMs;
        final float oldScale = getScale();
        final long startTime = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            public void run() {
                float currentMs = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
                onZoomed(oldScale + incrementPerMs * currentMs, centerX, centerY);
                if (currentMs < durationMs) {
                    handler.post(this);
                }
            }
        });
    }
}
