/*
 * One tag marker: a centre dot with a text bubble on its left or right side, placed inside a
 * LabelControllView through margins. The tag's x and y are fractions of the parent's width and
 * height that mark the dot's centre. moveLayout turns them into pixels, adds the drag offset,
 * clamps the result to the parent, picks a side that fits, sets the margins and writes the clamped
 * fractions back into the tag. The view adds itself to the parent INVISIBLE and off to the left;
 * once its width is measured, onLayout posts updateLayout to place and show it, and restarts the
 * breathing animation on the dot.
 */
package com.dalvinix.pair.ui.views;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinix.core.model.pair.Tag;
import com.dalvinix.pair.R;
import com.dalvinix.pair.tool.ToolUtils;

public class LabelView extends LinearLayout {

    private Tag mLabel;
    private View mCenterView, mLeftView, mRightView;
    private View mLeftIconView, mRightIconView;
    private TextView mLeftTextView, mRightTextView;
    private LabelControllView mControllView;
    private int mWidth, mHeight;
    private AnimatorSet mAnimatorSet;

    public LabelView(LabelControllView controllView, Tag label) {
        super(controllView.getContext());
        LayoutInflater.from(getContext()).inflate(R.layout.view_image_label_layout, this);
        mCenterView = findViewById(R.id.centerView);
        mLeftView = findViewById(R.id.leftView);
        mRightView = findViewById(R.id.rightView);
        mLeftIconView = findViewById(R.id.leftIconView);
        mRightIconView = findViewById(R.id.rightIconView);
        mLeftTextView = (TextView) findViewById(R.id.leftTextView);
        mRightTextView = (TextView) findViewById(R.id.rightTextView);
        mAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.anim.breath_anim);
        mLabel = label;
        mControllView = controllView;

        // 如果为地点标签，则显示图标
        if("place".equals(label.getType())){
            mLeftIconView.setVisibility(View.VISIBLE);
            mRightIconView.setVisibility(View.VISIBLE);
        }

        // Both bubbles get the same text, so flipping sides only changes which one is visible.
        mLeftTextView.setText(mLabel.getTag());
        mRightTextView.setText(mLabel.getTag());
        setVisibility(View.INVISIBLE);
        update();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Until moveLayout sets real margins, the view starts left of the parent by its text width
        // plus 200px.
        params.leftMargin = -(int) (mLeftTextView.getPaint().measureText(mLabel.getTag()) + 200);
        mControllView.addView(this, params);
    }

    /**
     * Applies the flip with reset set to true, so the side rules in moveLayout still run and may
     * turn the bubble back if the new side does not fit.
     */
    public void changeOrientation() {
        if (mLabel.getDirection() == Tag.LEFT) {
            mLabel.setDirection(Tag.RIGHT);
        } else {
            mLabel.setDirection(Tag.LEFT);
        }
        moveLayout(0, 0, true);
    }

    public Tag getLabel() {
        return mLabel;
    }

    /**
     * Hit box is the view's bounds in parent coordinates, widened by 5dp on each side; left and
     * top are inclusive, right and bottom exclusive.
     */
    public boolean isTouch(float x, float y) {
        int pixels = ToolUtils.dpToPx(getContext(), 5);
        return x >= getLeft() - pixels && x < getRight() + pixels && y >= getTop() - pixels
                && y < getBottom() + pixels;
    }

    public void move(float dx, float dy) {
        moveLayout(dx, dy, false);
    }

    public void moveLayout(float dx, float dy, boolean reset) {
        // A zero offset without reset changes nothing.
        if (reset || dx != 0 || dy != 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();

            // For example, x = 0.5 in a 1080px parent with dx = 20 gives centerX = 560.
            float centerX = mLabel.getX() * mControllView.getWidth() + dx;
            float centerY = mLabel.getY() * mControllView.getHeight() + dy;

            // The vertical limits keep the whole view inside the parent; the horizontal limits
            // keep only the dot inside, and the bubble is handled by the side choice.
            float minY = mHeight / 2;
            float maxY = mControllView.getHeight() - mHeight / 2;
            float minX = mCenterView.getWidth() / 2;
            float maxX = mControllView.getWidth() - minX;

            // 重新设置标签方向
            if (centerX >= maxX) {
                // At the edges the bubble is forced to point inward.
                mLabel.setDirection(Tag.LEFT);
                centerX = maxX;
            } else if (centerX <= minX) {
                mLabel.setDirection(Tag.RIGHT);
                centerX = minX;
            }

            // 判断方向，进行转向
            float right = centerX + mWidth - mCenterView.getWidth() / 2;
            // right is where the view would end with the bubble on the right, and left is where it
            // would start with the bubble on the left; e.g. centerX 100, mWidth 300, dot 20 gives
            // right 390 and left -190.
            float left = centerX - mWidth + mCenterView.getWidth() / 2;
            // A left bubble turns right only if the right side fits; a right bubble turns left
            // whenever it overflows, even if the left side overflows too.
            if (mLabel.getDirection() == Tag.LEFT && left < 0 && right < mControllView.getWidth()) {
                mLabel.setDirection(Tag.RIGHT);
            } else if (mLabel.getDirection() == Tag.RIGHT && right > mControllView.getWidth()) {
                mLabel.setDirection(Tag.LEFT);
            }
            if (mLabel.getDirection() == Tag.LEFT) {
                // A left bubble starts at left; a right bubble starts at the dot's left edge, so
                // the dot stays centred on centerX.
                params.leftMargin = (int) left;
            } else {
                params.leftMargin = (int) centerX - mCenterView.getWidth() / 2;
            }
            if (centerY >= maxY) {
                centerY = maxY;
            } else if (centerY <= minY) {
                centerY = minY;
            }
            // Centres the view vertically on centerY.
            params.topMargin = (int) centerY - mHeight / 2;
            setLayoutParams(params);
            // The clamped position is stored back, e.g. centerX clamped to 1070 in 1080px gives
            // about 0.991.
            mLabel.setX(centerX / mControllView.getWidth());
            mLabel.setY(centerY / mControllView.getHeight());

            // Shows the bubble for the final side.
            update();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Size is taken only from layouts wider than any seen before, and placing is posted so it
        // runs after this layout pass.
        if (changed && right != left) {
            int lastWidth = right - left;
            if (lastWidth > mWidth) {
                mWidth = lastWidth;
                mHeight = bottom - top;
                post(new Runnable() {

                    @Override
                    public void run() {
                        updateLayout();
                        mAnimatorSet.cancel();
                        mAnimatorSet.setTarget(mCenterView);
                        mAnimatorSet.start();
                    }
                });

            }
        }

    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Animation runs only while the window is visible.
        if (visibility == VISIBLE) {
            mAnimatorSet.setTarget(mCenterView);
            mAnimatorSet.start();
        } else {
            mAnimatorSet.cancel();
        }
    }

    public void update() {
        // Exactly one bubble shows; any direction other than LEFT shows the right one.
        mLeftView.setVisibility(mLabel.getDirection() == Tag.LEFT ? View.VISIBLE : View.GONE);
        mRightView.setVisibility(mLabel.getDirection() == Tag.LEFT ? View.GONE : View.VISIBLE);
    }

    public void updateLayout() {
        if (mLabel != null) {
            moveLayout(0, 0, true);
            setVisibility(View.VISIBLE);
        }
    }

}
