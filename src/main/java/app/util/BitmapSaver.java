/*
 * Writes a bitmap to a file as PNG on its own thread: construct it with the bitmap and path, then
 * start() it. A null bitmap writes nothing, and failures are printed.
 */
package app.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapSaver extends Thread {

    public final Bitmap bitmap;
    public final String path;

    public BitmapSaver(Bitmap bitmap, String path) {
        super();
        this.bitmap = bitmap;
        this.path = path;
    }

    public void run() {
        Bitmap localBitmap = bitmap;
        String localPath = path;
        if (localBitmap == null) {
            return;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(localPath);
            // PNG is lossless, so the quality value 100 does not change the output.
            localBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                //关闭文件流
                if (fos != null) {
                    // Runs whether or not compress failed, so the file handle is released.
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
