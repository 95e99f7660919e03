/*
 * Static helpers that register a BackInvokedCallback with an OnBackInvokedDispatcher. All six
 * methods make the same call at PRIORITY_DEFAULT, so which one a caller uses does not change the
 * result. On the platform, the callback registered most recently at a given priority is invoked
 * first, so the order of registration decides which screen handles back. The dispatcher exists
 * only from API 33, so callers must check the version first.
 */
package com.garretro.marubox.activity;

import android.window.OnBackInvokedDispatcher;

public abstract class OnBackInvokedHelper
{
    public static void registerBackCallbackPrimary(OnBackInvokedDispatcher dispatcher, BackInvokedCallback callback)
    {
        dispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }

    public static void registerBackCallbackSecondary(OnBackInvokedDispatcher dispatcher, BackInvokedCallback callback)
    {
        dispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }

    public static void registerBackCallbackTertiary(OnBackInvokedDispatcher dispatcher, BackInvokedCallback callback)
    {
        dispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }

    public static void registerBackCallbackQuaternary(OnBackInvokedDispatcher dispatcher, BackInvokedCallback callback)
    {
        dispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }

    public static void registerBackCallbackQuinary(OnBackInvokedDispatcher dispatcher, BackInvokedCallback callback)
    {
        dispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }

    public static void registerBackCallbackSenary(OnBackInvokedDispatcher dispatcher, BackInvokedCallback callback)
    {
        dispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }
}
