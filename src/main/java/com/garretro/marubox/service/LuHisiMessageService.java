/*
 * Runs one CameraEventThread for the life of an Android service and hands this service to it at
 * construction. The first start command starts the thread, and later start commands leave it
 * running. The static isStopped flag is false while the service is started and true otherwise.
 * onDestroy cancels the timer, closes the server socket if it is open, and interrupts the thread.
 */
package com.garretro.marubox.service;

import task.CameraEventThread;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Timer;

import callback.MessageServiceBinder;

public class LuHisiMessageService extends Service {
    public static volatile boolean  isStopped;
    public ServerSocket serverSocket = null;
    public Socket clientSocket;
    public final MessageServiceBinder binder;
    public Timer timer;
    public final CameraEventThread socketThread = new CameraEventThread(this);

    static {
        // Starts true, so the service reads as stopped until onStartCommand runs.
        isStopped = true;
    }

    public LuHisiMessageService() {
        timer = new Timer();
        binder = new MessageServiceBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        isStopped = true;
        try {
            if (timer != null) {
                // purge drops cancelled tasks from the queue, then cancel ends the timer's thread.
                timer.purge();
                timer.cancel();
                timer = null;
            }
            if (serverSocket != null && !serverSocket.isClosed()) {
                serverSocket.close();
            }
            if (socketThread.isAlive()) {
                socketThread.interrupt();
            }
        } catch (Exception ex) {
            // A failure is only printed, so super.onDestroy is still reached, but a throw from
            // close skips the interrupt step.
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isStopped = false;
        // Checking isAlive keeps repeated start commands from starting the running thread again.
        if (!socketThread.isAlive()) {
            socketThread.start();
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }
}
