/*
 * Holds the one shared download setup: the settings with their task and segment stores, and the
 * Downloader that reads and writes them. Downloader calls refresh after each change; refresh
 * reloads every task with its segments on the calling thread and posts the list to the main
 * thread. There the listener, if one is set, gets it under lock. The screen that follows the tasks
 * sets and clears listener under the same lock, so a post never reaches a listener mid-change.
 */
package app.download;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.download.config.DownloadSettings;
import app.download.db.entity.DownloadTask;
import app.download.stats.DownloadProgress;

import com.welrito.browserz.R;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Entry point of the downloads: the stores, the downloader and the screen that follows the tasks.
 * MainApp makes the one instance.
 */
public class DownloadController {
    public static DownloadController instance;

    /** Guards listener */
    public final Object lock = new Object();
    /** Told on the main thread when a task changes; set only while the downloads screen is resumed */
    public DownloadListener listener;
    public final DownloadSettings settings;
    public final Downloader downloader;
    /**
     * Bound to the main looper, so every listener call runs on the UI thread whatever thread
     * called refresh.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownloadController(Context context) {
        settings = new DownloadSettings(context);
        downloader = new Downloader(this);
    }

    /**
     * True when the app may write to external storage; otherwise asks for it, as the main screen
     * does at start.
     */
    public boolean checkPermission(Activity activity) {
        // When the permission is missing, the answer comes later to the activity; false means only
        // that the request was made.
        if (EasyPermissions.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        }
        EasyPermissions.requestPermissions(activity, activity.getString(R.string.request_permission_storage), 2,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return false;
    }

    /**
     * A DownloadProgress for each stored task, by creation time.
     */
    public List<DownloadProgress> loadTasks(boolean newestFirst) {
        List<DownloadProgress> tasks = new ArrayList<>();
        for (DownloadTask task : settings.taskStore.list(newestFirst)) {
            // Each task is paired with its own stored segments, one segment query per task.
            tasks.add(new DownloadProgress().loadFrom(task, settings.segmentStore.list(task.id)));
        }
        return tasks;
    }

    /**
     * Reads the tasks again and hands them, newest first, to the listener on the main thread, in
     * the order they were read.
     */
    public synchronized void refresh() {
        final List<DownloadProgress> tasks = loadTasks(true);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (listener != null) {
                        // Null while the screen is not resumed; the list is then dropped, and the
                        // next refresh after the screen returns brings it up to date.
                        listener.onTasksChanged(tasks);
                    }
                }
            }
        });
    }

    /**
     * Follows the tasks' progress and states.
     */
    public interface DownloadListener {
        void onTasksChanged(List<DownloadProgress> tasks);
    }
}
