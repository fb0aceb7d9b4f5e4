/*
 * Shows a stack of card views over an adapter's data and lets the user or the caller throw the top
 * card left or right. FrameAdapter builds or rebinds Frame views through initFrame, keeps the
 * shown frames top first with their data positions in a parallel list, and parks spare frames
 * invisible for reuse. Only the frame at stack index 0 handles touch: dragging moves it by layout
 * margins while the frames behind scale and shift up, and a release or fling past a horizontal
 * threshold animates it out. When an exit ends, the adapter recycles that frame to the next data
 * position and the container posts updateFrames, which restacks the shown frames and reports to
 * the FrameListener. setAdapter must bind the container before frames are built, because a Frame
 * adds itself to the container when it is constructed.
 */
package com.dalvinix.pair.ui.views.match;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalvinix.pair.ui.views.AnimationChangeListener;
import com.dalvinix.pair.ui.views.AnimatorChangeListener;

import java.util.ArrayList;
import java.util.List;

public class FrameContainer extends RelativeLayout {

    /**
     * Read by the posted update runnable at the time it runs, not when it is posted.
     */
    private FrameAdapter frameAdapter;

    private FrameListener frameListener;

    /**
     * Each is created on the first programmatic exit in its direction and reused for every later
     * frame; its listener acts on whatever frame is on top when it ends.
     */
    private TranslateAnimation rightOutAnimation, leftOutAnimation;

    /**
     * One instance is posted by updateFramesDelay; it calls updateFrames on the UI thread to
     * restack the frames after a card has left.
     */
    private Runnable mUpdateRunnable = new Runnable() {

        @Override
        public void run() {
            frameAdapter.updateFrames();
        }
    };

    /**
     * Positions passed here are adapter data positions, not stack indexes; onComplete comes from
     * updateFrames when no frame is left to show.
     */
    public interface FrameListener {

        void onFrameShow(int position);

        void onFrameRightOut(int position);

        void onFrameLeftOut(int position);

        void onComplete();

    }

    public static abstract class Frame extends LinearLayout implements GestureDetector.OnGestureListener {

        /**
         * Each stack slot below the top shrinks a frame by this fraction and moves it down by
         * TRANSLATION dp; FrameAdapter repeats both values, and they must stay equal or frames
         * jump between the drag layout and the restack layout.
         */
        private static final float SCALE = 0.042f;

        private static final int TRANSLATION = 15;

        protected FrameContainer container;

        protected float density;

        private GestureDetector gestureDetector;

        /**
         * Horizontal offset, 100 dp in pixels, that a release or fling must exceed to throw the
         * frame out.
         */
        private float minDistance;

        protected FrameAdapter adapter;

        /**
         * Stack index set by updateFrames; only 0 handles touch, and -1 marks a frame already
         * leaving so it ignores further gestures.
         */
        protected int position;

        private float lastDrag;

        /**
         * Current margin offset from layoutMove, used to undo a drag and to pick the exit side.
         */
        private int moveX, moveY;

        public Frame(Context context, FrameContainer container) {
            super(context);
            this.container = container;
            this.gestureDetector = new GestureDetector(context, this);

            density = getResources().getDisplayMetrics().density;

            minDistance = 100 * density;

            // With no layout params yet, this first call creates them and adds the frame to the
            // container, so the container must be non-null here.
            layoutMove(0, 0);

        }

        /**
         * 布局改变
         *
         * @param x x轴改变
         * @param y y轴改变
         */
        private void layoutMove(int x, int y) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            boolean add = false;
            if (params == null) {
                params = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
                add = true;
            }

            // Base margin of 12 dp; adding x to the left margin and subtracting it from the right
            // one moves the frame sideways without changing its width, e.g. x = 40 gives left 12
            // dp + 40 and right 12 dp - 40, while y only shifts the top.
            int m = (int) (12 * density);
            params.topMargin = m + y;
            params.leftMargin = m + x;
            params.rightMargin = m - x;
            if (add) {
                container.addView(this, params);
            } else {
                setLayoutParams(params);
            }

            moveX = x;
            moveY = y;
        }

        @Override
        public final boolean dispatchTouchEvent(MotionEvent ev) {
            // Frames below the top return false, so they take no part in the gesture.
            if (position == 0) {
                // When the detector consumes a non-UP event such as a scroll, it becomes CANCEL
                // before children see it, so a child stops tracking its press; UP passes through
                // unchanged so a tap still clicks.
                if (gestureDetector.onTouchEvent(ev)) {
                    // 动作拦截
                    if (MotionEvent.ACTION_UP != ev.getAction()) {
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                    }

                } else if (MotionEvent.ACTION_UP == ev.getAction()) {

                    // Reached for an UP the detector did not consume, that is, a slow release with
                    // no fling; the same threshold as onFling decides between throwing out and
                    // snapping back.
                    if (Math.abs(moveX) > minDistance) {
                        // Marking -1 before the animation stops this frame handling touches while
                        // it leaves.
                        position = -1;
                        onDragOut(moveX, moveY);
                    } else {
                        onDragReset(adapter.showFrames);
                    }
                }
                return super.dispatchTouchEvent(ev);
            }
            return false;
        }

        /**
         * 重置拖动动画
         *
         * @param frames
         */
        protected void onDragReset(List<Frame> frames) {
            // The top frame still sits at its dragged margins, so animating its translation from 0
            // to the negative offset slides it back to the resting spot; the frames behind animate
            // from where onDrag left them to slots 1 and 2, e.g. with density 2 slot 1 is
            // translationY 30 px at scale 0.958.
            AnimatorSet set = new AnimatorSet();
            set.setInterpolator(new OvershootInterpolator());
            set.playTogether(ObjectAnimator.ofFloat(frames.get(0), "translationX",
                0, -moveX));
            set.playTogether(ObjectAnimator.ofFloat(frames.get(0), "translationY",
                0, -moveY));
            if (frames.size() > 1) {
                set.playTogether(ObjectAnimator.ofFloat(frames.get(1), "translationY",
                    frames.get(1).getTranslationY(), TRANSLATION * density));
                set.playTogether(ObjectAnimator.ofFloat(frames.get(1), "scaleX",
                    frames.get(1).getScaleX(), 1f - SCALE));
                set.playTogether(ObjectAnimator.ofFloat(frames.get(1), "scaleY",
                    frames.get(1).getScaleY(), 1f - SCALE));
            }
            if (frames.size() > 2) {
                set.playTogether(ObjectAnimator.ofFloat(frames.get(2), "translationY",
                    frames.get(2).getTranslationY(), TRANSLATION * density * 2));
                set.playTogether(ObjectAnimator.ofFloat(frames.get(2), "scaleX",
                    frames.get(2).getScaleX(), 1f - SCALE * 2));
                set.playTogether(ObjectAnimator.ofFloat(frames.get(2), "scaleY",
                    frames.get(2).getScaleY(), 1f - SCALE * 2));
            }
            // Subclasses add their own animators here before the duration is set, so the 300 ms
            // applied to the set covers them too.
            onReset(set);
            set.addListener(new AnimatorChangeListener() {

                @Override
                public void onStateChange(Animator animation, int state) {
                    // 2: 动画结束
                    if (state == 2) {
                        // Clearing the translation and the margin offset together leaves the frame
                        // where the animation ended, so nothing jumps.
                        setTranslationX(0);
                        setTranslationY(0);
                        layoutMove(0, 0);
                    }
                }
            });
            set.setDuration(300).start();

        }

        /**
         * 扩展重置动画
         *
         * @param set
         */
        protected abstract void onReset(AnimatorSet set);

        /**
         * 拖动
         *
         * @param frames
         * @param x
         * @param y
         */
        protected void onDrag(List<Frame> frames, float x, float y) {
            // x and y are the total finger offset since the gesture began, so the top frame
            // follows the finger through its margins.
            frames.get(0).layoutMove((int) x, (int) y);
            // The frames behind reach their next slot once the drag reaches 60 dp; rate falls from
            // 1 at rest to 0 at that distance, e.g. density 2 gives max 120 px and a 60 px drag
            // gives rate 0.5, so frame 1 sits at translationY 15 px and scale 0.979.
            float max = TRANSLATION * density * 4;
            float distance = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
            distance = Math.min(distance, max);
            // Once both this distance and the previous one are clamped at max, the frames behind
            // already sit at rate 0 and are left alone.
            if (distance < max || lastDrag < max) {
                float rate = 1 - distance / max;
                if (frames.size() > 1) {
                    frames.get(1).setTranslationX(0);
                    frames.get(1).setTranslationY(TRANSLATION * density * rate);
                    frames.get(1).setScaleX(1 - SCALE * rate);
                    frames.get(1).setScaleY(1 - SCALE * rate);
                }
                if (frames.size() > 2) {
                    frames.get(2).setTranslationX(0);
                    frames.get(2).setTranslationY(TRANSLATION * density * (1 + rate));
                    frames.get(2).setScaleX(1 - SCALE * (1 + rate));
                    frames.get(2).setScaleY(1 - SCALE * (1 + rate));
                }
            }
            lastDrag = distance;
        }

        /**
         * 拖动消失
         *
         * @param x x轴变化量
         * @param y y轴变化量
         */
        protected void onDragOut(float x, float y) {
            // The listener hears of the exit at once, with the leaving frame's data position,
            // while the adapter recycles the frame only when the animation ends.
            AnimatorSet set = new AnimatorSet();
            set.setInterpolator(new AccelerateInterpolator());
            set.addListener(new AnimatorChangeListener() {

                @Override
                public void onStateChange(Animator animation, int state) {
                    // 2: 动画结束
                    if (state == 2) {
                        // moveToNext rebinds or hides this frame; the delayed updateFrames then
                        // clears its translation and restacks the rest.
                        adapter.moveToNext();
                        container.updateFramesDelay(100);
                    }
                }
            });

            // The side comes from moveX, the last drag offset, not from the x argument.
            if (moveX < 0) {
                if (container.frameListener != null) {
                    container.frameListener.onFrameLeftOut(adapter.getPosition());
                }
            } else {
                if (container.frameListener != null) {
                    container.frameListener.onFrameRightOut(adapter.getPosition());
                }
            }

            // deltaX and deltaY are the moves that take the frame fully past the container edge on
            // each axis; the axis reached with the smaller multiple of the drag vector wins and
            // the other is scaled to keep the drag's direction, e.g. x 200, y 50, deltaX 500,
            // deltaY 800 give ratios 2.5 and 16, so deltaY becomes 125.
            float deltaX = x < 0 ? -getRight() : container.getWidth() - getLeft();
            float deltaY = y < 0 ? -getBottom() : container.getHeight()
                - getTop();
            if (Math.abs(deltaX / x) < Math.abs(deltaY / y)) {
                deltaY = y * deltaX / x;
            } else {
                deltaX = x * deltaY / y;
            }
            set.playTogether(ObjectAnimator.ofFloat(this, "translationX",
                new float[]{0, deltaX}));
            set.playTogether(ObjectAnimator.ofFloat(this, "translationY",
                new float[]{0, deltaY}));
            set.setDuration(200).start();
        }

        public void setPosition(int position) {
            this.position = position;
        }

        /**
         * Returning false leaves ACTION_DOWN unconsumed, so it reaches children unchanged.
         */
        @Override
        public final boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public final void onShowPress(MotionEvent e) {

        }

        /**
         * Consuming the tap's UP skips the release branch in dispatchTouchEvent, so a tap never
         * moves the frame.
         */
        @Override
        public final boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Raw coordinates measured from the first event give the total offset in screen
            // pixels, unlike distanceX and distanceY, which are per step.
            onDrag(adapter.showFrames, e2.getRawX() - e1.getRawX(), e2.getRawY()
                - e1.getRawY());
            return true;
        }

        @Override
        public final void onLongPress(MotionEvent e) {

        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The fling uses its own total offset and the same threshold; returning true keeps the
            // UP branch in dispatchTouchEvent from handling the release a second time.
            float x = e2.getRawX() - e1.getRawX();
            float y = e2.getRawY() - e1.getRawY();
            // 满足滑动最短长度时，删除自身
            if (Math.abs(x) > minDistance) {
                position = -1;
                onDragOut(x, y);
            } else {
                onDragReset(adapter.showFrames);
            }
            return true;
        }

    }

    public static abstract class FrameAdapter {

        private static final int TRANSLATION = 15;

        private static final float SCALE = 0.042f;

        /**
         * count is cached from getCount in initFrames, so data changes only take effect after
         * notifyDateSetChanged; showCount caps how many frames are stacked.
         */
        private int count, showCount;

        private float density;

        /**
         * Data positions of showFrames, index for index; showFrames holds the stack top first and
         * hideFrames holds invisible frames kept for reuse.
         */
        private List<Integer> positions;

        private List<Frame> showFrames;

        private List<Frame> hideFrames;

        private FrameContainer container;

        /**
         * Builds a frame for position, or may rebind and return convert when it is not null; a
         * frame made with the Frame constructor has already added itself to container.
         */
        protected abstract Frame initFrame(int position, FrameContainer container, Frame convert);

        public FrameAdapter(Context context, int showCount) {
            this.showCount = showCount;
            showFrames = new ArrayList<Frame>();
            hideFrames = new ArrayList<Frame>();
            positions = new ArrayList<Integer>();
            this.density = context.getResources().getDisplayMetrics().density;
        }

        public abstract int getCount();

        public abstract Object getItem(int position);

        /**
         * Every existing frame is offered again as convert in order, so a reload reuses views
         * instead of growing the container; frames not needed stay hidden.
         */
        private void initFrames() {
            positions.clear();
            // 重新载入
            count = getCount();
            List<Frame> tmpFrames = new ArrayList<Frame>();
            tmpFrames.addAll(showFrames);
            tmpFrames.addAll(hideFrames);
            showFrames.clear();
            hideFrames.clear();
            // Stops at the smaller of showCount and count, e.g. showCount 3 with 2 items builds
            // two frames and hides any third old one.
            for (int i = 0; i < showCount && i < count; i++) {
                Frame convert = null;
                if (tmpFrames.size() > 0) {
                    convert = tmpFrames.remove(0);
                }
                Frame frame = initFrame(i, container, convert);
                // A replaced convert view is removed so it does not linger in the container.
                if (convert != null && frame != convert) {
                    container.removeView(convert);
                }
                showFrames.add(frame);
                positions.add(i);
                frame.adapter = this;
            }
            hideFrames.addAll(tmpFrames);
            for (Frame frame : hideFrames) {
                frame.setVisibility(View.INVISIBLE);
            }
            tmpFrames.clear();
            updateFrames();
        }

        /**
         * Needs at least one shown frame, since it reads index 0.
         */
        public boolean moveToNext() {
            return moveFrame(showFrames.get(0));
        }

        boolean moveFrame(Frame frame) {
            if (showFrames.contains(frame)) {
                // 已经包含还在显示列表中
                frame.clearAnimation();
                // The next data position comes from the last shown entry before anything is
                // removed, e.g. count 5 with positions [0, 1, 2] gives 3 and leaves [1, 2, 3];
                // with [2, 3, 4] it gives 5, so the frame is hidden and positions become [3, 4].
                int newPosition = positions.get(positions.size() - 1) + 1;
                // indexOf returns an int, so this is the remove-by-index overload, which keeps
                // positions aligned with showFrames.
                positions.remove(showFrames.indexOf(frame));
                showFrames.remove(frame);
                frame.setVisibility(View.INVISIBLE);
                // 新增的View加到showList，唯一
                if (newPosition < count) {
                    positions.add(newPosition);

                    Frame tmp = initFrame(newPosition, container, frame);
                    if (tmp != frame) {
                        container.removeView(frame);
                        // addView rejects a child that already has a parent, and a frame made by
                        // the Frame constructor has already added itself.
                        if (tmp.getParent() == null) {
                            container.addView(tmp);
                        }
                        frame = tmp;
                        frame.adapter = this;
                    }
                    // The frame goes to the bottom of the stack and stays invisible until
                    // updateFrames shows it.
                    showFrames.add(frame);
                } else {
                    hideFrames.add(frame);
                }
            }

            // False once the data is exhausted and no frame remains.
            return positions.size() > 0;
        }

        /**
         * Hides every shown frame without calling updateFrames, so no listener callback follows.
         */
        public void clear() {
            hideFrames.addAll(showFrames);
            for (Frame frame : showFrames) {
                frame.setVisibility(View.INVISIBLE);
            }
            showFrames.clear();
            positions.clear();
        }

        /**
         * Does nothing until bindContainer has run.
         */
        public void notifyDateSetChanged() {
            if (container != null)
                initFrames();
        }

        public Frame getShowFrame() {
            return showFrames.size() > 0 ? showFrames.get(0) : null;
        }

        public int getPosition() {
            return positions.size() > 0 ? positions.get(0) : -1;
        }

        public void bindContainer(FrameContainer container) {
            this.container = container;
        }

        /**
         * Requires a bound container, since it reads the container's listener.
         */
        public void updateFrames() {

            int len = showFrames.size();
            if (len > 0) {
                // frame类动画位移公共变量
                int height = (int) (TRANSLATION * density);
                // Walking from the bottom up makes the top frame's bringToFront the last one, so
                // index 0 ends frontmost; setPosition gives index 0 back its touch handling.
                for (int i = len - 1; i >= 0; i--) {
                    // 更新索引
                    showFrames.get(i).setPosition(i);
                    showFrames.get(i).bringToFront();
                    // clearAnimation drops any fill-after exit animation from animOut, and the
                    // translation, scale and margin resets below undo drag and exit offsets.
                    showFrames.get(i).clearAnimation();
                    showFrames.get(i).setVisibility(View.VISIBLE);
                    showFrames.get(i).setTranslationX(0);
                    // Slots are capped at 2, so the fourth frame and any after it sit exactly
                    // under the third, e.g. index 3 gets scale 0.916 and the same translationY as
                    // index 2.
                    showFrames.get(i).setScaleX(1f - Math.min(i, 2)
                        * SCALE);
                    showFrames.get(i).setScaleY(1f - Math.min(i, 2)
                        * SCALE);
                    showFrames.get(i).layoutMove(0, 0);
                    showFrames.get(i).setTranslationY(Math.min(i, 2)
                        * height);
                }
                if (container.frameListener != null) {
                    container.frameListener.onFrameShow(getPosition());
                }
            } else {
                if (container.frameListener != null) {
                    container.frameListener.onComplete();
                }
            }

        }

        public List<Frame> getShowFrames() {
            return showFrames;
        }

    }

    public FrameContainer(Context context) {
        super(context);
    }

    public FrameContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Setting position -1 turns off touch on the leaving frame; the animation moves it one parent
     * width sideways and fill-after holds it there until updateFrames clears it.
     */
    private void animOut(boolean right) {
        Frame frame = frameAdapter.getShowFrame();
        if (frame != null) {
            // 删除自身
            frame.setPosition(-1);
            if (right) {
                if (rightOutAnimation == null) {
                    rightOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0);
                    rightOutAnimation.setDuration(300);
                    rightOutAnimation.setFillAfter(true);

                    /**
                     * 动画播放完后切换
                     */
                    rightOutAnimation.setAnimationListener(new AnimationChangeListener() {

                        @Override
                        public void onStateChange(Animation animation, int state) {
                            // 2: 动画结束
                            if (state == 2) {
                                // Unlike onDragOut, the listener is called when the animation
                                // ends; getPosition still returns the leaving frame's data
                                // position because moveToNext runs afterwards.
                                if (frameListener != null) {
                                    frameListener.onFrameRightOut(frameAdapter.getPosition());
                                }
                                frameAdapter.moveToNext();
                                updateFramesDelay(100);
                            }
                        }
                    });
                }
                frame.startAnimation(rightOutAnimation);

            } else {
                if (leftOutAnimation == null) {
                    leftOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0);
                    leftOutAnimation.setDuration(300);
                    leftOutAnimation.setFillAfter(true);

                    /**
                     * 动画播放完后切换
                     */
                    leftOutAnimation.setAnimationListener(new AnimationChangeListener() {

                        @Override
                        public void onStateChange(Animation animation, int state) {
                            // 2: 动画结束
                            if (state == 2) {
                                if (frameListener != null) {
                                    frameListener.onFrameLeftOut(frameAdapter.getPosition());
                                }
                                frameAdapter.moveToNext();
                                updateFramesDelay(100);
                            }
                        }
                    });
                }
                frame.startAnimation(leftOutAnimation);

            }
        }
    }

    /**
     * 向左飞出
     */
    public void animLeftOut() {
        animOut(false);
    }

    /**
     * 向右飞出
     */
    public void animRightOut() {
        animOut(true);
    }

    /**
     * 设置适配器
     *
     * @param adapter
     */
    public void setAdapter(FrameAdapter adapter) {
        // bindContainer must come before initFrames, because updateFrames reads the container's
        // listener and frames need the container to attach to.
        frameAdapter = adapter;
        if (frameAdapter != null) {
            frameAdapter.bindContainer(this);
            frameAdapter.initFrames();
        }
    }

    /**
     * 设置监听
     *
     * @param listener
     */
    public void setFrameListener(FrameListener listener) {
        frameListener = listener;
    }

    /**
     * 延时更新
     *
     * @param delayMillis
     */
    public void updateFramesDelay(long delayMillis) {
        // Posting again within the delay queues the same runnable a second time, so updateFrames
        // can run more than once.
        postDelayed(mUpdateRunnable, delayMillis);
    }

}
