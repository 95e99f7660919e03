/*
 * Carries one of two UI jobs chosen by mode, with untyped owner and arguments whose real types
 * depend on it. Mode 0 fills the device setting screen from a status snapshot. Any other mode
 * closes a popup menu and may then act on a submenu item.
 */
package com.garretro.marubox.activity;

import android.view.MenuItem;
import android.widget.TextView;

import app.download.MultiCallback;
import app.camera.net.DeviceInfo;
import app.camera.net.StatusLine;
import app.camera.net.TaskDispatcher;
import app.http.OptionLists;
import menu.MenuController;
import menu.MenuInfo;
import menu.MenuPopup;

import java.util.ArrayList;

public final class UiUpdateRunnable implements Runnable {
    public final int mode;
    public final Object owner;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;

    /**
     * For mode 0, owner is a DeviceSettingTask, arg1 a Boolean, arg2 a DeviceInfo and arg3 a
     * TaskDispatcher. Otherwise owner is a MultiCallback whose target is a MenuPopup, arg1 a
     * MenuInfo or null, arg2 a MenuItem and arg3 a MenuController.
     */
    public UiUpdateRunnable(Object owner, Object arg1, Object arg2, Object arg3, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                DeviceSettingActivity deviceSettingActivity = ((DeviceSettingTask) owner).activity;
                deviceSettingActivity.hdrButton.setSelected((Boolean) arg1);
                deviceSettingActivity.versionText.setText(((DeviceInfo) arg2).softVersion);
                TaskDispatcher status = (TaskDispatcher) arg3;
                deviceSettingActivity.storageText.setText((String) status.totalSpace);
                deviceSettingActivity.sizeText.setText((String) status.freeSpace);
                TextView textView = deviceSettingActivity.gsensorText;
                // The gsensor and record cycle texts come from the shared OptionLists options,
                // where code is the index into the value list. The status passed in does not
                // affect them.
                StatusLine statusLine = OptionLists.gsensorOption;
                textView.setText((CharSequence) ((ArrayList) statusLine.value).get(statusLine.code));

                textView = deviceSettingActivity.recordCycleText;
                statusLine = OptionLists.recordCycleOption;
                textView.setText((CharSequence) ((ArrayList) statusLine.value).get(statusLine.code));
                return;
            }
            default: {
                MenuInfo menuInfo = (MenuInfo) arg1;
                if (menuInfo != null) {
                    MultiCallback callback = (MultiCallback) owner;
                    ((MenuPopup) callback.target).shouldCloseImmediately = true;
                    menuInfo.menu.close(false);
                    ((MenuPopup) callback.target).shouldCloseImmediately = false;
                }
                MenuItem menuItem = (MenuItem) arg2;
                if (menuItem.isEnabled() && menuItem.hasSubMenu()) {
                    ((MenuController) arg3).performItemAction(menuItem, null, 4);
                }
                return;
            }
        }
    }
}
