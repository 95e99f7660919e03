/*
 * Links the progress button to the firmware screen. When the button first reaches 100, it posts
 * message 10 and then message 11 to the same handler, so the button is switched before the Wi-Fi
 * prompt is handled.
 */
package com.garretro.marubox.activity;

import com.garretro.marubox.view.ProgressButton;

import app.handler.MessageHandler;

/**
 * The firmware package has been downloaded (the button reached 100): message 10 turns the button
 * into "update", and message 11 asks the user to join the camera's Wi-Fi. Kind 1 is set after a
 * normal check, kind 0 after a download retried from the no-network state; both finish the same.
 */
public final class FirmwareUpdateFinishListener implements ProgressButton.OnStateListener
{
    public final MessageHandler handler;
    public final int kind;

    public FirmwareUpdateFinishListener(MessageHandler handler, int kind)
    {
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public final void onFinish()
    {
        handler.sendEmptyMessage(10);
        handler.sendEmptyMessage(11);
    }
}
