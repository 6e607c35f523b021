/*
 * Maps DownloadTask objects to and from the task table. values builds the columns for insert and
 * update, and query turns a cursor back into tasks for both get and list. paused is kept as 0 or
 * 1, and totalSize and createdTime as 64-bit integers.
 */
package app.download.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.download.db.entity.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the task table.
 */
public class TaskStore {
    public final SQLiteDatabase database;

    public TaskStore(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Stores a new task and returns its id.
     */
    public int insert(DownloadTask task) {
        // values leaves id out, so SQLite assigns it; the row id is cast to int, and Android gives
        // -1 when the row cannot be written.
        return (int) database.insert("task", null, values(task));
    }

    public void update(DownloadTask task) {
        // Rewrites every column but id from the object, so the caller must pass a fully loaded
        // task or the blanks are saved.
        database.update("task", values(task), "id = ?", new String[]{String.valueOf(task.id)});
    }

    public void delete(int id) {
        // Segment rows of the task are not touched here.
        database.delete("task", "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * The task with this id, null when there is none.
     */
    public DownloadTask get(int id) {
        List<DownloadTask> tasks = query("id = ?", new String[]{String.valueOf(id)}, null);
        // At most one row matches, since id is the primary key.
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    /**
     * Every task, by creation time.
     */
    public List<DownloadTask> list(boolean newestFirst) {
        // Tasks created in the same millisecond are ordered by id, so the order stays stable
        // between calls.
        return query(null, null, newestFirst ? "createdTime DESC, id DESC" : "createdTime, id");
    }

    private List<DownloadTask> query(String selection, String[] args, String orderBy) {
        List<DownloadTask> tasks = new ArrayList<>();
        Cursor cursor = database.query("task", null, selection, args, null, null, orderBy);
        while (cursor.moveToNext()) {
            DownloadTask task = new DownloadTask();
            task.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            task.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            task.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
            task.dir = cursor.getString(cursor.getColumnIndexOrThrow("dir"));
            task.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
            task.totalSize = cursor.getLong(cursor.getColumnIndexOrThrow("totalSize"));
            // Any nonzero value reads as true; values writes only 1 or 0.
            task.paused = cursor.getInt(cursor.getColumnIndexOrThrow("paused")) != 0;
            task.threads = cursor.getInt(cursor.getColumnIndexOrThrow("threads"));
            task.createdTime = cursor.getLong(cursor.getColumnIndexOrThrow("createdTime"));
            tasks.add(task);
        }
        cursor.close();
        return tasks;
    }

    private static ContentValues values(DownloadTask task) {
        // id is not put here, so update never changes a task's id and insert gets a fresh one.
        ContentValues values = new ContentValues();
        values.put("name", task.name);
        values.put("url", task.url);
        values.put("dir", task.dir);
        values.put("state", task.state);
        values.put("totalSize", task.totalSize);
        values.put("paused", task.paused ? 1 : 0);
        values.put("threads", task.threads);
        values.put("createdTime", task.createdTime);
        return values;
    }
}
