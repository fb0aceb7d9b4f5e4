/*
 * Animates progress toward the next level as a growing bar, with the level numbers at each end.
 * Callers set progress, levelUpScore and the level texts, then call show or animDelayed; show
 * needs the views already laid out so their widths are not zero. The child views are inflated and
 * found only in onFinishInflate. Over one second, show grows the bar to progress/levelUpScore of
 * the track and slides the current-score label along with it. Once the current-score label reaches
 * the max-score label it pushes that label ahead, and the max label is hidden at the end if it was
 * reached.
 */
package com.dalvinix.pair.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.dalvinix.pair.R;
import com.dalvinix.pair.util.Logger;

/**
 * 用于展示用户升级状态
 */
public class LevelView extends LinearLayout {

    private TextView previousLevel;
    private TextView nextLevel;
    /**
     * Only show reads progress and levelUpScore, so setting them changes nothing on screen until
     * show runs.
     */
    private int progress;                           //当前进度
    private int levelUpScore;                       //升级分数
    private View progressView;                    //进度条
    private LinearLayout currentProgressLayout;
    private TextView currentProgressText;
    private FrameLayout progressTextLayout;
    private LinearLayout maxProgressLayout;
    private FrameLayout progressViewLayout;
    private TextView maxProgressText;

    /**
     * Kept so onFinishInflate can get the layout inflater.
     */
    Context context;

    public LevelView(Context context) {
        this(context, null, 0);
    }

    public LevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }


    /**
     * 延时show
     *
     * @param time
     */
    public void animDelayed(int time) {
        // time is in milliseconds; values set before the runnable fires are the ones shown.
        this.postDelayed(new Runnable() {

            @Override
            public void run() {
                show();
            }
        }, time);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_level_view, this, true);
        //初始化view
        currentProgressLayout = (LinearLayout) findViewById(R.id.current_progress_layout);
        progressTextLayout = (FrameLayout) findViewById(R.id.progress_text_layout);
        progressViewLayout = (FrameLayout) findViewById(R.id.progress_view_layout);

        maxProgressLayout = (LinearLayout) findViewById(R.id.max_progress_layout);
        progressView = findViewById(R.id.progress_view);
        currentProgressText = (TextView) findViewById(R.id.current_progress_text);
        maxProgressText = (TextView) findViewById(R.id.max_progress_text);
        previousLevel = (TextView) findViewById(R.id.previous_level);
        nextLevel = (TextView) findViewById(R.id.next_level);
        // Posted so widths are measured: the current label is made as wide as the max label, and
        // the text row spans the track plus the max label.
        post(new Runnable() {
            @Override
            public void run() {
                currentProgressText.setWidth(maxProgressText.getWidth());
                progressTextLayout.getLayoutParams().width = progressViewLayout.getWidth() + maxProgressLayout.getWidth();
                progressTextLayout.requestLayout();
            }
        });
    }

    public void setLevelUpScore(int levelUpScore) {
        this.levelUpScore = levelUpScore;
    }

    public void setNextLevel(int level) {
        nextLevel.setText("LV" + level);
    }

    public void setPreviousLevel(int level) {
        previousLevel.setText("LV" + level);
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void show() {
        // With the text row as track plus max label, this is the track width minus one max label,
        // e.g. 600 + 60 = 660, minus 120, gives 540.
        final int slideWidth = progressTextLayout.getWidth() - maxProgressLayout.getWidth() * 2;
        currentProgressText.setText(progress + "");
        maxProgressText.setText(levelUpScore + "");
        // Multiplies before dividing so integer math keeps the result, e.g. 30 of 100 on a 600px
        // track gives 180.
        final int targetValue = progress * progressViewLayout.getWidth() / levelUpScore;
        Logger.log(progress + "  " + targetValue + "  " + slideWidth);
        /**
         * 进度条宽度动画
         */
        ObjectAnimator changeColor = ObjectAnimator.ofInt(new ViewWrapper(progressView), "width", targetValue).setDuration(1000);
        changeColor.setInterpolator(new AccelerateDecelerateInterpolator());
        changeColor.start();
        /**
         * 滑动效果
         */
        ValueAnimator slideAnim = ValueAnimator.ofInt(targetValue);
        slideAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                Logger.log("current value: " + currentValue + "  " + (currentValue - slideWidth));
                currentProgressLayout.setTranslationX(currentValue);
                // After the current label reaches slideWidth, the max label moves by the
                // overshoot, e.g. 540 to 600 shifts it 0 to 60px.
                if (currentValue >= slideWidth) {
                    maxProgressLayout.setTranslationX(currentValue - slideWidth);
                }
            }
        });
        slideAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When the current label reached the max label's place, the max label is hidden so
                // only one number is left.
                if (targetValue >= slideWidth) {
                    maxProgressLayout.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        slideAnim.setDuration(1000).start();
    }


    /**
     * Gives the animator a width property backed by the view's layout params; setting it requests
     * a new layout.
     */
    private static class ViewWrapper {
        private View mTarget;

        public ViewWrapper(View target) {
            mTarget = target;
        }

        public int getWidth() {
            return mTarget.getLayoutParams().width;
        }

        public void setWidth(int width) {
            mTarget.getLayoutParams().width = width;
            mTarget.requestLayout();
        }
    }
}
