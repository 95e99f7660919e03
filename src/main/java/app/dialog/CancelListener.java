/*
 * Fills a dialog's cancel-listener slot with a no-op, keeping the list kind it was created for.
 */
package app.dialog;

import android.content.DialogInterface;

/**
 * Cancel listener of the file lists' progress dialogs (kind 1 event list, kind 2 normal list).
 * Cancelling needs no extra work, so it does nothing.
 */
public final class CancelListener implements DialogInterface.OnCancelListener {
    public final int kind;

    public CancelListener(int kind) {
        this.kind = kind;
    }

    /**
     * The dialog itself closes on cancel; nothing else happens.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
