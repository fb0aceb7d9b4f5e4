/*
 * Shows a floating row of text buttons, one per OperateType, above an anchor view, with a pointer
 * (OperateIndicateView) placed along the row. A shared static instance comes from initInstance,
 * which sets the operations and the target object. showPopup then rebuilds the buttons and opens
 * the PopupWindow below the anchor. A pre-draw listener then moves the window so it is centered
 * above the anchor and places the pointer once the row width is known. A button click reports its
 * operation and object to the listener and closes the popup.
 */
package com.dalvinix.pair.ui.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinix.pair.R;
import com.dalvinix.pair.model.OperateType;
import com.dalvinix.pair.ui.views.emoticons.OperateIndicateView;

import java.util.List;

public class OperatePopup {

    //定位图标水平方向的三个可选位置
    public static final int LEFT = 0;
    public static final int CENTER = 1;
    public static final int RIGHT = 2;
    public static final int NONE = -1;

    private Context mContext;

    /**
     * Single shared instance, replaced when initInstance receives a different context.
     */
    private static OperatePopup mOperatePopup;

    private OnOperateListener mOnOperateListener;

    private PopupWindow mPopupWindow;
    private RelativeLayout mContentView;
    private LinearLayout mOperateView;
    private OperateIndicateView mOperateIndicateView;
    private ViewTreeObserver mViewTreeObserver;
    private List<OperateType> mOperateTypes;
    private Object mOperateObj;

    /**
     * One of LEFT, CENTER, RIGHT or NONE; any other value falls into the CENTER branch.
     */
    private int mIndicateAlign = 0;
    /**
     * Caller's base left margin for the pointer in pixels; onPreDraw adds the alignment offset to
     * it before clamping.
     */
    private int mIndicateMargin = 0;
    /**
     * Last measured row width; 0 forces the pointer margin to be recomputed on the next pre-draw.
     */
    private int mOperateWidth = 0;
    private View mAnchor;
    /**
     * Extra offsets from showPopup, added after the popup is centered above the anchor.
     */
    private int xOff;
    private int yOff;
    /**
     * Runs before every draw of the row, after measuring, so real widths are available for placing
     * the pointer and the window.
     */
    private ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            int operateW = mOperateView.getWidth();
            int indicateW = mOperateIndicateView.getWidth();
            // The margin is recomputed once per show or when the row width changes, so the alignment offset is
            // added once per new layout.
            if (mOperateWidth != operateW) {
                mOperateWidth = operateW;
                // Keeps the pointer at least 20 px from either end: the margin is clamped to [20,
                // rowWidth - pointerWidth - 20].
                int indicateOffset = 20;
                int maxMargin = mOperateWidth - indicateW - indicateOffset;
                RelativeLayout.LayoutParams indicateViewLp = (RelativeLayout.LayoutParams) mOperateIndicateView.getLayoutParams();
                switch (mIndicateAlign) {
                    case LEFT:
                        mIndicateMargin += indicateOffset;
                        break;
                    case CENTER:
                    default:
                        mIndicateMargin += (mOperateWidth - indicateW) / 2;
                        break;
                    case RIGHT:
                        mIndicateMargin += maxMargin;
                        break;
                    case NONE:
                        break;
                }
                // Example: row 300 wide, pointer 20, base margin 0: LEFT gives 20, CENTER 140 and
                // RIGHT 260. A base of 10 with RIGHT gives 270, which is clamped to 260. NONE adds
                // nothing, so its base is only clamped.
                indicateViewLp.leftMargin = Math.min(Math.max(mIndicateMargin, indicateOffset), maxMargin);
            }

            // Centers the popup horizontally on the anchor and lifts it by the anchor's height
            // plus its own, so it sits above the anchor; a width and height of -1 tell update to
            // keep the current size.
            mPopupWindow.update(mAnchor, (mAnchor.getWidth() - mContentView.getWidth()) / 2 + xOff, -mAnchor.getHeight() - mContentView.getHeight() + yOff, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            // Returning true lets the current draw pass go ahead.
            return true;
        }
    };
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the index set in addOperate, so it points into the same mOperateTypes
            // list the buttons were built from.
            int i = (int) v.getTag();
            if (mOnOperateListener != null) {
                mOnOperateListener.onOperate(mOperateTypes.get(i), mOperateObj);
            }
            // Closes the shared instance.
            mOperatePopup.dismiss();
        }
    };

    /**
     * Reuses the instance while the context is the same, rebuilding it for a new context; the
     * operation list and target object are replaced.
     */
    public static OperatePopup initInstance(Context context, List<OperateType> operateTypes, Object object) {
        // A rebuilt instance starts without a listener, so setmOnOperateListener must be called
        // again after a context change; the old window is closed only after the replacement
        // exists.
        if (mOperatePopup == null || mOperatePopup.mContext != context) {
            OperatePopup old = mOperatePopup;
            mOperatePopup = new OperatePopup(context);
            if (old != null)
                old.dismiss();
        }
        mOperatePopup.mOperateTypes = operateTypes;
        mOperatePopup.mOperateObj = object;
        return mOperatePopup;
    }

    /**
     * The operation list stays null here; set it through initInstance before showPopup or
     * notifyDataSetChanged, which read its size.
     */
    public OperatePopup(Context context) {
        mContext = context;
        initPopupView();
    }

    private void initPopupView() {
        mContentView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.operate_popup_layout, null);
        mOperateView = (LinearLayout) mContentView.findViewById(R.id.operate_layout);
        mOperateIndicateView = (OperateIndicateView) mContentView.findViewById(R.id.indicate_view);
        mContentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Fires for touches the container handles itself, outside the buttons; returning
                // false leaves the event unconsumed.
                dismiss();
                return false;
            }
        });
    }

    /**
     * x and y are added to the centered position; indicateAlign picks the pointer alignment, and
     * indicateMargin is the base that alignment is added to.
     */
    public void showPopup(View anchor, int x, int y, int indicateAlign, int indicateMargin) {
        // Closing first lets a repeat call reopen the popup at the new anchor.
        dismiss();
        mAnchor = anchor;
        xOff = x;
        yOff = y;
        mIndicateAlign = indicateAlign;
        mIndicateMargin = indicateMargin;
        // Resetting the width makes the next pre-draw recompute the pointer margin even if the row
        // keeps its old width.
        mOperateWidth = 0;

        notifyDataSetChanged();
        if (mPopupWindow == null) {
            // The window is created once per instance and reused on later shows.
            mPopupWindow = new PopupWindow(mContentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            // A background drawable lets outside touches and the back key close the window on
            // older platform versions.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        mViewTreeObserver = mOperateView.getViewTreeObserver();
        // The listener moves the window above the anchor once sizes are known, since
        // showAsDropDown first places it below.
        mViewTreeObserver.addOnPreDrawListener(mOnPreDrawListener);

        mPopupWindow.showAsDropDown(anchor, x, y);
    }

    /**
     * Rebuilds every button from the current list, so call it after changing the list; an empty
     * list leaves the row empty.
     */
    public void notifyDataSetChanged() {
        int operateNum = mOperateTypes.size();
        mOperateView.removeAllViews();
        for (int i = 0; i < operateNum; i++) {
            addOperate(i, operateNum);
        }
    }

    private void addOperate(int i, int operateNum) {
        TextView operateText = (TextView) LayoutInflater.from(mContext).inflate(R.layout.operate_text_view, null);
        operateText.setTag(i);
        operateText.setText(mOperateTypes.get(i).getText());
        operateText.setOnClickListener(mOnClickListener);
        initBackground(operateText, i, operateNum);
        mOperateView.addView(operateText);
    }

    private void initBackground(TextView operateText, int i, int operateNum) {
        // Out-of-range indices keep the inflated default background. Example: three items get
        // left, center and right shapes; one item gets the whole shape; two get left and right.
        if (i >= 0 && operateNum > 0 && i < operateNum) {
            if (operateNum == 1 && i == 0) {
                operateText.setBackgroundResource(R.drawable.operate_whole_bg);
            } else if (operateNum == 2) {
                if (i == 0) {
                    operateText.setBackgroundResource(R.drawable.operate_left_bg);
                } else if (i == 1) {
                    operateText.setBackgroundResource(R.drawable.operate_right_bg);
                }
            } else {
                if (i == 0) {
                    operateText.setBackgroundResource(R.drawable.operate_left_bg);
                } else if (i == operateNum - 1) {
                    operateText.setBackgroundResource(R.drawable.operate_right_bg);
                } else {
                    operateText.setBackgroundResource(R.drawable.operate_center_bg);
                }
            }
        }
    }

    public void dismiss() {
        try {
            // Any exception thrown while closing is printed and swallowed, so callers never see
            // it.
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShowing() {
        // False until the first showPopup creates the window.
        return mPopupWindow == null ? false : mPopupWindow.isShowing();
    }

    public void setmOnOperateListener(OnOperateListener onOperateListener) {
        mOnOperateListener = onOperateListener;
    }

    /**
     * Receives the chosen operation and the object passed to initInstance.
     */
    public interface OnOperateListener {
        void onOperate(OperateType operateType, Object object);
    }
}
