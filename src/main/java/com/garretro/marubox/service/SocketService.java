/*
 * When the service is created, it starts two background threads. One runs NotificationSocketTask
 * and the other runs DeviceSettingTask with the argument 9, and both get this service. Binding is
 * not supported, and the static flags are public for other code to read and set.
 */
package com.garretro.marubox.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garretro.marubox.activity.DeviceSettingTask;

import callback.NotificationSocketTask;

/**
 * services to handle socket connections etc.,
 *
 */
public class SocketService extends Service {
    public static boolean connected = false;
    public static boolean heartbeatPaused = false;
    public static boolean statePaused = false;


    public SocketService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();


        // The threads start in onCreate, so they run once per service instance, not once per start
        // command.
        Thread serverThread = new Thread(new NotificationSocketTask(this));
        serverThread.start();

        Thread thread = new Thread(new DeviceSettingTask(this, 9));
        thread.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }




}
