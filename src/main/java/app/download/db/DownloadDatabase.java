/*
 * Creates the task and segment tables at version 1. The segment columns startByte and endByte hold
 * DownloadSegment's start and end, and taskId links each segment to its task row.
 */
package app.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database of download tasks and their segments.
 */
public class DownloadDatabase extends SQLiteOpenHelper {

    public DownloadDatabase(Context context) {
        // The application context is passed, so the helper keeps no activity alive.
        super(context.getApplicationContext(), "downloads", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps segment ids, which name the part files, from being used twice.
        db.execSQL("CREATE TABLE task(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,url TEXT,dir TEXT,"
                + "state INTEGER,totalSize INTEGER,paused INTEGER,threads INTEGER,createdTime INTEGER)");
        db.execSQL("CREATE TABLE segment(id INTEGER PRIMARY KEY AUTOINCREMENT,taskId INTEGER,"
                + "startByte INTEGER,endByte INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
    }
}
