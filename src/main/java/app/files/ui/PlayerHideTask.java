package app.files.ui;

import android.view.View;
import android.widget.PopupWindow;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

public final class PlayerHideTask implements Runnable {
	public final int mode;
	public final JzvdStd owner;

	public PlayerHideTask(JzvdStd owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Mode 0 asks the player to hide its controls, which it skips in the normal, error and
		// completed states; other modes hide the controls unconditionally.
		switch (mode) {
			case 0: {
				JzvdStd player = this.owner;
				player.dissmissControlView();
				break;
			}

			default: {
				JzvdStd player = this.owner;
				player.topContainer.setVisibility(View.INVISIBLE);
				player.bottomContainer.setVisibility(View.INVISIBLE);
				player.startButton.setVisibility(View.INVISIBLE);
				PopupWindow popup = player.clarityPopWindow;
				if (popup != null) {
					popup.dismiss();
				}
				// The bottom progress bar stays visible after hiding, except on the tiny screen.
				if (player.screen != Jzvd.SCREEN_TINY) {
					player.bottomProgressBar.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	}
}
