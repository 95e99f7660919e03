/*
 * Cancelling the dialog dismisses it, releases all videos and clears the player's floating screen,
 * the same as a non-zero mode click.
 */
package app.files.ui;

import android.content.DialogInterface;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
	public final JzvdStd player;

	public DialogCancelListener(JzvdStd player) {
		this.player = player;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		Jzvd.releaseAllVideos();
		player.clearFloatScreen();
	}
}
