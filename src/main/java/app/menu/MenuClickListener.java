/*
 * Handles a click according to the kind fixed at construction. Kinds 5 to 11 each cast target to
 * one specific activity class and close it, and kind 12 shows the main menu's progress dialog and
 * then starts a DeviceSettingTask on a new thread. The kind and the activity passed in must match,
 * because a mismatch only shows up as a failed cast when the click happens.
 */
package app.menu;

import android.app.Activity;
import android.view.View;

import com.garretro.marubox.activity.DeviceHighSettingGsensor;
import com.garretro.marubox.activity.DevicePhotoResolution;
import com.garretro.marubox.activity.DeviceRecordCycle;
import com.garretro.marubox.activity.DeviceRecordResolution;
import com.garretro.marubox.activity.DeviceSettingActivity;
import com.garretro.marubox.activity.DeviceSettingTask;
import com.garretro.marubox.activity.LuOptionSetActivity;
import com.garretro.marubox.activity.LuRootSettingActivity;
import com.garretro.marubox.activity.MainMenuActivity;

/**
 * Kinds 5 to 11 are the title-bar back buttons of the settings screens (5 G-sensor, 6 photo size,
 * 7 loop length, 8 resolution, 9 settings, 10 family 3 option, 11 family 3 settings). Kind 12 on
 * the main menu detects the camera for live view.
 */
public final class MenuClickListener implements View.OnClickListener {
    /**
     * Chooses the branch taken in onClick; it cannot change after construction.
     */
    public final int kind;
    /**
     * Always cast to the one activity class that matches kind before use.
     */
    public final Activity target;

    public MenuClickListener(int kind, Activity target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // There is no default branch, so a kind outside 5 to 12 makes the click do nothing.
        switch (kind) {
            case 5:
                ((DeviceHighSettingGsensor) target).finish();
                break;
            case 6:
                ((DevicePhotoResolution) target).finish();
                break;
            case 7:
                ((DeviceRecordCycle) target).finish();
                break;
            case 8:
                ((DeviceRecordResolution) target).finish();
                break;
            case 9:
                // Leaves as back does, restarting a recording stopped on entry.
                ((DeviceSettingActivity) target).exitActivity(((DeviceSettingActivity) target).isRecord);
                break;
            case 10:
                ((LuOptionSetActivity) target).finish();
                break;
            case 11:
                ((LuRootSettingActivity) target).finish();
                break;
            case 12:
                // The dialog is shown on the UI thread before the worker starts, so it is already
                // visible when DeviceSettingTask begins; the task gets the menu and the arguments
                // 5 and 5.
                MainMenuActivity menu = (MainMenuActivity) target;
                menu.progressDialog.showDialog();
                new Thread(new DeviceSettingTask(menu, 5, 5)).start();
                break;
        }
    }
}
