/*
 * Fields of one task row. Downloader sets state and paused together, and paused is true only in
 * state 3. totalSize and createdTime are longs, and threads is the segment count split aims for.
 */
package app.download.db.entity;

/**
 * One download task as stored in the downloads database. The states are 0 new, 1 waiting for the
 * server's answer, 2 downloading, 3 paused (or stopped by an error), 4 downloaded and being
 * joined, 5 finished.
 */
public class DownloadTask {
    public int id;
    /** File name in dir */
    public String name;
    public String url;
    /** Folder of the file and of its part files */
    public String dir;
    public int state;
    /** Bytes of the whole file, -1 while unknown */
    public long totalSize;
    public boolean paused;
    /** Number of parts fetched at once */
    public int threads;
    /** Milliseconds since the epoch */
    public long createdTime;
}
