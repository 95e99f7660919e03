package app.files.ui;

import android.view.View;
import android.widget.PopupWindow;

public final class PlayerHideTask implements Runnable {
	public final int mode;
	public final VideoPlayer owner;

	public PlayerHideTask(VideoPlayer owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Mode 0 skips hiding while seeking or locked; other modes hide the controls
		// unconditionally.
		switch (mode) {
			case 0: {
				VideoPlayer player = this.owner;
				if (!player.seeking && !player.locked)
					player.hideControls();
					break;
			}

			default: {
				VideoPlayer player = this.owner;
				player.topBar.setVisibility(View.INVISIBLE);
				player.bottomBar.setVisibility(View.INVISIBLE);
				player.startButton.setVisibility(View.INVISIBLE);
				PopupWindow popup = player.trackPopup;
				if (popup != null) {
					popup.dismiss();
				}
				// The bottom progress bar stays visible after hiding, except when screenMode is 2.
				if (player.screenMode != 2) {
					player.bottomProgress.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	}
}
