/*
 * Downloads an image over HttpURLConnection, decodes it to a Bitmap and writes it as a PNG named
 * fileName in the app cache directory. As a Runnable it is meant for a background thread, since
 * network access on the main thread throws. Every failure is caught and logged, so the caller gets
 * no result or error back.
 */
package app.browser.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image and keeps it as a PNG under the cache folder, where the bookmark and history
 * lists look for a page's icon.
 */
public class ImageDownloadTask implements Runnable {

    public final Context context;
    public final String url;
    public final String fileName;

    public ImageDownloadTask(Context context, String url, String fileName) {
        // The application context outlives any activity, so a slow download does not keep an
        // activity alive.
        this.context = context.getApplicationContext();
        this.url = url;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            Bitmap bitmap;
            // try-with-resources closes the stream before the finally block disconnects.
            try (InputStream in = connection.getInputStream()) {
                // decodeStream returns null when the bytes are not a decodable image.
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
            // When nothing decodes, no file is written and any earlier file of that name is left
            // as it was.
            if (bitmap != null) {
                // Writing to the same fileName replaces the earlier icon.
                try (FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), fileName))) {
                    // PNG is lossless, so the quality value 100 has no effect here.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        } catch (Exception e) {
            // Network, decode and write failures all end here; they are only logged.
            Log.w("ImageDownloadTask", "Cannot fetch " + url, e);
        }
    }
}
