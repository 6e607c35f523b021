/*
 * Drives the download flow end to end under Robolectric, against a local HTTP server that this
 * class runs on a free port. The server answers ranged requests from a seeded 90000-byte body, or
 * from the test PNG. It can stall each response at the body's midpoint on a latch, so a test can
 * catch a task part-way. Tests start tasks either from the web view's download listener or
 * directly through the shared Downloader. They then poll with waitUntil, which also runs the
 * main-looper work the download threads post, and finally check the task store, the written file,
 * the recorded requests and the DownloadsActivity rows.
 */
package com.welrito.browserz.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.widget.TextView;

import app.download.DownloadController;
import app.download.Downloader;
import app.download.config.DownloadSettings;
import app.download.db.entity.DownloadTask;

import com.gavin.com.library.StickyDecoration;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welrito.browserz.R;
import com.welrito.browserz.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadsActivityTest {
    /**
     * Filled in setUp from a Random seeded with 1, so every run serves and expects the same bytes;
     * its 90000 length drives every range number the tests check.
     */
    private final byte[] body = new byte[90000];
    private byte[] png;
    /**
     * Each entry is the request path and its Range header, which reads "null" when none was sent;
     * handler threads append while the test thread reads, hence the synchronized list.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Starts open (count 0) so responses flow straight through; a test that needs a stalled
     * download swaps in a latch of 1 before starting it, and the field is volatile because server
     * threads read it after the test thread replaces it.
     */
    private volatile CountDownLatch gate = new CountDownLatch(0);
    private HttpServer server;
    private String url;
    private String dir;
    private Application app;

    @Before
    public void setUp() throws IOException {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // Granted before any test runs so downloads can write; the first test denies it for one
        // step.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dir = new File(Environment.getExternalStorageDirectory(), "BrowserDownloads").getPath();
        // StorageDirs read the storage root before it was mounted here
        DownloadSettings.downloadDir = dir;
        new Random(1).nextBytes(body);
        png = TestSupport.png();
        // Port 0 lets the system pick a free port, which is read back into url; the cached pool
        // lets the parallel part requests be served at once, even while one of them is blocked on
        // the gate.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Releases any handler still waiting on the gate so its thread can finish before the
        // server stops.
        gate.countDown();
        server.stop(0);
    }

    /** Serves body (a PNG for .png) with ranges; /plain refuses ranges and sends no length, /missing is 404. */
    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        requests.add(path + " " + range);
        // The local name shadows the field, so half and the range bounds below refer to the PNG
        // when one is served.
        byte[] body = path.endsWith(".png") ? png : this.body;
        int from = 0;
        int to = body.length - 1;
        if (path.equals("/missing")) {
            exchange.sendResponseHeaders(404, -1);
            return;
        } else if (path.equals("/plain")) {
            // A response length of 0 makes HttpServer send a chunked body, so the client sees
            // neither a length nor range support and the whole body is sent from offset 0.
            exchange.sendResponseHeaders(200, 0);
        } else {
            // substring(6) drops the "bytes=" prefix: "30000-59999" gives from 30000 and to 59999,
            // answered as 206 with Content-Range "bytes 30000-59999/90000" and 30000 bytes.
            String[] bounds = range.substring(6).split("-");
            from = Integer.parseInt(bounds[0]);
            to = Integer.parseInt(bounds[1]);
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            exchange.sendResponseHeaders(206, to - from + 1);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            // Any response that spans the midpoint is split there. For 30000-59999 with half
            // 45000, bytes 30000 to 44999 are sent and flushed, the handler waits on gate, and
            // then 45000 to 59999 follow. With gate at 1, a three-part download therefore stops at
            // 30000 + 15000 + 30000 = 75000 bytes.
            int half = body.length / 2;
            if (from < half && to >= half) {
                out.write(body, from, half - from);
                out.flush();
                gate.await();
                from = half;
            }
            out.write(body, from, to - from + 1);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /**
     * Reads the live task from the controller's store, so each call sees whatever state the
     * download threads have set so far.
     */
    private static DownloadTask task(int id) {
        return DownloadController.instance.settings.taskStore.get(id);
    }

    /** Lets the main thread run what the download threads post, until the condition holds. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 1200 rounds of 25 ms, about 30 seconds; a timeout returns quietly, so callers
        // assert afterwards. The final idle runs what was posted after the last check.
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }

    private static void waitForState(int id, int state) throws InterruptedException {
        waitUntil(() -> task(id).state == state);
        // Fails with the actual state when the wait timed out.
        assertEquals(state, task(id).state);
    }

    private int download(String name, String path) {
        Downloader downloader = DownloadController.instance.downloader;
        // Calls the shared Downloader directly instead of going through the web view listener; the
        // returned id is the key into the task store.
        int id = downloader.addTask(name, url + path, 3, dir, false, true);
        downloader.start(id);
        return id;
    }

    private static View row(DownloadsActivity activity, int position) {
        // Idles first so the adapter has bound pending updates; findViewHolderForAdapterPosition
        // returns null for a row that is not laid out.
        ShadowLooper.idleMainLooper();
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void confirmedDownloadFetchesTheFileInPartsAndLinksToTheScreen() throws Exception {
        BrowserMainActivity host = TestSupport.mainScreen(null).setup().get();
        // The listener the main screen set on its current tab's web view; it is called below the
        // way the web view would call it.
        DownloadListener handler = shadowOf(host.currentTab().webView).getDownloadListener();

        // Without the storage permission no task is made
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        handler.onDownloadStart(url + "/a.bin", "", null, "application/octet-stream", body.length);
        // Confirming the dialog while the permission is denied must still add no task.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(DownloadController.instance.loadTasks(true).isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        handler.onDownloadStart(url + "/a.bin", "", null, "application/octet-stream", body.length);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog title is the file name taken from the URL.
        assertEquals("a.bin", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The only task in the list, read back because the dialog path yields no id.
        int id = DownloadController.instance.loadTasks(true).get(0).id;
        waitForState(id, 5);
        DownloadTask task = task(id);
        assertArrayEquals(body, Files.readAllBytes(new File(task.dir, task.name).toPath()));
        // The 90000-byte file was fetched as three 30000-byte ranges; the second and third are
        // checked here.
        assertTrue(requests.contains("/a.bin bytes=30000-59999"));
        assertTrue(requests.contains("/a.bin bytes=60000-89999"));

        // The link shown on the main screen starts DownloadsActivity.
        TestSupport.viewWithText(host.getWindow().getDecorView(), host.getString(R.string.click_me_view)).performClick();
        assertEquals(DownloadsActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void screenFollowsATaskThatPausesResumesAndOpens() throws Exception {
        // Robolectric's StatFs shadow reports 4096-byte blocks, so 400 available and 1000 total
        // blocks give the 1638400 and 4096000 byte sizes expected in the tip below.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 400);
        // Set before the download starts, so every part spanning byte 45000 stalls there.
        gate = new CountDownLatch(1);
        int id = download("clip.mp4", "/clip.mp4");
        // 75000 is as far as the stalled download can get: two full 30000-byte parts plus 15000 of
        // the middle part.
        waitUntil(() -> DownloadController.instance.loadTasks(true).get(0).downloadedBytes >= 75000);

        DownloadsActivity activity = Robolectric.buildActivity(DownloadsActivity.class,
                new Intent(app, DownloadsActivity.class)).setup().get();
        assertEquals(app.getString(R.string.storage_space_tip, Formatter.formatFileSize(app, 400 * 4096L),
                Formatter.formatFileSize(app, 1000 * 4096L)), activity.storageSpaceText.getText().toString());
        // The only task was created just now, so the first sticky group is headed as today.
        assertEquals(app.getString(R.string.today), ((StickyDecoration) activity.recyclerView.getItemDecorationAt(0)).groupNames.getGroupName(0));
        // Row 0 shows the name, and its progress as downloaded size over total size.
        View row = row(activity, 0);
        assertEquals("clip.mp4", text(row, R.id.bookmark_item_title));
        assertEquals(Formatter.formatFileSize(app, 75000) + "/" + Formatter.formatFileSize(app, 90000),
                text(row, R.id.bookmark_item_url));

        // Clicking the running row takes it to state 3. The stalled handler is released only
        // afterwards, so the paused part must resume from the bytes it already has.
        row.performClick();
        waitForState(id, 3);
        gate.countDown();
        // A second click on the re-bound row starts the task again, and it goes on to state 5.
        row(activity, 0).performClick();
        waitForState(id, 5);
        // The resumed part asks only for the bytes it lacks (45000 on)
        assertTrue(requests.stream().anyMatch(r -> r.matches("/clip.mp4 bytes=(4[5-9]|5\\d)\\d{3}-59999")));
        // The bytes written before and after the pause join into the exact original body.
        assertArrayEquals(body, Files.readAllBytes(new File(dir, "clip.mp4").toPath()));
        row = row(activity, 0);
        // After state 5 the size line shows only the total, and the progress bar is hidden.
        assertEquals(Formatter.formatFileSize(app, 90000), text(row, R.id.bookmark_item_url));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.download_progress).getVisibility());

        // Clicking the finished row starts a chooser whose wrapped intent views the file.
        row.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().getPath().endsWith("/clip.mp4"));
    }

    @Test
    public void aFinishedImageOpensInTheViewerWithItsSize() throws Exception {
        // The PNG is fetched under the same range rules; the test waits for state 5 before the
        // list is opened.
        waitForState(download("cat.png", "/cat.png"), 5);
        DownloadsActivity activity = Robolectric.buildActivity(DownloadsActivity.class,
                new Intent(app, DownloadsActivity.class)).setup().get();
        row(activity, 0).performClick();
        // The viewer is built from the intent the row click started, so it loads the downloaded
        // file.
        ImageShowActivity viewer = Robolectric.buildActivity(ImageShowActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        waitUntil(() -> viewer.bitmap != null);
        // Opens the options popup; its third row shows details, whose dialog gives the file path
        // and size.
        viewer.optionsButton.performClick();
        ((ViewGroup) viewer.popupMenu.popupWindow.getContentView()).getChildAt(2).performClick();
        assertEquals(app.getString(R.string.image_detail, new File(dir, "cat.png").getPath()) + "\n\n"
                + app.getString(R.string.image_detail_filesize, Formatter.formatFileSize(app, png.length)),
                ((TextView) TestSupport.latestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void serverWithoutRangesGetsOnePartAndAFailedTaskPauses() throws Exception {
        // Both tasks run at once: /plain never answers with a range, and /missing answers 404.
        int plain = download("p.bin", "/plain");
        int missing = download("m.bin", "/missing");
        waitForState(plain, 5);
        // The total is known even though /plain sends no length.
        assertEquals(body.length, task(plain).totalSize);
        assertArrayEquals(body, Files.readAllBytes(new File(dir, "p.bin").toPath()));
        // The first byte asked for, then the whole file in one part
        assertEquals(2, requests.stream().filter(r -> r.startsWith("/plain")).count());
        // The failing task ends in state 3 and leaves no file behind.
        waitForState(missing, 3);
        assertFalse(new File(dir, "m.bin").exists());
    }

    @Test
    public void editDeletesChosenTasksWithOrWithoutTheirFiles() throws Exception {
        // Both tasks finish before the controller is replaced.
        waitForState(download("a.bin", "/a.bin"), 5);
        waitForState(download("b.bin", "/b.bin"), 5);
        // After a restart the tasks come from the database
        DownloadController.instance = new DownloadController(app);
        DownloadsActivity activity = Robolectric.buildActivity(DownloadsActivity.class,
                new Intent(app, DownloadsActivity.class)).setup().get();
        // b.bin, the later task, is listed first.
        assertEquals("b.bin", text(row(activity, 0), R.id.bookmark_item_title));

        activity.doneButton.performClick();
        row(activity, 0).findViewById(R.id.bookmark_item_check).performClick();
        // The delete button counts the checked rows.
        assertEquals(app.getString(R.string.delete) + "(1)", activity.deleteButton.getText().toString());
        activity.deleteButton.performClick();
        // del_task removes only the task: one row remains and b.bin stays on disk.
        activity.deleteDialog.findViewById(R.id.del_task).performClick();
        assertEquals(1, activity.adapter.getItemCount());
        assertTrue(new File(dir, "b.bin").exists());

        // Edit mode is entered again, this time choosing every remaining row.
        activity.doneButton.performClick();
        activity.chooseAllButton.performClick();
        activity.deleteButton.performClick();
        // del_task_and_source also deletes the file, so a.bin is gone, the store is empty and the
        // empty view shows.
        activity.deleteDialog.findViewById(R.id.del_task_and_source).performClick();
        assertFalse(new File(dir, "a.bin").exists());
        assertTrue(DownloadController.instance.loadTasks(true).isEmpty());
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
    }
}
