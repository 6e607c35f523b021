/*
 * Maps DownloadSegment objects to and from the segment table over the shared database.
 * Downloader's split inserts segments, its fetch and join read them, and the join deletes each
 * segment once its part file is merged.
 */
package app.download.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.download.db.entity.DownloadSegment;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the segment table.
 */
public class SegmentStore {
    public final SQLiteDatabase database;

    public SegmentStore(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Stores a new segment and returns its id.
     */
    public int insert(DownloadSegment segment) {
        ContentValues values = new ContentValues();
        values.put("taskId", segment.taskId);
        values.put("startByte", segment.start);
        values.put("endByte", segment.end);
        // SQLite's row id cast to int; it also names the segment's part file, so AUTOINCREMENT
        // keeps it from ever repeating. Android's insert gives -1 when the row cannot be written.
        return (int) database.insert("segment", null, values);
    }

    public void delete(int id) {
        // Removes only the row; the part file is deleted separately by the caller.
        database.delete("segment", "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * A task's segments in file order.
     */
    public List<DownloadSegment> list(int taskId) {
        List<DownloadSegment> segments = new ArrayList<>();
        Cursor cursor = database.query("segment", null, "taskId = ?", new String[]{String.valueOf(taskId)},
                null, null, "startByte");
        while (cursor.moveToNext()) {
            DownloadSegment segment = new DownloadSegment();
            segment.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            segment.taskId = cursor.getInt(cursor.getColumnIndexOrThrow("taskId"));
            segment.start = cursor.getLong(cursor.getColumnIndexOrThrow("startByte"));
            segment.end = cursor.getLong(cursor.getColumnIndexOrThrow("endByte"));
            segments.add(segment);
        }
        // The cursor is closed only after the loop; an exception while reading leaves it open.
        cursor.close();
        return segments;
    }
}
