package app.dispatch;

import android.view.animation.AnimationUtils;

import app.view.scroll.EdgeAutoScroller;
import app.view.scroll.ScrollState;

/**
 * The type chooses the job, and each type expects its own target class for the casts below. Jobs
 * that talk to a device run on their own thread; the others are posted to the UI thread.
 */
public final class MultiTaskRunnable implements Runnable
{
    public final int type;
    public final Object target;

    public MultiTaskRunnable(int type, Object target)
    {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run()
    {
        switch (type)
        {
            case 2: {
                // One animation frame of an edge auto-scroll; it reposts itself while it can
                // still scroll.
                EdgeAutoScroller scroller = (EdgeAutoScroller) target;
                if (!scroller.scrolling) {
                    break;
                }
                ScrollState state = scroller.scrollState;
                if (scroller.animating) {
                    scroller.animating = false;
                    state.startTime = AnimationUtils.currentAnimationTimeMillis();
                    state.lastUpdate = state.startTime;
                }
                if (!scroller.canScrollFurther()) {
                    scroller.scrolling = false;
                    break;
                }
                long now = AnimationUtils.currentAnimationTimeMillis();
                float ramp = state.computeScrollDelta(now);
                int dy = (int) (state.deltaY * ramp * (now - state.lastUpdate));
                state.lastUpdate = now;
                scroller.listView.scrollListBy(dy);
                scroller.view.postOnAnimation(this);
                break;
            }
            case 3:
                break;
            case 14:
                break;
            case 15:
                break;
            case 16:
                break;
            case 17:
                break;
            case 18:
                break;
            case 19:
                break;
            case 20:
                break;
            case 21:
                break;
            default:
                break;
        }
    }
}
