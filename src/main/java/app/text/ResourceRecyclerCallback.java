/*
 * A Handler callback that recycles a Glide resource posted to the handler's thread.
 */
package app.text;

import android.os.Handler;
import android.os.Message;

import com.bumptech.glide.load.engine.Resource;

/** Library remnant: releases the resource posted with message 1. */
public final class ResourceRecyclerCallback implements Handler.Callback {
    @Override
    public boolean handleMessage(Message msg) {
        // Only what == 1 is handled and reported as consumed; any other message returns false, so
        // the Handler's own handleMessage runs for it.
        if (msg.what == 1) {
            ((Resource<?>) msg.obj).recycle();
            return true;
        }
        return false;
    }
}
