/*
 * Holds one activity reference, fixed at construction, so a listener can reach it later.
 */
package app.player;

import android.app.Activity;

/**
 * Carries the live view to the resolution dialog's listener (ActionClickListener type 8).
 */
public final class PlayerHolder {
    public final Activity activity;

    public PlayerHolder(Activity activity) {
        this.activity = activity;
    }
}
