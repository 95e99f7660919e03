/*
 * Posted back to the UI thread to finish an asynchronous result. The kind chooses the work: only
 * kind 1 does anything, and any other kind runs nothing. The owner and status fields are untyped
 * and are cast to the type each kind expects.
 */
package handlers;

import android.widget.Toast;

import app.camera.net.TaskDispatcher;

import com.garretro.marubox.R;
import com.garretro.marubox.activity.DeviceSettingActivity;
import com.garretro.marubox.activity.DeviceSettingTask;

/**
 * kind 1, on the UI thread after the settings task formatted a family 4 card: the wait dialog
 * goes; result 0 shows the card's new figures and the success toast, anything else the failure
 * toast.
 */
public final class ResultRunnable implements Runnable {
    public final Object owner;
    public final int result;
    public final Object status;
    public final int kind;

    public ResultRunnable(Object owner, int result, Object status, int kind) {
        this.owner = owner;
        this.result = result;
        this.status = status;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                // For kind 1 the owner must be a DeviceSettingTask; its activity field is the
                // screen whose dialog and labels change.
                DeviceSettingActivity activity = ((DeviceSettingTask) owner).activity;
                activity.progressDialog.dismissDialog();
                // A zero result with a null status still shows the success toast but leaves both
                // labels unchanged. storageText gets totalSpace and sizeText gets freeSpace.
                if (result == 0 && status != null) {
                    activity.storageText.setText((String) ((TaskDispatcher) status).totalSpace);
                    activity.sizeText.setText((String) ((TaskDispatcher) status).freeSpace);
                }
                // Shown for every result once the dialog is gone; any nonzero result picks the
                // failure text.
                Toast.makeText(activity, activity.getString(result == 0 ? R.string.setting_succeeded : R.string.setting_failed),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            default:
                break;
        }
    }
}
