/*
 * A TimerTask whose kind, fixed at construction, chooses the screen action it triggers when it
 * fires.
 */
package task;

import com.garretro.marubox.activity.PlayerActivity;

import java.util.TimerTask;

/**
 * Timer job that hides a screen's controls when it fires. Kind 1 is the live view: it posts
 * message 4 to the player's handler, which hides the controls on the UI thread.
 */
public final class HideControlsTask extends TimerTask {
    public final Object target;
    public final int kind;

    public HideControlsTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Timer callbacks run on the Timer's own thread, so the views are only reached through
            // a message to the handler.
            case 1:
                ((PlayerActivity) target).uiHandler.sendEmptyMessage(4);
                break;
            // Any other kind does nothing when the timer fires.
            default:
                break;
        }
    }
}
