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

/**
 * One runnable for two unrelated UI jobs, chosen by mode. The untyped args are cast per mode, so
 * callers must pass objects in the order that mode expects.
 */
public final class UiUpdateRunnable implements Runnable {
    public final int mode;
    public final Object owner;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;

    public UiUpdateRunnable(Object owner, Object obj, Object obj2, Object obj3, int i) {
        this.mode = i;
        this.owner = owner;
        this.arg1 = obj;
        this.arg2 = obj2;
        this.arg3 = obj3;
    }

    @Override
    public final void run() {
        Object obj = arg3;
        Object obj2 = arg2;
        Object obj3 = owner;
        Object obj4 = arg1;
        switch (mode) {
            // Mode 0: owner is the DeviceSettingTask, arg1 the HDR Boolean, arg2 the DeviceInfo,
            // and arg3 the SD status.
            case 0: {
                DeviceSettingActivity deviceSettingActivity = ((DeviceSettingTask) obj3).activity;
                deviceSettingActivity.micButton.setSelected((Boolean) obj4);
                deviceSettingActivity.versionText.setText(((DeviceInfo) obj2).softVersion);
                TaskDispatcher status = (TaskDispatcher) obj;
                deviceSettingActivity.storageText.setText((String) status.totalSpace);
                deviceSettingActivity.sizeText.setText((String) status.freeSpace);
                TextView textView = deviceSettingActivity.gsensorText;
                StatusLine statusLine = OptionLists.activeOption;
                // code must be a valid index into value. The task sets it from the device's
                // reported option.
                textView.setText((CharSequence) ((ArrayList) statusLine.value).get(statusLine.code));

                textView = deviceSettingActivity.recordCycleText;
                statusLine = OptionLists.pendingOption;
                textView.setText((CharSequence) ((ArrayList) statusLine.value).get(statusLine.code));
                return;
            }
            // Any other mode: owner is a MultiCallback, arg1 a MenuInfo or null, arg2 the
            // MenuItem, and arg3 the MenuController.
            default: {
                MenuInfo menuInfo = (MenuInfo) obj4;
                if (menuInfo != null) {
                    MultiCallback callback = (MultiCallback) obj3;
                    ((MenuPopup) callback.target).shouldCloseImmediately = true;
                    menuInfo.menu.close(false);
                    ((MenuPopup) callback.target).shouldCloseImmediately = false;
                }
                MenuItem menuItem = (MenuItem) obj2;
                // Only enabled items that have a submenu are acted on.
                if (menuItem.isEnabled() && menuItem.hasSubMenu()) {
                    ((MenuController) obj).performItemAction(menuItem, null, 4);
                }
                return;
            }
        }
    }
}
