/*
 * SQLite helper whose onCreate builds three tables the first time the database is created. One
 * table holds a device name, SSID and password. The other two have the same columns for a card
 * file name, time, size, local name and file type. onUpgrade is empty, so raising the version
 * number leaves existing tables and rows unchanged.
 */
package app.http;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DeviceDatabase extends SQLiteOpenHelper {

    public static DeviceDatabase instance = null;

    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("create table deviceinfo(_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,ssid TEXT,pwd TEXT)");
        db.execSQL("create table downloadfileinfo(_id INTEGER PRIMARY KEY AUTOINCREMENT,sdcardname TEXT,sdcardtime TEXT,size TEXT,localname TEXT,filetype TEXT)");
        db.execSQL("create table onekeyfileinfo(_id INTEGER PRIMARY KEY AUTOINCREMENT,sdcardname TEXT,sdcardtime TEXT,size TEXT,localname TEXT,filetype TEXT)");
    }

    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
    }

    public DeviceDatabase(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int currentVersion) {
        super(context, name, cursorFactory, currentVersion);
    }
}
