/*
 * Copies one snapshot of device state into the setting screen's views. Because it touches Android
 * views, it has to run on the UI thread, for example through runOnUiThread. The constructor only
 * stores values, and run reads them once with no checks, so every field must be filled before the
 * runnable is posted.
 */
package com.garretro.marubox.activity;

import app.camera.net.TaskDispatcher;
import app.http.OptionLists;
import app.media.OptionItem;

public final class CameraStateUpdater implements Runnable {
    public final DeviceSettingTask owner;
    public final boolean hdrOn;
    public final boolean mtdOn;
    public final boolean recOn;
    public final String text;
    public final TaskDispatcher info;
    /**
     * These are indices into OptionLists.gsensorLevels and OptionLists.recordCycles, and the
     * chosen item's label is shown, so index 0 shows the first entry's label.
     */
    public final int gsensorIndex;
    public final int clipIndex;

    public CameraStateUpdater(DeviceSettingTask deviceSettingTask, boolean hdrOn, boolean mtdOn, boolean recOn, String text, TaskDispatcher taskDispatcher, int gsensorIndex, int clipIndex) {
        this.owner = deviceSettingTask;
        this.hdrOn = hdrOn;
        this.mtdOn = mtdOn;
        this.recOn = recOn;
        this.text = text;
        this.info = taskDispatcher;
        this.gsensorIndex = gsensorIndex;
        this.clipIndex = clipIndex;
    }

    @Override
    public final void run() {
        DeviceSettingActivity activity = this.owner.activity;
        // Source type 1 drives the same buttons from keys 2004 (HDR), 2006 (motion detection) and
        // 2007 (recording with audio).
        activity.hdrButton.setSelected(this.hdrOn);
        activity.motionDetectionButton.setSelected(this.mtdOn);
        activity.audioButton.setSelected(this.recOn);
        activity.versionText.setText(this.text);
        TaskDispatcher deviceInfo = this.info;
        // totalSpace and freeSpace are cast to String, so the dispatcher must hold text in these
        // fields, not numbers.
        activity.storageText.setText((String) deviceInfo.totalSpace);
        activity.sizeText.setText((String) deviceInfo.freeSpace);
        activity.gsensorText.setText(((OptionItem) OptionLists.gsensorLevels.get(this.gsensorIndex)).label);
        activity.recordCycleText.setText(((OptionItem) OptionLists.recordCycles.get(this.clipIndex)).label);
    }
}
