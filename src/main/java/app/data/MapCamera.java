/*
 * Wraps the process-wide database helper. The constructor creates it once under a class lock, then
 * takes the writable database that recordDownload inserts into.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.http.DeviceDatabase;

/**
 * Opens the app's DeviceDatabase (one helper for the process) and records finished downloads in
 * the downloadfileinfo table. database is what the delete paths use.
 */
public final class MapCamera {
    public final SQLiteDatabase database;

    public MapCamera(Context context, int version) {
        // Locking on the helper class keeps two callers from creating two helpers at once. version
        // only matters to the call that creates the helper, and the application context keeps the
        // helper from holding an activity.
        synchronized (DeviceDatabase.class) {
            if (DeviceDatabase.instance == null) {
                DeviceDatabase.instance = new DeviceDatabase(context.getApplicationContext(), "marubox.db", null, version);
            }
        }
        // getWritableDatabase may create or upgrade the database file, so the constructor can take
        // time.
        this.database = DeviceDatabase.instance.getWritableDatabase();
    }

    /**
     * Records a downloaded video: its name, time and size on the camera and its local file name.
     * filetype "2" marks a video, as "1" marks a photo.
     */
    public final void recordDownload(String name, String time, String size, String localName) {
        // The keys must match the column names of the downloadfileinfo table.
        ContentValues values = new ContentValues();
        values.put("sdcardname", name);
        values.put("sdcardtime", time);
        values.put("size", size);
        values.put("localname", localName);
        values.put("filetype", "2");
        database.insert("downloadfileinfo", null, values);
    }
}
