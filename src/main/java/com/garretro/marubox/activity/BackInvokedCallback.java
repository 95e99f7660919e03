/*
 * On Android 13 and later, this class receives system back events and runs the exit behaviour
 * picked by type for the activity it holds. In most branches the back press finishes or exits the
 * activity; in edit mode or while the video player handles it, the back press stays inside the
 * screen.
 */
package com.garretro.marubox.activity;

import android.app.Activity;
import android.window.OnBackInvokedCallback;

import cn.jzvd.Jzvd;

public final class BackInvokedCallback implements OnBackInvokedCallback
{
    public final int type;
    public final Activity activity;

    public BackInvokedCallback(Activity activity, int type)
    {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onBackInvoked()
    {
        switch (type)
        {
            // Delegates to exit, which is also what the legacy onBackPressed path calls, so both
            // routes behave the same.
            case 0:
                ((BaseActivity) activity).exit();
                break;
            case 1:
                ((DeviceFWUpdate) activity).showExitDialog();
                break;
            case 2:
                ((DownLoadFileActivity) activity).exitActivity();
                break;
            case 3:
                LocalFileActivity localFileActivity = (LocalFileActivity) activity;
                if (localFileActivity.editMode)
                {
                    // In edit mode, back sends message 4 to the activity's handler instead of
                    // closing the screen.
                    localFileActivity.handler.sendEmptyMessage(4);
                }
                else
                {
                    localFileActivity.finish();
                }
                break;
            case 4:
                PlayBackActivity playBackActivity = (PlayBackActivity) activity;
                // The activity finishes only when the video player did not consume the back press.
                if (!Jzvd.backPress())
                {
                    playBackActivity.finish();
                }
                break;
            case 5:
                // The player teardown is static and takes the activity as an argument.
                PlayerActivity.destroyPlayer((PlayerActivity) activity);
                break;
            default:
                break;
        }
    }
}
