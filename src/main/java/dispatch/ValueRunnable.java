/*
 * Carries an owner and a result value into code run on the UI thread, choosing the work by kind.
 * Only kind 15 does anything; any other kind returns at once.
 */
package dispatch;

import android.widget.Toast;

import app.camera.net.TaskDispatcher;

import com.garretro.marubox.R;
import com.garretro.marubox.activity.DeviceSettingActivity;
import com.garretro.marubox.activity.DeviceSettingTask;

/**
 * kind 15, on the UI thread after the settings task formatted a family 2 card: the wait dialog
 * goes, the card's new figures show (null: the camera did not answer) and a toast tells the
 * outcome.
 */
public final class ValueRunnable implements Runnable {
    public final Object owner;
    public final Object value;
    public final int kind;

    public ValueRunnable(Object owner, Object value, int kind) {
        this.owner = owner;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 15: {
                DeviceSettingActivity activity = ((DeviceSettingTask) owner).activity;
                // The wait dialog is closed first, so it goes away whether the format worked or
                // not.
                activity.progressDialog.dismissDialog();
                // value must be a TaskDispatcher or null, and owner must be a DeviceSettingTask.
                // Its totalSpace and freeSpace must hold Strings, since both are cast for the two
                // text views.
                TaskDispatcher info = (TaskDispatcher) value;
                if (info != null) {
                    activity.storageText.setText((String) info.totalSpace);
                    activity.sizeText.setText((String) info.freeSpace);
                }
                Toast.makeText(activity, activity.getString(info != null ? R.string.setting_succeeded : R.string.setting_failed),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            default:
                break;
        }
    }
}
