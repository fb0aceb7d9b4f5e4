/*
 * Flips a view around its vertical axis by drawing each frame through a Camera rotation.
 * initialize creates the camera and the pivot from the view size, and it must run before
 * applyTransformation.
 */
package com.dalvinix.pair.ui.views.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimator extends Animation {
  private Camera camera;

  private float centerX;
  private float centerY;

  private boolean mIsRotationReversed;

  private Drawable toDrawable;
  private boolean visibilitySwapped;

  public FlipAnimator() {
    // Keeps the last frame's transform after the animation ends.
    setFillAfter(true);
  }

  @Override
  protected void applyTransformation(float interpolatedTime, Transformation t) {

    // Frame angle in degrees is 180 × interpolatedTime, so t=0.25 gives 45.
    double r = Math.PI * interpolatedTime;
    float degrees = (float) (180 * r / Math.PI);

    if (mIsRotationReversed) degrees = -degrees;

    // In the second half the angle shifts by 180, so t=0.75 gives -45 rather than 135, and the
    // face is not drawn mirrored.
    if (interpolatedTime >= 0.5f) {
        if (mIsRotationReversed) {
            degrees += 180;
        } else {
            degrees -= 180;
      }
    }

    final Matrix matrix = t.getMatrix();

    camera.save();
    // Depth follows sin, so the view is pushed back 150 at the halfway point and returns to 0 at
    // both ends.
    camera.translate(0, 0, (float) (150 * Math.sin(r)));
    camera.rotateY(degrees);
    camera.getMatrix(matrix);
    camera.restore();

    // Moves the pivot to the view centre so the rotation is about the middle, not the left edge.
    matrix.preTranslate(-centerX, -centerY);
    matrix.postTranslate(centerX, centerY);
  }

  @Override
  public void initialize(int width, int height, int parentWidth, int parentHeight) {
    super.initialize(width, height, parentWidth, parentHeight);
      camera = new Camera();
      centerX = width / 2;
      centerY = height / 2;
  }

  public void setToDrawable(Drawable toDrawable) {
      this.toDrawable = toDrawable;
      visibilitySwapped = false;
  }
}
