/*
 * Handles clicks on the player screen by an action code fixed at construction: 0 closes the stream
 * and display and finishes, 1 shows a progress dialog and runs a PlayerTaskThread on a new thread,
 * and any other code opens DeviceSettingActivity unless playing.
 */
package com.garretro.marubox.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.garretro.marubox.R;
import com.garretro.marubox.DisplayManager.LuDisplayManager;
import app.task.CommandThread;
import app.http.MediaUtils;

public final class PlayerClickListener implements android.view.View.OnClickListener {

	public final int action;
	public final PlayerActivity activity;

	public PlayerClickListener(final PlayerActivity activity, final int action) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		switch (this.action) {
			case 0: {
				// The flag is cleared and both pending handler message kinds are dropped before
				// the stream closes, so none of those queued messages is handled after this point.
				activity.resumed = false;
				activity.uiHandler.removeMessages(1111110);
				activity.uiHandler.removeMessages(1111111);
				activity.closeStream();
				final LuDisplayManager manager = activity.displayManager;
				if (null != manager) {
					manager.release();
				}
				// The extra CommandThread is started only when MediaUtils.sourceType is 2.
				if (MediaUtils.sourceType == 2) {
					new CommandThread(4).start();
				}
				activity.finish();
				return;
			} case 1: {
				activity.createProgressDialog();
				activity.progressDialog.show();
				new Thread(new PlayerTaskThread(activity, 6)).start();
				return;
			} default: {
				activity.hidePanel();
				// While playing, only the toast is shown; otherwise the stream is closed first and
				// the settings screen is started with request code 2.
				if (!activity.playing) {
					activity.closeStream();
					final Intent intent = new Intent(activity.activity, DeviceSettingActivity.class);
					intent.putExtras(new Bundle());
					activity.startActivityForResult(intent, 2);
				} else {
					Toast.makeText(activity, activity.getResources().getString(R.string.stop_recording_first), Toast.LENGTH_SHORT).show();
				}
				return;
			}
		}
	}
}
