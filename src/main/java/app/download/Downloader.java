/*
 * Runs each task as a Job on its own thread. On the first run, split asks the server for the
 * length and stores the segments. Then one thread per segment fetches into a part file, and the
 * parts are joined in start order and removed. The state moves 1, 2, 4, 5, or goes to 3 on failure
 * or pause; each change is saved and pushed through controller.refresh. A halt sets a flag that
 * stops reads and state saves, and closes the run's connections so blocked reads end.
 */
package app.download;

import android.os.SystemClock;

import app.download.db.SegmentStore;
import app.download.db.TaskStore;
import app.download.db.entity.DownloadSegment;
import app.download.db.entity.DownloadTask;

import app.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches a task's file over HTTP in parts with Range requests, each part into its own file in the
 * task's dir, and joins the parts into the task's file when all are done. A server that sends no
 * length or refuses ranges gets one part.
 */
public class Downloader {
    public final DownloadController controller;
    /** The latest run of each task id, kept once halted so that the next run waits for it */
    private final Map<Integer, Job> jobs = new HashMap<>();

    public Downloader(DownloadController controller) {
        this.controller = controller;
    }

    /**
     * Stores a new task in state 0 and returns its id; with multiPart false it is fetched in one
     * part.
     */
    public int addTask(String name, String url, int threads, String dir, boolean paused, boolean multiPart) {
        DownloadTask task = new DownloadTask();
        task.name = name;
        task.url = url;
        task.dir = dir;
        // A task that is not multi-part is always stored with one thread, so split makes a single
        // segment for it.
        task.threads = multiPart ? threads : 1;
        task.paused = paused;
        // Stays -1 until the first run's split learns the length from the server.
        task.totalSize = -1;
        task.createdTime = System.currentTimeMillis();
        // State is never set here, so the int default 0 is saved; the row id becomes the task id.
        task.id = controller.settings.taskStore.insert(task);
        controller.refresh();
        return task.id;
    }

    /**
     * Starts or resumes a task in the background; parts already fetched are kept.
     */
    public void start(int id) {
        final DownloadTask task = controller.settings.taskStore.get(id);
        final Job job = new Job();
        final Job previous;
        synchronized (jobs) {
            // Replaces the entry for this id and keeps the run it replaced, which may still be
            // closing its parts after a pause.
            previous = jobs.put(id, job);
        }
        // Saved on the caller's thread before the new thread starts, so the screen shows state 1
        // at once.
        job.update(task, 1);
        job.thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A paused run may still be closing its parts
                if (previous != null) {
                    // Waiting here rather than in start keeps the caller from blocking while two
                    // runs of one task never write the same part files together.
                    previous.await();
                }
                job.download(task);
            }
        });
        job.thread.start();
    }

    /**
     * Ends the running parts and leaves the task in state 3.
     */
    public void pause(int id) {
        // Halting first makes the run's own update calls refuse to save. The state 3 written below
        // is then the last one stored, even if the run's thread is still ending.
        halt(id);
        DownloadTask task = controller.settings.taskStore.get(id);
        task.state = 3;
        task.paused = true;
        controller.settings.taskStore.update(task);
        controller.refresh();
    }

    /**
     * Ends the running parts and waits for them, leaving the task's records as they are.
     */
    public void stop(int id) {
        // Returns only after the run's thread has ended. That thread joins its part threads first,
        // unless it is interrupted.
        Job job = halt(id);
        if (job != null) {
            job.await();
        }
    }

    /**
     * The halted Job stays in jobs, so a later start of the same id finds it and waits for it.
     */
    private Job halt(int id) {
        Job job;
        synchronized (jobs) {
            job = jobs.get(id);
        }
        if (job != null) {
            job.halt();
        }
        return job;
    }

    /**
     * One run of a task, until it finishes, fails or is halted.
     */
    private class Job {
        final TaskStore taskStore = controller.settings.taskStore;
        final SegmentStore segmentStore = controller.settings.segmentStore;
        /**
         * Every connection this run opened; none is ever removed. halt or a failed part closes
         * them all.
         */
        final List<HttpURLConnection> connections = new ArrayList<>();
        Thread thread;
        /**
         * Volatile, because the part threads read these flags in their loops while other threads
         * set them.
         */
        volatile boolean halted;
        volatile boolean failed;

        void download(DownloadTask task) {
            try {
                // The folder may not exist yet; part files and the joined file both go in it.
                new File(task.dir).mkdirs();
                List<DownloadSegment> segments = segmentStore.list(task.id);
                // An empty list means a first run. A resumed run reuses the stored segments, and
                // fetch continues each part file from its length.
                if (segments.isEmpty()) {
                    segments = split(task);
                }
                // False when a halt came during split; nothing more is saved and the run ends.
                if (!update(task, 2)) {
                    return;
                }
                List<Thread> parts = new ArrayList<>();
                for (final DownloadSegment segment : segments) {
                    Thread part = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            fetch(task, segment);
                        }
                    });
                    parts.add(part);
                    part.start();
                }
                for (Thread part : parts) {
                    // Every part ends, by finishing, failing or being halted, before the run
                    // decides the outcome.
                    part.join();
                }
                // update(task, 4) is where a halt after the joins is noticed. In that case
                // update(task, 3) saves nothing either, and pause's own state stays.
                if (failed || !update(task, 4)) {
                    update(task, 3);
                    return;
                }
                OutputStream out = new FileOutputStream(new File(task.dir, task.name));
                try {
                    for (DownloadSegment segment : segments) {
                        // Segments come back ordered by start byte, so the parts are written in
                        // file order.
                        copy(new FileInputStream(new File(task.dir, String.valueOf(segment.id))), out);
                    }
                } finally {
                    out.close();
                }
                // Part files and segment rows are removed only after the joined file is closed, so
                // a failed join can be retried from the parts.
                for (DownloadSegment segment : segments) {
                    Utils.deleteFile(task.dir, String.valueOf(segment.id));
                    segmentStore.delete(segment.id);
                }
                // Read back from the joined file, so a task whose length the server never gave
                // ends with its real size.
                task.totalSize = Utils.getFileLength(task.dir, task.name);
                update(task, 5);
            } catch (IOException | InterruptedException e) {
                update(task, 3);
            }
        }

        /**
         * Asks the server for the first byte to learn the length and whether it serves ranges,
         * then stores the task's segments.
         */
        List<DownloadSegment> split(DownloadTask task) throws IOException {
            HttpURLConnection connection = open(task.url);
            // One byte is asked for, so the answer shows whether ranges are served without sending
            // the file.
            connection.setRequestProperty("Range", "bytes=0-0");
            int code = connection.getResponseCode();
            // An error code ends the run through the catch in download, leaving the task in state
            // 3.
            if (code >= 400) {
                throw new IOException("HTTP " + code);
            }
            // 206 means the range was honoured; 200 means the server sends the whole file and each
            // run starts over.
            boolean ranges = code == HttpURLConnection.HTTP_PARTIAL;
            if (ranges) {
                // "bytes 0-0/12345"
                String range = connection.getHeaderField("Content-Range");
                // The total is the number after the last slash of Content-Range.
                task.totalSize = Long.parseLong(range.substring(range.lastIndexOf('/') + 1));
            } else {
                // Without ranges the length is the Content-Length header, -1 when the server sends
                // none.
                task.totalSize = connection.getContentLengthLong();
            }
            connection.disconnect();

            // For example totalSize 10 with 3 threads gives size 3 and segments 0-2, 3-5 and 6-9,
            // the last taking the remainder. totalSize 2 with 3 threads, or an unknown size, gives
            // one segment.
            int count = ranges && task.totalSize >= task.threads ? task.threads : 1;
            long size = task.totalSize / count;
            List<DownloadSegment> segments = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                DownloadSegment segment = new DownloadSegment();
                segment.taskId = task.id;
                segment.start = i * size;
                // End is -1 when the size is unknown or zero, which makes fetch ask for an
                // open-ended range.
                segment.end = task.totalSize <= 0 ? -1 : i == count - 1 ? task.totalSize - 1 : (i + 1) * size - 1;
                // The row id names the part file, so it must be known before any fetch.
                segment.id = segmentStore.insert(segment);
                segments.add(segment);
            }
            return segments;
        }

        /**
         * Fetches the rest of one segment into its part file.
         */
        void fetch(DownloadTask task, DownloadSegment segment) {
            File file = new File(task.dir, String.valueOf(segment.id));
            // Bytes written by an earlier run; fetching resumes after them.
            long have = file.length();
            // A part is full at end - start + 1 bytes. For start 3 and end 5, a file of 3 bytes is
            // over 2 and is skipped.
            if (segment.end >= 0 && have > segment.end - segment.start) {
                return;
            }
            try {
                HttpURLConnection connection = open(task.url);
                connection.setRequestProperty("Range",
                        "bytes=" + (segment.start + have) + "-" + (segment.end >= 0 ? segment.end : ""));
                InputStream in = connection.getInputStream();
                // A server that ignores the range sends the whole file again
                OutputStream out = new FileOutputStream(file, connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL);
                long shown = SystemClock.uptimeMillis();
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    // The halted flag is checked before each buffer, so a halted part stops within
                    // one read without counting as a failure.
                    while (!halted && (read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        // Throttles refresh to about one call per 300 ms for each part, since
                        // every refresh reads the whole database.
                        if (SystemClock.uptimeMillis() - shown > 300) {
                            shown = SystemClock.uptimeMillis();
                            controller.refresh();
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                // For start 3 and end 5 the file must end at exactly 3 bytes; a shorter stream
                // counts as a failure.
                if (!halted && segment.end >= 0 && file.length() != segment.end - segment.start + 1) {
                    throw new IOException("Short part " + segment.id);
                }
            } catch (IOException e) {
                // Reads broken by halt closing the connections are ignored. A real failure marks
                // the run and closes the other parts so that they stop too.
                if (!halted) {
                    failed = true;
                    disconnect();
                }
            }
        }

        HttpURLConnection open(String url) throws IOException {
            // The same lock as halt: a connection either joins the list before halt copies it, or
            // is refused.
            synchronized (this) {
                if (halted || failed) {
                    throw new IOException("Halted");
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Milliseconds: 15 s to connect, 30 s with no data before a read fails.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                // Each part on its own socket: closing a halted part's connection must not close
                // one that a later run reuses
                connection.setRequestProperty("Connection", "close");
                connections.add(connection);
                return connection;
            }
        }

        /**
         * Saves the task in a new state unless the run was halted; false when it was.
         */
        boolean update(DownloadTask task, int state) {
            synchronized (this) {
                // Once halted, no state is saved, so pause's state 3 is never overwritten by a run
                // that is ending.
                if (halted) {
                    return false;
                }
                task.state = state;
                // paused always mirrors state 3.
                task.paused = state == 3;
                taskStore.update(task);
            }
            // Outside the lock, so the database read in refresh does not hold up halt or open.
            controller.refresh();
            return true;
        }

        /**
         * Closes the connections from another thread: on some platforms a read in progress holds
         * its connection until data or the read timeout comes.
         */
        void disconnect() {
            final List<HttpURLConnection> open;
            synchronized (this) {
                // Copied under the lock; the closing runs on a new thread, so halt returns at once
                // even where disconnect blocks.
                open = new ArrayList<>(connections);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (HttpURLConnection connection : open) {
                        connection.disconnect();
                    }
                }
            }).start();
        }

        void halt() {
            synchronized (this) {
                // Set under the lock that open and update check, so after this line no connection
                // opens and no state is saved.
                halted = true;
            }
            disconnect();
        }

        void await() {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // The interrupt flag is set again so the caller can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Closes only the input; the caller owns and closes the output it writes every part into.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
    }
}
