package com.garretro.marubox.activity;

import android.widget.TextView;

import app.camera.net.TaskDispatcher;
import app.http.OptionLists;
import app.media.OptionItem;

/**
 * Applies the state read over DeviceCommandClient (source type 4) on the UI thread.
 */
public final class CameraStateUpdater implements Runnable {
    public final DeviceSettingTask owner;
    public final boolean hdrOn;
    public final boolean mtdOn;
    public final boolean recOn;
    public final String text;
    public final TaskDispatcher info;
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
        DeviceSettingActivity deviceSettingActivity2 = this.owner.activity;
        // micButton shows HDR, ratioButtonOne shows motion detection and ratioButtonTwo shows
        // recording with audio. Source type 1 drives the same buttons from keys 2004, 2006 and 2007.
        deviceSettingActivity2.micButton.setSelected(this.hdrOn);
        deviceSettingActivity2.ratioButtonOne.setSelected(this.mtdOn);
        deviceSettingActivity2.ratioButtonTwo.setSelected(this.recOn);
        deviceSettingActivity2.versionText.setText(this.text);
        TextView textView = deviceSettingActivity2.storageText;
        TaskDispatcher deviceInfo = this.info;
        // info is dereferenced without a check, so it must be non-null.
        textView.setText((String) deviceInfo.totalSpace);
        deviceSettingActivity2.sizeText.setText((String) deviceInfo.freeSpace);
        // Both indices are 0 when the device did not answer, so the first option is shown.
        deviceSettingActivity2.gsensorText.setText(((OptionItem) OptionLists.modes.get(this.gsensorIndex)).label);
        TextView textView2 = deviceSettingActivity2.recordCycleText;
        textView2.setText(((OptionItem) OptionLists.qualities.get(this.clipIndex)).label);
    }
}
