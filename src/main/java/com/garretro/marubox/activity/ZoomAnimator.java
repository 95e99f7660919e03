/*
 * Animates a ZoomImageView toward targetScale about a fixed focus point. Each frame multiplies the
 * scale by a fixed step, clamps the translation and reposts itself 16 ms later, until the target
 * is reached or passed. A last correcting scale then lands exactly on the target and clears
 * isZoomAnimating.
 */
package com.garretro.marubox.activity;

import android.graphics.Matrix;

public final class ZoomAnimator implements Runnable {
  public final float targetScale;
  public final float focusX;
  public final float focusY;
  public final ZoomImageView view;
  public final float scaleStep;

  public ZoomAnimator(ZoomImageView targetView, float targetScale, float focusX, float focusY) {
    this.view = targetView;
    this.targetScale = targetScale;
    this.focusX = focusX;
    this.focusY = focusY;
    // The direction is fixed once: 1.07 when the current scale is below the target, otherwise
    // 0.93, which includes a scale already equal to the target.
    if (targetView.getScale() < targetScale) {
      this.scaleStep = 1.07f;
    } else {
      this.scaleStep = 0.93f;
    }
  }

  @Override
  public final void run() {
    ZoomImageView view = this.view;
    Matrix matrix = view.imageMatrix;
    float scaleStep = this.scaleStep;
    float focusX = this.focusX;
    float focusY = this.focusY;
    // Scaling about the focus point keeps that point still on screen; clamping after each step
    // keeps the image in bounds.
    matrix.postScale(scaleStep, scaleStep, focusX, focusY);
    view.clampTranslation();
    view.setImageMatrix(view.imageMatrix);
    float scale = view.getScale();
    float targetScale = this.targetScale;
    boolean continueZoom = false;
    // Stops as soon as the scale reaches or passes the target in the chosen direction.
    if (scaleStep > 1.0f) {
      if (scale < targetScale) continueZoom = true;
    } else if (targetScale < scale) {
      continueZoom = true;
    }
    if (continueZoom) {
      // About 16 ms, close to one frame at 60 Hz.
      view.postDelayed(this, 16);
    } else {
      // Removes the overshoot: from 1.0 toward 2.0, eleven steps give about 2.105, so a ratio of
      // about 0.950 brings the scale to exactly 2.0.
      float correctionRatio = targetScale / scale;
      view.imageMatrix.postScale(correctionRatio, correctionRatio, focusX, focusY);
      view.clampTranslation();
      view.setImageMatrix(view.imageMatrix);
      view.isZoomAnimating = false;
    }
  }
}
