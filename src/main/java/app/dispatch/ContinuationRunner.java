/*
 * Carries an owner, a value and a type to another thread and performs the matching step there.
 * Each type casts owner and value to its own classes, so a mismatched pair fails with a
 * ClassCastException when run.
 */
package app.dispatch;

import com.garretro.marubox.activity.DeviceFWUpdate;

import app.filelist.CallbackRunnable;
import font.loading.CallbackDispatcher;

/**
 * Runs the rest of a job on the thread it is posted to. Type 13 shows a family 3 status text on
 * the firmware screen, 14 turns an upload failure into the screen's message 6, and 24 hands a
 * CallbackRunnable's result to its dispatcher.
 */
public final class ContinuationRunner implements Runnable
{
    public final Object owner;
    public final Object value;
    public final int type;

    public ContinuationRunner(Object owner, Object value, int type)
    {
        this.owner = owner;
        this.value = value;
        this.type = type;
    }

    @Override
    public final void run()
    {
        switch (type)
        {
            // value must be a String; the text view is touched, so this type must run on the UI
            // thread.
            case 13:
                ((DeviceFWUpdate) owner).statusView.setText((String) value);
                break;
            // value is not read; the screen's handler decides what message 6 shows.
            case 14:
                ((DeviceFWUpdate) owner).handler.sendEmptyMessage(6);
                break;
            // The runnable's target must be a CallbackDispatcher; value is passed on unchanged.
            case 24:
                ((CallbackDispatcher) ((CallbackRunnable) owner).target).onResult(value);
                break;
            default:
                break;
        }
    }
}
