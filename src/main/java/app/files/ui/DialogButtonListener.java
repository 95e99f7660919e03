package app.files.ui;

import player.DialogHelper;

import android.content.DialogInterface;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
	public final int mode;
	public final VideoPlayer owner;

	public DialogButtonListener(VideoPlayer owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Mode 0 sets the shared tip flag and resumes; other modes release every player, then
		// close this one.
		switch (mode) {
			case 0: {
				DialogHelper helper = this.owner;
				dialog.dismiss();
				DialogHelper.tipDialogShown = true;
				if (helper.state == 6)
					helper.startButton
							.performClick(); // 再次点击该控件
				else
					helper.startVideo();
				break;
			}

			default: {
				DialogHelper helper = this.owner;
				dialog.dismiss();
				DialogHelper.releaseAllPlayers();
				helper.closePlayer();
				break;
			}
		}
	}
}
