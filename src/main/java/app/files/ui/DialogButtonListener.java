/*
 * Handles a button click on a dialog tied to a JzvdStd player, with the behaviour fixed by the
 * mode given at construction: mode 0 marks the Wi-Fi tip as shown and goes on playing, while any
 * other mode stops all videos.
 */
package app.files.ui;

import android.content.DialogInterface;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
	public final int mode;
	public final JzvdStd owner;

	public DialogButtonListener(JzvdStd owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (mode) {
			case 0: {
				Jzvd player = this.owner;
				dialog.dismiss();
				Jzvd.WIFI_TIP_DIALOG_SHOWED = true;
				// A paused player resumes through its own start button's click handling; in any
				// other state playback is started afresh with startVideo.
				if (player.state == Jzvd.STATE_PAUSE)
					player.startButton
							.performClick(); // 再次点击该控件
				else
					player.startVideo();
				break;
			}

			default: {
				Jzvd player = this.owner;
				dialog.dismiss();
				Jzvd.releaseAllVideos();
				player.clearFloatScreen();
				break;
			}
		}
	}
}
