/*
 * Shares one writable database between the task and segment stores. It also holds the folder and
 * part count that new tasks are given, which any code may change at run time.
 */
package app.download.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.download.db.DownloadDatabase;
import app.download.db.SegmentStore;
import app.download.db.TaskStore;
import app.storage.StorageDirs;

/**
 * The folder and part count of new tasks, and the stores of the downloads database.
 */
public class DownloadSettings {
    public static String downloadDir = StorageDirs.downloadsDir;
    public static int threadCount = 3;

    public final TaskStore taskStore;
    public final SegmentStore segmentStore;

    public DownloadSettings(Context context) {
        // Opens or creates the database on the calling thread; both stores keep this same handle.
        SQLiteDatabase database = new DownloadDatabase(context).getWritableDatabase();
        taskStore = new TaskStore(database);
        segmentStore = new SegmentStore(database);
    }
}
