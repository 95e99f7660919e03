/*
 * Forwards each animator tick into one slot of an indicator's state and asks that indicator to
 * redraw. The mode picks the array: 0 writes a ball's x centre, 1 its y centre, and any other
 * value a scale entry, always at the stored index.
 */
package com.garretro.marubox.DisplayManager;

import android.animation.ValueAnimator;

import com.wang.avi.Indicator;

import app.indicator.ScalePulseIndicator;

public final class BallAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final Indicator target;
    public final int index;
    public final int mode;

    public BallAnimatorListener(Indicator target, int index, int mode) {
        super();

        this.mode = mode;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator anim) {
        switch(mode) {
            case 0:
                ((LuFourBallIndicator) target).centerX[index] = ((Float) anim.getAnimatedValue()).floatValue();
                ((LuFourBallIndicator) target).postInvalidate();
                break;

            case 1:
                ((LuFourBallIndicator) target).centerY[index] = ((Float) anim.getAnimatedValue()).floatValue();
                ((LuFourBallIndicator) target).postInvalidate();
                break;

            default:
                ((ScalePulseIndicator) target).scales[index] = ((Float) anim.getAnimatedValue()).floatValue();
                ((ScalePulseIndicator) target).postInvalidate();
                break;
        }
    }
}
