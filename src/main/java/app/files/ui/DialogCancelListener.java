package app.files.ui;

import player.DialogHelper;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
	public final VideoPlayer player;

	public DialogCancelListener(VideoPlayer player) {
		this.player = player;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Cancelling releases every player before closing this one, like DialogButtonListener's
		// non-zero mode.
		dialog.dismiss();
		DialogHelper.releaseAllPlayers();
		player.closePlayer();
	}
}
