package com.garretro.marubox.activity;

import app.http.OptionLists;
import app.media.OptionItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Applies the settings read by DeviceSettingTask mode 1, source type 1, on the UI thread. values
 * maps numeric setting keys to list indices. recordMinutes holds the total megabytes and
 * splitMinutes the free megabytes passed in by the task.
 */
public final class DeviceSettingUpdater implements Runnable {
    public final DeviceSettingTask task;
    public final Map values;
    public final String text;
    public final int recordMinutes;
    public final int splitMinutes;

    public DeviceSettingUpdater(DeviceSettingTask task, HashMap values, String currSptime, int totalTime, int totalSize) {
        this.task = task;
        this.values = values;
        this.text = currSptime;
        this.recordMinutes = totalTime;
        this.splitMinutes = totalSize;
    }

    @Override
    public void run() {
        final Map stIdxMap = this.values;
        final DeviceSettingActivity deviceSettingActivity2 = this.task.activity;

        final String filesizeMB = this.text;
        final int recordMinutes = this.recordMinutes;
        final int splitMinutes = this.splitMinutes;

        // missing or out-of-range entries leave the current value untouched
        try {
            int value = (Integer) stIdxMap.get(2002);
            deviceSettingActivity2.recordResolutionText.setText(((OptionItem) OptionLists.videoSizes.get(value)).label);
        } catch (Exception e) {
        }
        try {
            int value = (Integer) stIdxMap.get(2003);
            deviceSettingActivity2.recordCycleText.setText(((OptionItem) OptionLists.recordCycles.get(value)).label);
        } catch (Exception e) {
        }
        try {
            int value = (Integer) stIdxMap.get(2011);
            deviceSettingActivity2.gsensorText.setText(((OptionItem) OptionLists.gsensorLevels.get(value)).label);
        } catch (Exception e) {
        }
        try {
            int value = (Integer) stIdxMap.get(2007);
            // Any nonzero value counts as selected, not only 1.
            if (value == 0) {
                deviceSettingActivity2.ratioButtonTwo.setSelected(false);
            } else {
                deviceSettingActivity2.ratioButtonTwo.setSelected(true);
            }
        } catch (Exception e) {
        }
        try {
            int value = (Integer) stIdxMap.get(2004);
            if (value == 0) {
                deviceSettingActivity2.micButton.setSelected(false);
            } else {
                deviceSettingActivity2.micButton.setSelected(true);
            }
        } catch (Exception e) {
        }
        try {
            int value = (Integer) stIdxMap.get(2006);
            if (value == 0) {
                deviceSettingActivity2.ratioButtonOne.setSelected(false);
            } else {
                deviceSettingActivity2.ratioButtonOne.setSelected(true);
            }
        } catch (Exception e) {
        }

        deviceSettingActivity2.versionText.setText(filesizeMB);

        // Shown with an "M" suffix, so 3072 becomes "3072M".
        deviceSettingActivity2.storageText.setText("" + recordMinutes + "M");

        deviceSettingActivity2.sizeText.setText("" + splitMinutes + "M");
    }
}
