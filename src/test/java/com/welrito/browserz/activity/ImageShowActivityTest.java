/*
 * Tests ImageShowActivity, the viewer that loads an image from a URL or a local file, together
 * with its options popup. Each test starts the viewer through the static start or startLocal call,
 * then builds the activity from the intent recorded on the application, so the real launch intent
 * is used. shown polls until a bitmap is loaded while running the main looper. choose clicks an
 * options row by index and checks that the popup closed. Remote images get three options and local
 * files four; with no image loaded, no option starts anything or opens a dialog.
 */
package com.welrito.browserz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class ImageShowActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        // Only the remote test creates a server.
        if (server != null) {
            server.stop(0);
        }
    }

    /** Starts the viewer with the intent that the app's own start call sends. */
    private ImageShowActivity launch() {
        // Takes the intent off the application's started list, so each launch reads the next one
        // started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(ImageShowActivity.class, intent).setup().get();
    }

    /** Waits for Glide to deliver the image and returns what the photo view shows. */
    private static Bitmap shown(ImageShowActivity activity) throws InterruptedException {
        ImageView photo = activity.findViewById(R.id.photo_view);
        // Up to 500 rounds of 20 ms, about ten seconds; Glide delivers its result on the main
        // thread, whose looper each round runs.
        for (int i = 0; i < 500 && activity.bitmap == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Fails here with a clear assertion if no bitmap drawable was set.
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) photo.getDrawable()).getBitmap();
    }

    /** Opens the options popup and returns its rows. */
    private static ViewGroup openOptions(ImageShowActivity activity) {
        activity.optionsButton.performClick();
        // Checked so that a later click is known to hit a row of a live popup.
        assertTrue(activity.popupMenu.popupWindow.isShowing());
        return (ViewGroup) activity.popupMenu.popupWindow.getContentView();
    }

    private static void choose(ImageShowActivity activity, int index) {
        openOptions(activity).getChildAt(index).performClick();
        ShadowLooper.idleMainLooper();
        // Every option is expected to close the popup, even one that does nothing.
        assertFalse(activity.popupMenu.popupWindow.isShowing());
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void showsServedImageWithThreeOptions() throws Exception {
        byte[] body = TestSupport.png();
        // Port 0 picks a free port; the handler always returns the test PNG as image/png with its
        // exact length.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cat.png", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/cat.png";
        ImageShowActivity.start(app, url);
        ImageShowActivity activity = launch();

        Bitmap bitmap = shown(activity);
        // The test PNG decodes to 4 by 3 pixels.
        assertEquals(4, bitmap.getWidth());
        assertEquals(3, bitmap.getHeight());

        ViewGroup rows = openOptions(activity);
        // A remote image gets three rows, the third being Details.
        assertEquals(3, rows.getChildCount());
        assertEquals("Details", ((TextView) rows.getChildAt(2).findViewById(R.id.text)).getText().toString());
        rows.getChildAt(2).performClick();
        // For a remote image the details show only the URL, with no size line.
        assertEquals(app.getString(R.string.image_detail, url), message(TestSupport.latestDialog()));
    }

    @Test
    public void closesWithoutUrlAndDoesNothingWithoutImage() {
        // A missing url extra, or an empty one, makes the viewer finish at once.
        assertTrue(Robolectric.buildActivity(ImageShowActivity.class,
                new Intent(app, ImageShowActivity.class)).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(ImageShowActivity.class,
                new Intent(app, ImageShowActivity.class).putExtra("url", "")).setup().get().isFinishing());

        // A file that cannot load leaves the screen open, and no option acts without the image.
        ImageShowActivity.startLocal(app, new File(app.getCacheDir(), "missing.png").getPath());
        ImageShowActivity activity = launch();
        assertFalse(activity.isFinishing());
        // Indexes 0 to 3 cover all four local rows; none of them starts an activity or opens a
        // dialog.
        for (int i = 0; i < 4; i++) {
            choose(activity, i);
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(TestSupport.latestDialog());
    }

    @Test
    public void localImageIsSetAsSharedDetailedAndOpened() throws Exception {
        File file = new File(app.getCacheDir(), "local.png");
        // Writes the test PNG into the cache dir, which the view intent later exposes through the
        // app's content URI.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(TestSupport.png());
        }
        ImageShowActivity.startLocal(app, file.getPath());
        ImageShowActivity activity = launch();
        shown(activity);
        // A local image gets a fourth row, which opens the file.
        assertEquals(4, openOptions(activity).getChildCount());
        activity.popupMenu.popupWindow.dismiss();
        ShadowActivity shadow = shadowOf(activity);

        // a gallery that cannot store the image gives set-as nothing to start, and the screen stays
        shadowOf(activity.getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), new OutputStream() {
                    @Override
                    public void write(int b) {
                    }

                    @Override
                    public void close() throws IOException {
                        // The image bytes are accepted but closing the stream fails, so storing
                        // the image cannot complete.
                        throw new IOException("storage full");
                    }
                });
        // The first set-as attempt hits the failing stream: nothing is started and the screen
        // stays open.
        choose(activity, 0);
        assertNull(shadow.getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // A second try starts ACTION_ATTACH_DATA for a result with request code 1, on the URI of
        // the stored image.
        choose(activity, 0);
        ShadowActivity.IntentForResult setAs = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.intent.getAction());
        assertNotNull(activity.imageUri);
        assertEquals(activity.imageUri, setAs.intent.getData());
        assertEquals(1, setAs.requestCode);
        // Returning RESULT_OK shows the success toast.
        shadow.receiveResult(setAs.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.set_wallpaper_success), ShadowToast.getTextOfLatestToast());

        // Share wraps, in a chooser, an ACTION_SEND that carries the same URI as its stream.
        choose(activity, 1);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.imageUri, send.getParcelableExtra(Intent.EXTRA_STREAM));

        choose(activity, 2);
        // Details for a local file add the formatted file size after a blank line.
        String size = Formatter.formatFileSize(activity, file.length());
        assertEquals(app.getString(R.string.image_detail, file.getPath()) + "\n\n"
                + app.getString(R.string.image_detail_filesize, size), message(TestSupport.latestDialog()));
        TestSupport.latestDialog().dismiss();

        choose(activity, 3);
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals("content://com.welrito.browserz.fileprovider/cache/local.png", view.getData().toString());
    }
}
