/*
 * One byte range of a task's file, saved as a segment row and as one part file.
 */
package app.download.db.entity;

/**
 * One part of a task's file: the bytes start to end (inclusive; end is -1 while the size is
 * unknown), written to a part file in the task's dir named by the segment id.
 */
public class DownloadSegment {
    public int id;
    public int taskId;
    public long start;
    public long end;
}
