/*
 * Base activity for screens that listen for socket broadcasts and follow one back-press policy.
 * onCreate registers a SocketReceiver for the "com.jia.Socket.ReceiveStr" action and, on Android
 * 13 and later, a back callback; onDestroy undoes both. Back presses from either the legacy path
 * or the callback go to exit, which subclasses can override. onResume clears and onStop may set
 * the SocketService heartbeat pause flag, and onStop also finishes the screen once the app leaves
 * the foreground.
 */
package com.garretro.marubox.activity;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.widget.Toast;
import android.window.OnBackInvokedDispatcher;

import app.handler.SocketReceiver;
import app.http.MediaUtils;
import app.text.CompatHelper;

import com.garretro.marubox.R;
import com.garretro.marubox.service.SocketService;

public abstract class BaseActivity extends Activity
{
    /**
     * Codes 3 and 6 finish the activity, with a toast only while the app is in the foreground; any
     * other code is ignored.
     */
    public void handleErrorCode(int errorCode)
    {
        switch (errorCode)
        {
            case 3:
            case 6:
                if (MediaUtils.isAppInForeground(this))
                    Toast.makeText(
                            this,
                            getResources().getString(R.string.str_voip_closed),
                            Toast.LENGTH_SHORT
                    ).show();
                finish();
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; type 1 is passed with this activity.
     */
    public SocketReceiver socketReceiver;

    public void exit()
    {
        finish();
    }

    @Override
    public final void onBackPressed()
    {
        exit();
    }

    /**
     * Created only if still null when onCreate runs, so a callback already assigned is registered
     * instead of a type 0 one; cleared in onDestroy.
     */
    public BackInvokedCallback backCallback = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        MediaUtils.setTransparentStatusBar(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jia.Socket.ReceiveStr");
        socketReceiver = new SocketReceiver(1, this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // From Android O onward, registration goes through CompatHelper; older versions use
            // the plain registerReceiver call.
            CompatHelper.registerReceiver(this, socketReceiver, intentFilter);
        }
        else
        {
            registerReceiver(socketReceiver, intentFilter);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            if (this.backCallback == null)
                this.backCallback = new BackInvokedCallback(this, 0);
            OnBackInvokedDispatcher backDispatcher = getOnBackInvokedDispatcher();
            // The dispatcher exists only from API 33, hence the version check around this block.
            OnBackInvokedHelper.registerBackCallbackPrimary(backDispatcher, this.backCallback);
        }
    }

    @Override
    public void onDestroy()
    {
        try
        {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // failures here are swallowed to let the rest of onDestroy run.
            unregisterReceiver(socketReceiver);
        }
        catch (Exception ignore)
        {
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && this.backCallback != null)
        {
            OnBackInvokedDispatcher backDispatcher = getOnBackInvokedDispatcher();
            backDispatcher.unregisterOnBackInvokedCallback(this.backCallback);
            this.backCallback = null;
        }

        super.onDestroy();
    }

    @Override
    public final void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        // Runs before super.onResume, so the heartbeat resumes whenever any screen of this kind
        // comes back.
        SocketService.heartbeatPaused = false;
        super.onResume();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Screens finish once the app is no longer in the foreground, so returning to the app does
        // not land on a stale screen.
        if (!MediaUtils.isAppInForeground(this))
        {
            finish();
        }
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The heartbeat is paused only when the screen is off, not on every stop.
        if (pm.isScreenOn() == false)
        {
            SocketService.heartbeatPaused = true;
        }
    }
}
