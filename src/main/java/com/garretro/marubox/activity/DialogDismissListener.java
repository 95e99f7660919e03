/*
 * Serves as the dismiss callback of three progress dialogs. kind only records which dialog it
 * belongs to, since onDismiss reads nothing.
 */
package com.garretro.marubox.activity;

import android.content.DialogInterface;

/**
 * Dismiss listener of the progress dialogs (kind 0 resolution screen, 1 event list, 2 normal
 * list). Dismissing needs no extra work, so it does nothing.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final int kind;

    public DialogDismissListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
