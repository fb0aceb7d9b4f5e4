/*
 * Inflates a layout with two stacked images and pulses the inner one by stepping its alpha. A
 * Handler drives the pulse with self-posted messages of code 0. startAnim shows the image and
 * posts the first message, each message posts the next, and closeAnim removes pending messages and
 * hides the image. The outer image's background can be changed but is not animated.
 */
package com.dalvinix.pair.ui.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvinix.pair.R;

public class WaitSlideViewLayout extends RelativeLayout {

    private static final float FINAL_ALPHA = 1.0f;

    private View mWaitView;

    private ImageView mInImage;

    private ImageView mOutImage;

    private boolean mPlayAnim;

    private float mAlpha = FINAL_ALPHA;

    /**
     * True while alpha rises, false while it falls.
     */
    private boolean mBlink;

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // At the low bound alpha is clamped to 0.03, the direction turns upward and the next
            // step waits 1000 ms, which makes a pause at the faintest point.
            if (mAlpha <= 0.03f) {
                mAlpha = 0.03f;
                mBlink = true;
                handler.sendEmptyMessageDelayed(0, 1000);
                mAlpha += 0.03f;
                mInImage.setAlpha(mAlpha);

            }else if (mAlpha >= FINAL_ALPHA) {
                // At full opacity the direction turns downward after a 1000 ms pause.
                mAlpha = FINAL_ALPHA;
                mBlink = false;
                handler.sendEmptyMessageDelayed(0, 1000);
                mAlpha -= 0.03f;
                mInImage.setAlpha(mAlpha);
            }else{
                // Between the bounds alpha moves 0.03 every 70 ms, so one sweep of about 32 steps
                // takes a little over two seconds.
                if (mBlink) {
                    mAlpha += 0.03f;
                } else {
                    mAlpha -= 0.03f;
                }
                mInImage.setAlpha(mAlpha);
                handler.sendEmptyMessageDelayed(0, 70);
            }
        }
    };

    public WaitSlideViewLayout(Context context) {
        this(context, null);
    }

    public WaitSlideViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mWaitView = inflater.inflate(R.layout.wait_slide_view, this);

        mInImage = (ImageView) mWaitView.findViewById(R.id.in_anim_image);
        mOutImage = (ImageView) mWaitView.findViewById(R.id.out_anim_image);
    }

    public void closeAnim() {
        mPlayAnim = false;
        // Each message schedules the next, so removing the pending code-0 messages stops the loop.
        handler.removeMessages(0);
        mInImage.setVisibility(View.INVISIBLE);
    }

    public void setInImage(int res) {
        mInImage.setBackgroundResource(res);
    }

    public void setOutImage(int res) {
        mOutImage.setBackgroundResource(res);
    }

    public void setPlayAnim(boolean playAnim) {
        mPlayAnim = playAnim;
    }

    public void startAnim() {
        mInImage.setVisibility(View.VISIBLE);
        // Alpha keeps its last value, so a restart resumes the pulse where it stopped.
        handler.sendEmptyMessageDelayed(0, 100);
    }
}
