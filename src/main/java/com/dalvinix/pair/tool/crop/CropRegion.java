package com.dalvinix.pair.tool.crop;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * The crop rectangle over the picture: kept in upright-picture coordinates ({@link #rect}),
 * shown on screen through {@link #matrix} ({@link #bounds}). It dims the picture around it and
 * can be moved or grown by an edge, inside the picture and, if asked, at a fixed aspect ratio.
 */
public class CropRegion {
    /** hitTest results: edge flags, or MOVE inside, or GROW_NONE outside. */
    public static final int GROW_NONE = 1;
    public static final int GROW_LEFT_EDGE = 2;
    public static final int GROW_RIGHT_EDGE = 4;
    public static final int GROW_TOP_EDGE = 8;
    public static final int GROW_BOTTOM_EDGE = 16;
    public static final int MOVE = 32;

    private static final float MIN_SIZE = 25F;

    RectF rect;
    Rect bounds;
    Matrix matrix;

    private final View view;
    private final RectF imageRect;
    private final boolean keepAspect;
    private final float aspect;
    private final float touchSlop;
    private CropMode mode = CropMode.None;
    private final Paint dimPaint = new Paint();
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropRegion(View view, Matrix matrix, Rect imageRect, RectF cropRect, boolean keepAspect) {
        this.view = view;
        this.matrix = new Matrix(matrix);
        this.imageRect = new RectF(imageRect);
        this.rect = new RectF(cropRect);
        this.keepAspect = keepAspect;
        this.aspect = cropRect.width() / cropRect.height();
        float density = view.getResources().getDisplayMetrics().density;
        this.touchSlop = 20F * density;
        dimPaint.setColor(0x88000000);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2F * density);
        outlinePaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.WHITE);
        bounds = computeBounds();
    }

    private Rect computeBounds() {
        RectF r = new RectF(rect);
        matrix.mapRect(r);
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    /** Recomputes the screen bounds after the rect or the matrix changed. */
    public void update() {
        bounds = computeBounds();
        view.invalidate();
    }

    /** The crop view keeps this region on screen and zoomed to a useful size. */
    public boolean needsFit() {
        return true;
    }

    public void setMode(CropMode mode) {
        if (mode != this.mode) {
            this.mode = mode;
            view.invalidate();
        }
    }

    public void draw(Canvas canvas) {
        int w = view.getWidth();
        int h = view.getHeight();
        canvas.drawRect(0, 0, w, bounds.top, dimPaint);
        canvas.drawRect(0, bounds.bottom, w, h, dimPaint);
        canvas.drawRect(0, bounds.top, bounds.left, bounds.bottom, dimPaint);
        canvas.drawRect(bounds.right, bounds.top, w, bounds.bottom, dimPaint);
        canvas.drawRect(bounds, outlinePaint);
        if (mode == CropMode.Grow || mode == CropMode.None) {
            float radius = touchSlop / 3;
            canvas.drawCircle(bounds.left, bounds.exactCenterY(), radius, handlePaint);
            canvas.drawCircle(bounds.right, bounds.exactCenterY(), radius, handlePaint);
            canvas.drawCircle(bounds.exactCenterX(), bounds.top, radius, handlePaint);
            canvas.drawCircle(bounds.exactCenterX(), bounds.bottom, radius, handlePaint);
        }
    }

    /** Which edges (x, y) is near, MOVE when inside, GROW_NONE when away from the region. */
    public int hitTest(float x, float y) {
        Rect r = bounds;
        boolean nearRows = y >= r.top - touchSlop && y < r.bottom + touchSlop;
        boolean nearColumns = x >= r.left - touchSlop && x < r.right + touchSlop;
        int result = GROW_NONE;
        if (Math.abs(r.left - x) < touchSlop && nearRows) {
            result |= GROW_LEFT_EDGE;
        }
        if (Math.abs(r.right - x) < touchSlop && nearRows) {
            result |= GROW_RIGHT_EDGE;
        }
        if (Math.abs(r.top - y) < touchSlop && nearColumns) {
            result |= GROW_TOP_EDGE;
        }
        if (Math.abs(r.bottom - y) < touchSlop && nearColumns) {
            result |= GROW_BOTTOM_EDGE;
        }
        if (result != GROW_NONE) {
            result &= ~GROW_NONE;
        } else if (r.contains((int) x, (int) y)) {
            result = MOVE;
        }
        return result;
    }

    /** Follows a finger that moved dx, dy on screen, by the edges hitTest gave (or MOVE). */
    public void moveEdge(int edge, float dx, float dy) {
        // screen pixels to picture pixels
        float xScale = rect.width() / bounds.width();
        float yScale = rect.height() / bounds.height();
        if (edge == MOVE) {
            moveBy(dx * xScale, dy * yScale);
            return;
        }
        if ((edge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0) {
            dx = 0;
        }
        if ((edge & (GROW_TOP_EDGE | GROW_BOTTOM_EDGE)) == 0) {
            dy = 0;
        }
        growBy(((edge & GROW_LEFT_EDGE) != 0 ? -1 : 1) * dx * xScale,
                ((edge & GROW_TOP_EDGE) != 0 ? -1 : 1) * dy * yScale);
    }

    private void moveBy(float dx, float dy) {
        rect.offset(dx, dy);
        rect.offset(Math.max(0, imageRect.left - rect.left), Math.max(0, imageRect.top - rect.top));
        rect.offset(Math.min(0, imageRect.right - rect.right), Math.min(0, imageRect.bottom - rect.bottom));
        update();
    }

    /** Grows each side by dx (left and right) and dy (top and bottom), within the picture. */
    private void growBy(float dx, float dy) {
        if (keepAspect) {
            if (dx != 0) {
                dy = dx / aspect;
            } else if (dy != 0) {
                dx = dy * aspect;
            }
        }
        RectF r = new RectF(rect);
        if (dx > 0 && r.width() + 2 * dx > imageRect.width()) {
            dx = (imageRect.width() - r.width()) / 2;
            if (keepAspect) {
                dy = dx / aspect;
            }
        }
        if (dy > 0 && r.height() + 2 * dy > imageRect.height()) {
            dy = (imageRect.height() - r.height()) / 2;
            if (keepAspect) {
                dx = dy * aspect;
            }
        }
        r.inset(-dx, -dy);
        float minWidth = keepAspect ? Math.max(MIN_SIZE, MIN_SIZE * aspect) : MIN_SIZE;
        float minHeight = keepAspect ? minWidth / aspect : MIN_SIZE;
        if (r.width() < minWidth) {
            r.inset(-(minWidth - r.width()) / 2, 0);
        }
        if (r.height() < minHeight) {
            r.inset(0, -(minHeight - r.height()) / 2);
        }
        if (r.left < imageRect.left) {
            r.offset(imageRect.left - r.left, 0);
        } else if (r.right > imageRect.right) {
            r.offset(imageRect.right - r.right, 0);
        }
        if (r.top < imageRect.top) {
            r.offset(0, imageRect.top - r.top);
        } else if (r.bottom > imageRect.bottom) {
            r.offset(0, imageRect.bottom - r.bottom);
        }
        rect.set(r);
        update();
    }

    /** The region in the picture's pixels, times scale (the sample size the picture was decoded at). */
    public Rect computeRect(float scale) {
        return new Rect((int) (rect.left * scale), (int) (rect.top * scale),
                (int) (rect.right * scale), (int) (rect.bottom * scale));
    }
}
