/*
 * Shows the result of a RecordThread on the UI thread: it dismisses the owning activity's
 * progressDialog, then shows the error toast for resultCode 0 or the success toast otherwise.
 */
package com.garretro.marubox.activity;

import android.widget.Toast;

import com.garretro.marubox.R;

public final class ToastRunnable implements Runnable {

    public final RecordThread owner;
    public final int resultCode;

    public ToastRunnable(RecordThread task, int resultCode) {
        this.resultCode = resultCode;
        this.owner = task;
    }

    @Override
    public final void run() {
        switch (resultCode) {
            case 0: {
                RecordThread thread = this.owner;
                PlayerActivity context = thread.activity;
                context.progressDialog.dismiss();
                Toast.makeText(context, thread.activity.getResources().getString( R.string.mainactivity_record_error), Toast.LENGTH_SHORT).show();
                break;
            }
            // Every non-zero code counts as success here, negative codes included.
            default: {
                RecordThread thread = this.owner;
                PlayerActivity context = thread.activity;
                context.progressDialog.dismiss();
                Toast.makeText(context, thread.activity.getResources().getString( R.string.mainactivity_record_success), Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }
}
