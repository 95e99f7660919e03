/*
 * Draws a loading indicator of three circles in a row. Each circle has its own endlessly repeating
 * 750 ms animator that goes from 1.0 to 0.3 and back, started 120, 240 and 360 ms late. Each
 * animator gets a BallAnimatorListener with this indicator and the circle's index, and draw scales
 * each circle by its entry in scales.
 */
package app.indicator;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.garretro.marubox.DisplayManager.BallAnimatorListener;
import com.wang.avi.Indicator;

import java.util.ArrayList;

public final class ScalePulseIndicator extends Indicator {
    public float[] scales = {1.0f, 1.0f, 1.0f};

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // The radius makes three diameters plus two 4 px gaps fill the shorter side. For a 100x60
        // view, r = (60-8)/6 ≈ 8.67, which puts the circle centres at 28.67, 50 and 71.33.
        float radius = (Math.min(getWidth(), getHeight()) - 8.0f) / 6.0f;
        float x = (getWidth() / 2) - ((radius * 2.0f) + 4.0f);
        float y = getHeight() / 2;
        for (int i = 0; i < 3; i++) {
            canvas.save();
            canvas.translate((radius * ((float) i) * 2.0f) + x + (((float) i) * 4.0f), y);
            canvas.scale(this.scales[i], this.scales[i]);
            canvas.drawCircle(0.0f, 0.0f, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        int[] delays = new int[]{120, 240, 360};

        for (int i = 0; i < 3; i++) {
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1.0f, 0.3f, 1.0f);
            scaleAnim.setDuration(750);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnim.setStartDelay(delays[i]);

            addUpdateListener(scaleAnim,
                    new BallAnimatorListener(this, i, 2));
            animators.add(scaleAnim);
        }
        return animators;
    }
}
