/*
 * An Indicator that draws four balls and moves them along the corners of its bounds with paired x
 * and y animators. onCreateAnimators sets each ball's starting corner and its animators;
 * BallAnimatorListener writes the animated values back into centerX and centerY, and draw paints
 * the balls from those arrays. Sizes are read when the animators are created, so the view must
 * already be measured by then.
 */
package com.garretro.marubox.DisplayManager;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import com.wang.avi.Indicator;

import java.util.ArrayList;

/**
 * Four-ball loading indicator: the balls chase each other round the corners of a square.
 * centerX and centerY hold each ball's centre; BallAnimatorListener modes 0 and 1 write them.
 */
public final class LuFourBallIndicator extends Indicator {
    public final float[] centerX = new float[4];
    public final float[] centerY = new float[4];

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // The radius is a tenth of the shorter side; for example, 100x80 gives 8.
        float radius = Math.min(getWidth(), getHeight()) / 10.0f;
        for (int i = 0; i < 4; i++) {
            canvas.drawCircle(centerX[i], centerY[i], radius, paint);
        }
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        // Corners are inset by one radius, so a ball centred on a corner stays fully inside the
        // bounds.
        float radius = Math.min(getWidth(), getHeight()) / 10.0f;
        float left = radius;
        float top = radius;
        float right = getWidth() - radius;
        float bottom = getHeight() - radius;
        // Corners in clockwise order; ball i starts at corner i and visits the next three.
        float[] xs = {left, right, right, left};
        // Corner 0 is top-left, 1 top-right, 2 bottom-right and 3 bottom-left.
        float[] ys = {top, top, bottom, bottom};
        for (int i = 0; i < 4; i++) {
            // Five points: the start corner, the other three, and the start corner again, so each
            // repeat begins where the last ended. For example, ball 1 goes top-right,
            // bottom-right, bottom-left, top-left, top-right.
            float[] pathX = new float[5];
            float[] pathY = new float[5];
            for (int k = 0; k < 5; k++) {
                pathX[k] = xs[(i + k) % 4];
                pathY[k] = ys[(i + k) % 4];
            }
            // Setting the start position here means a draw before the first animation frame
            // already shows the balls on their corners.
            centerX[i] = pathX[0];
            centerY[i] = pathY[0];

            ValueAnimator xAnim = ValueAnimator.ofFloat(pathX);
            // Five values over 1600 ms make four 400 ms legs. The x and y animators share
            // duration, interpolator and repeat, so they stay in step and the ball moves straight
            // along each edge.
            xAnim.setDuration(1600);
            xAnim.setInterpolator(new LinearInterpolator());
            xAnim.setRepeatCount(ValueAnimator.INFINITE);
            addUpdateListener(xAnim, new BallAnimatorListener(this, i, 0));

            ValueAnimator yAnim = ValueAnimator.ofFloat(pathY);
            yAnim.setDuration(1600);
            yAnim.setInterpolator(new LinearInterpolator());
            yAnim.setRepeatCount(ValueAnimator.INFINITE);
            addUpdateListener(yAnim, new BallAnimatorListener(this, i, 1));

            animators.add(xAnim);
            animators.add(yAnim);
        }
        return animators;
    }
}
