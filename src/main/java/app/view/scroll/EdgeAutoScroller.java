/*
 * Scrolls a ListView automatically while a finger rests near its top or bottom edge. onTouch turns
 * each down or move position into a signed speed per axis through computeAxisDelta and stores it
 * in the shared ScrollState. When the list can still move that way, it starts the scroller,
 * delaying the first start of a gesture by the tap timeout. Lifting or cancelling the touch calls
 * advanceScroll, and the listener always returns false, so the list still handles the touch
 * itself.
 */
package app.view.scroll;

import app.dispatch.MultiTaskRunnable;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

public final class EdgeAutoScroller implements View.OnTouchListener {

    public static final int tapTimeout = ViewConfiguration.getTapTimeout();

    public final ScrollState scrollState;

    public boolean enabled;

    /**
     * Set when a scroll starts and cleared by advanceScroll while animating; startPosted is reset
     * on each down so only the first start of a gesture waits.
     */
    public boolean scrolling;
    public boolean animating;
    public boolean touchDown;
    public boolean startPosted;

    public final View view;
    public MultiTaskRunnable scroller;
    public final ListView listView;

    public final AccelerateInterpolator interpolator = new AccelerateInterpolator();

    public final float[] velocityScale = {0f, 0f};
    public final float[] maxScroll = {Float.MAX_VALUE, Float.MAX_VALUE};
    public final float[] accelerationScale = {0f, 0f};
    public final float[] minSpeed = {0f, 0f};
    public final float[] maxSpeed = {Float.MAX_VALUE, Float.MAX_VALUE};

    public final int edgeMode;
    public final int startDelay;

    public static float clamp(float value, float min, float max) {
        if (value > max) return max;
        if (value < min) return min;
        return value;
    }

    /**
     * Worked case with the constructor's values: a view height of 1000 gives an edge band of 200.
     * A touch at y 950 gives an end ratio of 1 - 50/200 = 0.75 and a start ratio of 0. The
     * accelerating curve turns that into 0.5625, and 0.001 × 1000 × 0.5625 = 0.5625 is then raised
     * to minSpeed. Positive results push toward the end, negative toward the start.
     */
    public final float computeAxisDelta(float pos, float viewLen, float containerLen, int axis) {
        float edgeSize = clamp(velocityScale[axis] * viewLen, 0f, maxScroll[axis]);

        float startEdge = computeEdgeRatio(pos, edgeSize);
        float endEdge = computeEdgeRatio(viewLen - pos, edgeSize);
        float relativeEdge = endEdge - startEdge;

        float speedFactor;

        AccelerateInterpolator interpolator = this.interpolator;
        if (relativeEdge < 0f) {
            speedFactor = -interpolator.getInterpolation(-relativeEdge);
            speedFactor = clamp(speedFactor, -1f, 1f);
        } else if (relativeEdge > 0f) {
            speedFactor = interpolator.getInterpolation(relativeEdge);
            speedFactor = clamp(speedFactor, -1f, 1f);
        } else {
            return 0f;
        }

        if (speedFactor == 0f) {
            return 0f;
        }

        float accel = accelerationScale[axis] * containerLen;

        float min = minSpeed[axis];
        float max = maxSpeed[axis];

        // The speed's magnitude is clamped to [minSpeed, maxSpeed] and the sign is restored
        // afterwards, so both directions obey the same limits.
        if (speedFactor > 0f) {
            accel = accel * speedFactor;
            return clamp(accel, min, max);
        } else {
            accel = accel * speedFactor;
            accel = clamp(-accel, min, max);
            return -accel;
        }
    }

    /**
     * Returns how deep pos lies in the edge band, 1 at the edge and 0 at its inner border; a zero
     * band returns 0 before any division.
     */
    public final float computeEdgeRatio(float pos, float edgeSize) {
        if (edgeSize == 0f) return 0f;
        switch (edgeMode) {
            case 0:
            case 1:
                if (pos < edgeSize) {
                    if (pos >= 0f) return 1f - pos / edgeSize;
                    // In mode 1 a finger dragged past the edge keeps full speed, but only once
                    // scrolling has started.
                    if (scrolling && edgeMode == 1) return 1f;
                }
                break;
            case 2:
                // Mode 2 reacts only outside the view, growing with the distance beyond it.
                if (pos < 0f) return pos / -edgeSize;
        }
        return 0f;
    }

    /**
     * While animating it only clears scrolling; otherwise it clamps the time since startTime to
     * [0, rampDown] and lets ScrollState compute the delta at this instant.
     */
    public final void advanceScroll() {
        if (animating) {
            scrolling = false;
            return;
        }

        ScrollState data = this.scrollState;

        long currentTime = AnimationUtils.currentAnimationTimeMillis();
        int elapsed = (int) (currentTime - data.startTime);
        int decayEnd = data.rampDown;

        if (elapsed > decayEnd) {
            elapsed = decayEnd;
        } else if (elapsed < 0) {
            elapsed = 0;
        }

        data.elapsedClamped = elapsed;
        data.scrollDelta = data.computeScrollDelta(currentTime);
        data.lastUpdate = currentTime;
    }

    public final boolean canScrollFurther() {
        ScrollState state = this.scrollState;
        float deltaY = state.deltaY;
        // Sign of the vertical speed; a zero delta gives 0/0 = NaN, which casts to 0 and returns
        // false.
        int dirY = (int)(deltaY / Math.abs(deltaY));

        if (dirY == 0) return false;

        ListView list = this.listView;
        int itemCount = list.getCount();
        if (itemCount == 0) return false;

        int visibleCount = list.getChildCount();
        int firstVisiblePos = list.getFirstVisiblePosition();

        // Scrolling down needs unseen items below or a last child cut off at the bottom; scrolling
        // up mirrors this at the top. Only the Y axis is checked.
        if (dirY > 0) {
            return firstVisiblePos + visibleCount < itemCount
                    || list.getChildAt(visibleCount - 1).getBottom() > list.getHeight();
        }

        if (dirY < 0) {
            return firstVisiblePos > 0 || list.getChildAt(0).getTop() < 0;
        }

        return false;
    }

    @Override
    public final boolean onTouch(View target, MotionEvent event) {
        if (!enabled) return false;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                startPosted = false;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                advanceScroll();
                return false;

            case MotionEvent.ACTION_MOVE:
                break;

            default:
                return false;
        }

        ScrollState state = this.scrollState;

        View container = this.view;
        float deltaX = computeAxisDelta(event.getX(), target.getWidth(), container.getWidth(), 0);
        float deltaY = computeAxisDelta(event.getY(), target.getHeight(), container.getHeight(), 1);

        state.deltaX = deltaX;
        state.deltaY = deltaY;

        boolean isScrolling = scrolling;
        if (!isScrolling && canScrollFurther()) {
            // The scroller is built on the first start and reused after that.
            if (scroller == null) scroller = new MultiTaskRunnable(2, this);

            scrolling = true;
            animating = true;

            // The first start in a gesture waits the tap timeout so a tap near the edge does not
            // scroll; later starts run at once.
            if (startPosted || startDelay <= 0) {
                scroller.run();
            } else {
                container.postOnAnimationDelayed(scroller, startDelay);
            }

            startPosted = true;
        }

        return false;
    }

    public EdgeAutoScroller(ListView listView) {
        ScrollState data = new ScrollState();
        data.startTime = Long.MIN_VALUE;
        data.lastUpdate = -1L;
        data.offset = 0;
        this.scrollState = data;

        this.view = listView;

        // Speed limits come from dp values rounded to pixels and divided by 1000: at density 2
        // that is 3150/1000 = 3.15 for maxSpeed and 630/1000 = 0.63 for minSpeed.
        float density = Resources.getSystem().getDisplayMetrics().density;

        int dp1575 = (int)(density * 1575f + 0.5f);
        float speedPx = dp1575 / 1000f;
        maxSpeed[0] = speedPx;
        maxSpeed[1] = speedPx;

        int dp315 = (int)(density * 315f + 0.5f);
        speedPx = dp315 / 1000f;
        minSpeed[0] = speedPx;
        minSpeed[1] = speedPx;

        edgeMode = 1;

        maxScroll[0] = Float.MAX_VALUE;
        maxScroll[1] = Float.MAX_VALUE;

        velocityScale[0] = 0.2f;
        velocityScale[1] = 0.2f;

        accelerationScale[0] = 0.001f;
        accelerationScale[1] = 0.001f;

        startDelay = tapTimeout;

        data = this.scrollState;
        data.rampUp = 500;
        data.rampDown = 500;

        this.listView = listView;
    }
}
