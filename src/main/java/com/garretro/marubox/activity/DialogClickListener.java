/*
 * Dialog click listener that stores a code, while onClick ignores both the dialog and the pressed
 * button.
 */
package com.garretro.marubox.activity;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener
{
    public final int code;

    public DialogClickListener(int code)
    {
        this.code = code;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // No type handles the click
    }
}
