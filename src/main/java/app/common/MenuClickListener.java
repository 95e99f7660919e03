/*
 * Opens a single-choice picker of video sizes on the player screen. The labels follow
 * OptionLists.videoSizes in list order, so position must index that same list. The chosen index
 * goes to an ActionClickListener of type 8, which reaches the player through a PlayerHolder.
 */
package app.common;

import android.app.AlertDialog;
import android.view.View;

import app.http.OptionLists;
import app.media.OptionItem;
import app.player.PlayerHolder;

import com.garretro.marubox.activity.ActionClickListener;
import com.garretro.marubox.activity.PlayerActivity;

/**
 * Click on the live view's resolution entry (kind 1): lists OptionLists.videoSizes with the
 * current one (position) checked; the choice goes to ActionClickListener type 8.
 */
public final class MenuClickListener implements View.OnClickListener {
    public final PlayerActivity activity;
    public final int position;
    public final int kind;

    public MenuClickListener(PlayerActivity activity, int position, int kind) {
        this.activity = activity;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 1: {
                activity.hidePanel();
                // The label array is rebuilt on every click, so it always follows the list's
                // current contents.
                String[] labels = new String[OptionLists.videoSizes.size()];
                for (int i = 0; i < labels.length; i++) {
                    labels[i] = ((OptionItem) OptionLists.videoSizes.get(i)).label;
                }
                // position is the entry shown checked; -1 would show none checked.
                new AlertDialog.Builder(activity)
                        .setSingleChoiceItems(labels, position,
                                new ActionClickListener(8, new PlayerHolder(activity)))
                        .show();
                break;
            }
            // Other kinds do nothing.
            default:
                break;
        }
    }
}
