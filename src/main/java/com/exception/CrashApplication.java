/*
 * Runs once per process before any activity. It records the instance and points MediaUtils' folder
 * paths at app-specific storage.
 */
package com.exception;

import android.app.Application;

import app.http.MediaUtils;

import java.io.File;

/**
 * Application class: keeps the instance that option lists read their strings from, and sets the
 * media folders under the app's own storage (each path ends with a slash).
 */
public class CrashApplication extends Application {

    /**
     * Set in onCreate, which runs before any activity starts, so other code can reach the
     * application statically.
     */
    public static CrashApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // getExternalFilesDir returns null when shared storage is unavailable, so the app's
        // internal files folder is used instead.
        File root = getExternalFilesDir(null);
        if (root == null) {
            root = getFilesDir();
        }
        // The trailing slash lets callers append file names to each folder path directly.
        String base = root.getAbsolutePath() + "/";
        MediaUtils.videoDir = base + "Images/";
        MediaUtils.localDir = base + "Videos/";
        MediaUtils.remoteDir = base + "lock/";
        MediaUtils.thumbDir = base + "Thumbnail/";
        MediaUtils.textDir = base + "GPSInfo/";
        MediaUtils.workDir = base + "Update/";
    }
}
