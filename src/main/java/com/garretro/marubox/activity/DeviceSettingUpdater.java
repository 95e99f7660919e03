/*
 * Turns a map of setting key to list index into view updates. Keys 2002, 2003 and 2011 pick labels
 * from OptionLists, and keys 2004, 2006 and 2007 toggle buttons. Each key sits in its own try
 * block, so one bad entry does not stop the rest. The version and storage texts are set last
 * without any guard.
 */
package com.garretro.marubox.activity;

import app.http.OptionLists;
import app.media.OptionItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Applies the settings read by DeviceSettingTask mode 1, source type 1, on the UI thread. values
 * maps numeric setting keys to list indices. totalMb and freeMb are the storage sizes in
 * megabytes passed in by the task.
 */
public final class DeviceSettingUpdater implements Runnable {
    public final DeviceSettingTask task;
    public final Map values;
    public final String version;
    public final int totalMb;
    public final int freeMb;

    public DeviceSettingUpdater(DeviceSettingTask task, HashMap values, String version, int totalMb, int freeMb) {
        this.task = task;
        this.values = values;
        this.version = version;
        this.totalMb = totalMb;
        this.freeMb = freeMb;
    }

    @Override
    public void run() {
        final Map stIdxMap = this.values;
        final DeviceSettingActivity activity = this.task.activity;

        // missing or out-of-range entries leave the current value untouched
        try {
            int value = (Integer) stIdxMap.get(2002);
            activity.recordResolutionText.setText(((OptionItem) OptionLists.videoSizes.get(value)).label);
        } catch (Exception e) {
        }
        try {
            int value = (Integer) stIdxMap.get(2003);
            activity.recordCycleText.setText(((OptionItem) OptionLists.recordCycles.get(value)).label);
        } catch (Exception e) {
        }
        try {
            int value = (Integer) stIdxMap.get(2011);
            activity.gsensorText.setText(((OptionItem) OptionLists.gsensorLevels.get(value)).label);
        } catch (Exception e) {
        }
        try {
            int value = (Integer) stIdxMap.get(2007);
            // Any nonzero value selects the button, so 1 and 2 both turn it on.
            if (value == 0) {
                activity.audioButton.setSelected(false);
            } else {
                activity.audioButton.setSelected(true);
            }
        } catch (Exception e) {
        }
        try {
            int value = (Integer) stIdxMap.get(2004);
            if (value == 0) {
                activity.hdrButton.setSelected(false);
            } else {
                activity.hdrButton.setSelected(true);
            }
        } catch (Exception e) {
        }
        try {
            int value = (Integer) stIdxMap.get(2006);
            if (value == 0) {
                activity.motionDetectionButton.setSelected(false);
            } else {
                activity.motionDetectionButton.setSelected(true);
            }
        } catch (Exception e) {
        }

        activity.versionText.setText(this.version);

        // Sizes are shown as whole megabytes with an "M" suffix, so totalMb 30500 shows as
        // "30500M".
        activity.storageText.setText("" + this.totalMb + "M");

        activity.sizeText.setText("" + this.freeMb + "M");
    }
}
