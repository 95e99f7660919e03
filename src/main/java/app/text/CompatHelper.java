/*
 * Gathers one-line wrappers around Android platform calls so callers reach them through fixed
 * signatures. They cover creating and looking up a notification channel under one fixed id,
 * registering broadcast receivers for specific activity and receiver types, MenuItem shortcut,
 * description, tooltip and icon tint setters, and excluding a view tree from autofill. The class
 * holds no state and performs no SDK version check. The NotificationChannel, MenuItem and autofill
 * calls it wraps need API 26 or later, so callers must gate them.
 */
package app.text;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.MenuItem;
import android.view.View;

import app.handler.SocketReceiver;

import com.garretro.marubox.activity.BaseActivity;
import com.garretro.marubox.activity.DeviceSettingActivity;
import com.garretro.marubox.activity.DownLoadFileActivity;
import com.garretro.marubox.activity.DownLoadReceiver;
import com.garretro.marubox.activity.PlayerActivity;
import com.garretro.marubox.activity.PlayerEventReceiver;

public abstract class CompatHelper {
    public static NotificationChannel createNotificationChannel(String name) {
        // The channel id must match the one in getNotificationChannel.
        return new NotificationChannel("com.google.android.gms.availability", name, NotificationManager.IMPORTANCE_HIGH);
    }

    /**
     * Returns the platform's result, which is null until a channel with that id has been created
     * on this manager.
     */
    public static NotificationChannel getNotificationChannel(NotificationManager manager) {
        return manager.getNotificationChannel("com.google.android.gms.availability");
    }

    public static void registerReceiver(BaseActivity activity, SocketReceiver receiver, IntentFilter filter) {
        // RECEIVER_EXPORTED lets broadcasts from other apps reach the receiver. Every
        // registerReceiver overload here passes the same flag.
        activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    /**
     * Same call as the overload above; the overloads differ only in their declared activity and
     * receiver types, so each call site binds to its own signature.
     */
    public static void registerReceiver(DeviceSettingActivity activity, BroadcastReceiver receiver, IntentFilter filter) {
        activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    public static void registerReceiver(DownLoadFileActivity activity, BroadcastReceiver receiver, IntentFilter filter) {
        activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    public static void registerReceiver(DownLoadFileActivity activity, DownLoadReceiver receiver, IntentFilter filter) {
        activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    public static void registerReceiver(PlayerActivity activity, BroadcastReceiver receiver, IntentFilter filter) {
        activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    public static void registerReceiver(PlayerActivity activity, PlayerEventReceiver receiver, IntentFilter filter) {
        activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    /**
     * modifiers is a KeyEvent meta-state mask that goes with the shortcut character.
     */
    public static void setAlphabeticShortcut(MenuItem item, char shortcut, int modifiers) {
        item.setAlphabeticShortcut(shortcut, modifiers);
    }

    public static void setContentDescription(MenuItem item, CharSequence description) {
        item.setContentDescription(description);
    }

    public static void setIconTintList(MenuItem item, ColorStateList tint) {
        item.setIconTintList(tint);
    }

    public static void setIconTintMode(MenuItem item, PorterDuff.Mode mode) {
        item.setIconTintMode(mode);
    }

    public static void setImportantForAutofill(View view) {
        // Excludes this view and its children from autofill.
        view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
    }

    public static void setNumericShortcut(MenuItem item, char shortcut, int modifiers) {
        item.setNumericShortcut(shortcut, modifiers);
    }

    public static void setTooltipText(MenuItem item, CharSequence text) {
        item.setTooltipText(text);
    }
}
