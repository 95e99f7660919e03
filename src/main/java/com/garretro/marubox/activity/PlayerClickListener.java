package com.garretro.marubox.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.garretro.marubox.R;
import com.garretro.marubox.DisplayManager.LuDisplayManager;
import app.task.CommandThread;
import app.http.MediaUtils;

/**
 * One listener serves several buttons. The action given at construction picks the behaviour.
 */
public final class PlayerClickListener implements android.view.View.OnClickListener {

	public final int action;
	public final PlayerActivity activityin;

	public PlayerClickListener(final PlayerActivity playeractivity, final int n) {
		this.action = n;
		this.activityin = playeractivity;
	}

	@Override
	public final void onClick(final View view) {
		final PlayerActivity activityout = this.activityin;
		switch (this.action) {
			case 0: {
				final PlayerActivity instance = PlayerActivity.instance;
				// Pending handler messages are dropped before the stream is closed, so none of
				// them runs against the closed stream.
				activityout.resumed = false;
				activityout.uiHandler.removeMessages(1111110);
				activityout.uiHandler.removeMessages(1111111);
				activityout.closeStream();
				final LuDisplayManager manager = activityout.displayManager;
				if (null != manager) {
					manager.release();
				}
				if (MediaUtils.sourceType == 2) {
					new CommandThread(4).start();
				}
				activityout.finish();
				return;
			} case 1: {
				activityout.createProgressDialog();
				activityout.progressDialog.show();
				new Thread(new PlayerTaskThread(activityout, 6)).start();
				return;
			} default: {
				activityout.hidePanel();
				// Settings open only while not playing. The stream is closed before leaving, and
				// otherwise a toast is shown.
				if (!activityout.playing) {
					activityout.closeStream();
					final Intent intent = new Intent(activityout.activity, DeviceSettingActivity.class);
					intent.putExtras(new Bundle());
					activityout.startActivityForResult(intent, 2);
				} else {
					Toast.makeText(activityout, activityout.getResources().getString(R.string.stop_recording_first), Toast.LENGTH_SHORT).show();
				}
				return;
			}
		}
	}
}
