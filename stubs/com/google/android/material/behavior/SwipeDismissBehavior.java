// Stand-in for the Material Components SwipeDismissBehavior: the members that the app's
// accessibility command reads. The library is served (1.4.0), but its class keeps swipeDirection
// to its own package, so the library remnant in MultiCallback could not read it there.
package com.google.android.material.behavior;

import android.view.View;

/**
 * Extends nothing here; Material's class extends CoordinatorLayout.Behavior.
 */
public class SwipeDismissBehavior<V extends View> {
    public static final int SWIPE_DIRECTION_START_TO_END = 0;
    public static final int SWIPE_DIRECTION_END_TO_START = 1;
    public static final int SWIPE_DIRECTION_ANY = 2;

    public int swipeDirection = SWIPE_DIRECTION_ANY;

    public boolean canSwipeDismissView(View view) {
        return true;
    }
}
