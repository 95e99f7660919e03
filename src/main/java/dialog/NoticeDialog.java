/*
 * Builds and shows an alert inside the constructor, so creating the object is what displays it.
 * The OK button has no listener of its own and only closes the alert, and dialog keeps the
 * instance that was shown.
 */
package dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.garretro.marubox.R;

/**
 * A notice shown as soon as it is built: kind 0 says no camera answered and asks to connect the
 * phone to the camera's Wi-Fi; kind 1 says the internet cannot be reached.
 */
public final class NoticeDialog {
    public final int kind;
    public final AlertDialog dialog;

    public NoticeDialog(Activity activity, int kind) {
        this.kind = kind;
        this.dialog = new AlertDialog.Builder(activity)
                .setMessage(kind == 0 ? R.string.camera_not_found : R.string.fw_network_error)
                .setPositiveButton(R.string.common_ok, null)
                .show();
    }
}
