/*
 * Serves two jobs depending on the constructor. It can act as a text-direction heuristic that
 * turns an estimator's code into a boolean. It can also act as a main-thread recycler for Glide
 * resources, reusing rtl as a busy flag.
 */
package app.text;

import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.load.engine.Resource;

public final class DirectionHeuristicHolder {
    // Holds a name, an estimator or a main-thread Handler, depending on the constructor used.
    public final Object heuristic;
    // Default direction, or the busy flag while a callback is dispatched directly.
    public boolean rtl;

    public DirectionHeuristicHolder(String name, boolean rtl) {
        this.heuristic = name;
        this.rtl = rtl;
    }

    public DirectionHeuristicHolder(BidiDirectionalityEstimator estimator, boolean rtl) {
        this.heuristic = estimator;
        this.rtl = rtl;
    }

    public DirectionHeuristicHolder() {
        this.heuristic = new Handler(Looper.getMainLooper(), new ResourceRecyclerCallback());
    }

    public boolean getRtl() {
        return this.rtl;
    }


    public boolean isRtlText(CharSequence text, int length) {
        // Requires non-null text and 0 ≤ length ≤ text.length(), else IllegalArgumentException.
        // Estimator code 0 gives true and 1 gives false, while code 2 or a missing estimator falls
        // back to rtl.
        if (text != null && length >= 0 && text.length() - length >= 0) {
            BidiDirectionalityEstimator estimator = (BidiDirectionalityEstimator) this.heuristic;
            boolean isRtl;
            if (estimator == null) {
                isRtl = this.getRtl();
            } else {
                int direction = estimator.estimateDirection(text, length);
                if (direction != 0) {
                    if (direction != 1) {
                        isRtl = this.getRtl();
                    } else {
                        isRtl = false;
                    }
                } else {
                    isRtl = true;
                }

            }

            return isRtl;
        } else {
            throw new IllegalArgumentException();
        }
    }

    public synchronized void dispatchCallback(Resource<?> resource, boolean forcePost) {
        // Recycles directly unless a recycle is already running here or the caller forces a post.
        // Because synchronized is reentrant, a recycle that triggers another on the same thread
        // sees rtl true and posts message 1 to the Handler instead of nesting.
        if (!this.rtl && !forcePost) {
            this.rtl = true;
            resource.recycle();
            this.rtl = false;
        } else {
            ((Handler) this.heuristic).obtainMessage(1, resource).sendToTarget();
        }

    }
}
