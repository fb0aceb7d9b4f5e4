/*
 * Shows an image that fills the whole view, with draggable tag labels on top, and decides which of
 * them gets each touch. Labels are kept in mLabelViews, with the most recently added or touched
 * label first. Each LabelView adds itself as a child and stores its position as fractions of this
 * view's size, so onLayout places every label again once the size is known. On a down,
 * dispatchTouchEvent picks the first visible label under the finger; in edit mode it then drags
 * that label, offers to remove it after a still hold, or flips its side on a quick tap, while in
 * other modes a quick tap goes to the label listener. A down that misses every label is reported
 * as a position relative to the view's size.
 */
package com.dalvinix.pair.ui.views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.core.model.pair.Tag;
import com.dalvinix.pair.R;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;

import java.util.ArrayList;
import java.util.List;

public class LabelControllView extends RelativeLayout {

    /**
     * setMode takes these values; only EDIT_MODE allows dragging, hold-to-remove and tap-to-flip,
     * and any other value reports label taps to the listener instead.
     */
    public static final int EDIT_MODE = 0;
    public static final int SHOW_MODE = 1;

    /**
     * Defaults to 0, so a new view starts in EDIT_MODE.
     */
    private int mCurMode;

    public interface OnClickDownListener {
        /**
         * rx and ry are the down position divided by the view's width and height, so they run from
         * 0 to 1 when the touch is inside the view.
         */
        public void onClickDown(float rx, float ry);
    }

    public interface OnLabelClickListener {
        public void onLabelClick(LabelView label);
    }

    /**
     * mDownX/mDownY keep where the gesture began, for the drag threshold; mMoveX/mMoveY keep the
     * last position already applied to the label, so each move passes only the change since the
     * previous event.
     */
    private float mDownX, mDownY, mMoveX, mMoveY;
    private long mDownTime;
    private boolean mTouchable;
    private boolean mHideLabel;
    /**
     * Size from the last changed layout; out() and the OnClickDownListener fractions use it, and
     * it is 0 until the first layout.
     */
    private int mWidth, mHeight;
    /**
     * Becomes true once the finger strays more than 5dp from the down point, and stays true for
     * the rest of the gesture.
     */
    private boolean mMove;
    /**
     * Limits the removal dialog to one per gesture.
     */
    private boolean mShowRemove;
    private OnClickDownListener mOnClickDownListener;
    private OnLabelClickListener mOnLabelClickListener;
    private SimpleDraweeView mImageView;
    /**
     * The label the current gesture acts on; null when the down missed every label or after the
     * finger left the view.
     */
    private LabelView mTouchLabelView;
    /**
     * Index 0 is the front-most label, because new and touched labels are inserted at the front;
     * that lets the down hit test find the topmost label first.
     */
    private List<LabelView> mLabelViews = new ArrayList<LabelView>();

    public LabelControllView(Context context) {
        super(context);
        init();
    }

    public LabelControllView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LabelControllView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Inflated without a parent and added first with MATCH_PARENT params, so it fills the view
        // and labels added later draw above it.
        mImageView = (SimpleDraweeView) LayoutInflater.from(getContext()).inflate(R.layout.view_label_image_layout, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mImageView, params);
    }

    /**
     * Places each label again from its stored fractions and makes it visible; it is called after
     * the size changes.
     */
    private void onLabelLayout() {
        for (LabelView labelView : mLabelViews) {
            labelView.updateLayout();
        }
    }

    /**
     * True when the point lies outside 0..mWidth by 0..mHeight; points on the edges count as
     * inside.
     */
    private boolean out(float x, float y) {
        return x < 0 || x > mWidth || y < 0 || y > mHeight;
    }

    public void addLabel(Tag label) {
        // The LabelView constructor already adds itself as a child, so here it is only recorded at
        // the front; it stays INVISIBLE until updateLayout runs.
        LabelView labelView = new LabelView(this, label);
        mLabelViews.add(0, labelView);
    }

    /**
     * A null or empty list adds nothing; each tag goes ahead of the one before, so adding A then B
     * stores B,A, and getLabels turns that back into A,B.
     */
    public void addLabels(List<Tag> labels) {
        if (labels != null && labels.size() > 0) {
            for (Tag tag : labels) {
                addLabel(tag);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A down resets every gesture field, because they still hold values from the previous
        // gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
            mMoveX = mDownX;
            mMoveY = mDownY;
            mMove = false;
            mTouchLabelView = null;
            mShowRemove = false;
            // The hit label is moved to the front of the list and of the drawing order; the break
            // right after the remove means the loop's iterator is not used again.
            for (LabelView labelView : mLabelViews) {
                if (labelView.getVisibility() == View.VISIBLE && labelView.isTouch(mMoveX, mMoveY)) {
                    mTouchLabelView = labelView;
                    mLabelViews.remove(labelView);
                    mLabelViews.add(0, labelView);
                    labelView.bringToFront();
                    break;
                }
            }
            // For example, a down at (540, 300) in a 1080x600 view reports (0.5, 0.5).
            if (mTouchLabelView == null && mOnClickDownListener != null) {
                mOnClickDownListener.onClickDown(mDownX / mWidth, mDownY / mHeight);
            }
            mDownTime = System.currentTimeMillis();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (mTouchable && mTouchLabelView != null && mCurMode == EDIT_MODE) {
                double diff = Math.hypot(event.getX() - mDownX, event.getY() - mDownY);
                // The |= keeps mMove true once it is set, so drifting back near the start still
                // counts as a drag.
                mMove |= diff > ToolUtils.dpToPx(getContext(), 5);
                // A hold of more than 500 ms without a drag shows the dialog once and does not
                // move the label on that event; every later move event drags the label.
                if (!mShowRemove && System.currentTimeMillis() - mDownTime > 500 && !mMove) {
                    mShowRemove = true;
                    showRemove(mTouchLabelView);
                } else {
                    // The label clamps itself inside this view and stores the new position in its
                    // tag.
                    mTouchLabelView.move(event.getX() - mMoveX, event.getY() - mMoveY);
                    mMoveX = event.getX();
                    mMoveY = event.getY();
                    // Once the finger leaves the bounds the label is let go, so later moves and
                    // the up leave it alone and the gesture is no longer claimed.
                    if (out(mMoveX, mMoveY)) {
                        mTouchLabelView = null;
                    }
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mTouchable && mTouchLabelView != null) {
                if (mCurMode == EDIT_MODE) {
                    // Applies the last bit of movement between the final move event and the up.
                    mTouchLabelView.move(event.getX() - mMoveX, event.getY() - mMoveY);
                }
                // A short press without a drag counts as a tap. In edit mode a tap flips the label's
                // side; otherwise it is reported to the listener.
                if (!mMove && System.currentTimeMillis() - mDownTime < 200) {
                    if (mCurMode == EDIT_MODE) {
                        mTouchLabelView.changeOrientation();
                    } else if (mOnLabelClickListener != null) {
                        mOnLabelClickListener.onLabelClick(mTouchLabelView);
                    }
                }
                // Children get ACTION_CANCEL instead of ACTION_UP, so a gesture on a label does
                // not also finish as a click on the image below it.
                event.setAction(MotionEvent.ACTION_CANCEL);
            }

        }
        // Returning true while a label is held keeps the following events of the gesture coming
        // here, even when no child took the down.
        return super.dispatchTouchEvent(event) || mTouchLabelView != null;
    }

    public SimpleDraweeView getImageView() {
        return mImageView;
    }

    /**
     * Counts labels whose tag type equals type; a null type gives 0.
     */
    public int getLabelCount(String type) {
        int count = 0;
        if (type != null) {
            for (LabelView label : mLabelViews) {
                if (type.equals(label.getLabel().getType())) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Adding each tag at index 0 reverses the list, so tags come out in the order they were added,
     * except that a touched label moves to the end.
     */
    public List<Tag> getLabels() {
        List<Tag> labels = new ArrayList<Tag>();
        for (LabelView labelView : mLabelViews) {
            labels.add(0, labelView.getLabel());
        }
        return labels;
    }

    public OnClickDownListener getOnClickDownListener() {
        return mOnClickDownListener;
    }

    public OnLabelClickListener getOnLabelClickListener() {
        return mOnLabelClickListener;
    }

    public boolean isHideLabel() {
        return mHideLabel;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Labels are placed only when the layout changed, and only after both dimensions are
        // stored.
        if (changed) {
            mWidth = r - l;
            mHeight = b - t;
            onLabelLayout();
        }
    }

    public void removeAllLabels() {
        for (LabelView labelView : mLabelViews) {
            removeView(labelView);
        }
        mLabelViews.clear();
    }

    /**
     * The positive button of the removal dialog calls this.
     */
    public void removeLabel(LabelView labelView) {
        mLabelViews.remove(labelView);
        removeView(labelView);
    }

    /**
     * Matches are collected and taken out of the list after the loop, because removing them during
     * the for-each would break the iteration.
     */
    public void removeLabelView(String type) {
        if (type != null) {
            List<LabelView> removeLabels = new ArrayList<LabelView>();
            for (LabelView labelView : mLabelViews) {
                if (type.equals(labelView.getLabel().getType())) {
                    removeLabels.add(labelView);
                    removeView(labelView);
                }
            }
            mLabelViews.removeAll(removeLabels);
        }

    }

    public void setImageResource(int resId) {
        mImageView.setImageResource(resId);
    }

    public void setImageURI(Uri uri) {
        mImageView.setImageURI(uri);
    }

    public void setLabelVisible(boolean visible) {
        for (LabelView labelView : mLabelViews) {
            // Hidden labels stay in mLabelViews; dispatchTouchEvent skips them while they are
            // INVISIBLE.
            labelView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        // Only isHideLabel reads this; labels placed later are still made visible by updateLayout.
        mHideLabel = !visible;
    }

    public void setMode(int mode) {
        mCurMode = mode;
    }

    public void setOnClickDownListener(OnClickDownListener listener) {
        mOnClickDownListener = listener;
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        mOnLabelClickListener = listener;
    }

    public void setTouchable(boolean touchable) {
        mTouchable = touchable;
    }

    /**
     * The label stays while the dialog is open; only the positive button removes it, and the
     * negative button does nothing.
     */
    public void showRemove(final LabelView labelView) {
        final DialogWrapper dialog = new DialogWrapper(getContext());
        dialog.title(R.string.prompt).message("是否删除当前标签？").positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel).callback(new DialogWrapper.ButtonCallback() {

                    @Override
                    public void onNegative() {
                    }

                    @Override
                    public void onPositive() {
                        removeLabel(labelView);
                    }
                }).show();
    }

}
