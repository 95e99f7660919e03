/*
 * Click listener for the firmware update screen: type 0 opens the exit dialog, and any other type
 * creates a NoticeDialog of kind 0 for that screen.
 */
package com.garretro.marubox.activity;

import android.view.View;

import dialog.NoticeDialog;

public final class DeviceClickListener implements View.OnClickListener
{
    public final int type;
    public final DeviceFWUpdate owner;

    public DeviceClickListener(DeviceFWUpdate owner, int type)
    {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view)
    {
        switch (type)
        {
            case 0:
                owner.showExitDialog();
                break;
            default:
                new NoticeDialog(owner, 0);
        }
    }
}
