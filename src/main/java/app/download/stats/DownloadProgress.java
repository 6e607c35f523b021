/*
 * Builds a display snapshot of one download task. loadFrom copies the task's fields and works out
 * the bytes done and a percentage. For state 4 these come straight from the total size; otherwise
 * they come from the files of its segments. It returns itself so the call can be chained.
 */
package app.download.stats;

import app.download.db.entity.DownloadSegment;
import app.download.db.entity.DownloadTask;
import app.util.Utils;

import java.util.List;

public class DownloadProgress {
    public int id;
    /** 任务标题 */
    public String         title;
    /** 任务总大小 */
    public long           totalSize;
    /** 任务进度 */
    public double         progress;
    /** 已下载字节数 */
    public long     downloadedBytes;
    /** 文件路径 */
    public String         filePath;
    /** 任务状态 */
    public int            state;
    /** 任务暂停 */
    public boolean        paused;
    /** 任务创建时间 */
    public long     createdTime;


    /**
     * 加载下载任务进度
     *
     * @param s 指定下载任务
     * @param segments 下载分段
     * @return <code>DownloadProgress</code>
     */
    public DownloadProgress loadFrom(final DownloadTask s, final List<DownloadSegment> segments) {
        this.id             = s.id;
        this.title          = s.name;
        this.state          = s.state;
        this.totalSize      = s.totalSize;
        this.paused         = s.paused;
        this.createdTime    = s.createdTime;
        this.filePath       = s.dir +'/'+ s.name;

        // For any state but 4, the bytes done are the lengths of the segment files, each named by
        // its segment id in the task directory. The sum is added onto the field's current value.
        if(s.state != 4)
        {
            for (DownloadSegment segment: segments)
            {
                this.downloadedBytes += Utils.getFileLength(s.dir, String.valueOf(segment.id));
            }
            // For example, 250 of 1000 bytes gives 25.0. A total of 0 or less gives 0 instead of a
            // division.
            progress = s.totalSize > 0 ? (float)this.downloadedBytes / s.totalSize * 100.0f : 0;

            // 如果下载完毕，则进度=100%
        } else {
            downloadedBytes = s.totalSize;
            progress = 100.0f;
        }

        return this;
    }
}
