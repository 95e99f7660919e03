/*
 * Handles row taps by kind. Only kind 3 acts, starting a resolution change from the live view.
 */
package app.listener;

import android.view.View;
import android.widget.AdapterView;

import com.garretro.marubox.activity.DeviceSettingTask;
import com.garretro.marubox.activity.PlayerActivity;

/**
 * Row click in a list. Kind 3 is the live view's resolution list: the tapped resolution is sent to
 * the camera on a worker (DeviceSettingTask mode 6) behind the progress dialog.
 */
public final class ListItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object target;

    public ListItemClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (kind) {
            case 3: {
                // Kind 3 needs a PlayerActivity target, or the cast throws.
                PlayerActivity activity = (PlayerActivity) target;
                activity.hidePanel();
                // The dialog is created first because progressDialog is used right after.
                activity.createProgressDialog();
                activity.progressDialog.show();
                // The tapped position is passed unchanged to the task. The task runs on a new
                // thread so the camera request does not block the UI thread.
                new Thread(new DeviceSettingTask(activity, position, 6)).start();
                break;
            }
            default:
                break;
        }
    }
}
