/*
 * Click listener for PlayBackActivity. Mode 0 gives Back to the Jzvd player first and closes the
 * screen only when the player does not consume it. Any other mode asks for confirmation before a
 * decoder switch, using the static PlayBackActivity.instance instead of the stored activity
 * reference.
 */
package com.garretro.marubox.activity;

import android.app.AlertDialog;
import android.view.View;

import com.garretro.marubox.R;

import cn.jzvd.Jzvd;

public final class PlayBackClickListener implements View.OnClickListener {
    public final int mode;
    public final PlayBackActivity playBackActivityRef;

    public PlayBackClickListener(PlayBackActivity activity, int mode) {
        this.mode = mode;
        this.playBackActivityRef = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                PlayBackActivity playBackActivity = this.playBackActivityRef;
                // The screen stays open while the player consumes Back (leaving full screen).
                if (! Jzvd.backPress())
                    playBackActivity.finish();

                return;
            default:
                (new AlertDialog.Builder(PlayBackActivity.instance))
                        .setMessage(PlayBackActivity.instance.getResources().getString(R.string.decoder_switch_confirm))
                        .setPositiveButton(PlayBackActivity.instance.getResources().getString(R.string.common_cancel), new DialogClickListener(12))
                        .setNegativeButton(PlayBackActivity.instance.getResources().getString(R.string.decoder_switch), new ActionClickListener(6, this)).show();
        }
    }
}
