/*
 * Defines fixed paths for the browser's files under the primary external storage root, computed
 * once when the class loads, and creates those folders. createDirs makes each folder with mkdir,
 * which adds only one level. Parents are therefore created before their children: the app folder,
 * then the browser folder, then its subfolders. getAvailableSpace reports the free space on that
 * storage as a readable size.
 */
package app.storage;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.File;

public class StorageDirs {

    /**
     * imageDir, imageBackupDir and imageSaveDir name the same folder, so creating one creates all
     * three.
     */
    public static final String imageDir = getExternalStorageRoot() + "/orbitsoft/browser/image";
    public static final String imageBackupDir = getExternalStorageRoot() + "/orbitsoft/browser/image";
    public static final String imageSaveDir = getExternalStorageRoot() + "/orbitsoft/browser/image";
    public static final String appDir = getExternalStorageRoot() + "/orbitsoft";
    public static final String browserDir = getExternalStorageRoot() + "/orbitsoft/browser";
    public static final String apkDir = getExternalStorageRoot() + "/orbitsoft/browser/apk";

    public static final String videoDownDir = getExternalStorageRoot() + "/orbitsoft/browser/video_down";
    public static final String videoThumbDir = getExternalStorageRoot() + "/orbitsoft/browser/video_thumb";
    public static final String imageDownDir = getExternalStorageRoot() + "/orbitsoft/browser/image_down";
    /**
     * This sits directly under the storage root, outside the app folder, so it needs no parent
     * from this class.
     */
    public static final String downloadsDir = getExternalStorageRoot() + "/BrowserDownloads";


    /**
     * The primary external storage directory
     *
     * @return the root external storage directory
     */
    public static String getExternalStorageRoot() {
        // Do the SD Card mounted? Is it writable?
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return null;

        // Get the SDCard directory
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Measures the primary external storage directory itself, not any of the folders above.
     */
    public static String getAvailableSpace(Context context) {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Free bytes are available blocks times block size. For example, 1000 blocks of 4096 bytes
        // give 4,096,000 bytes before formatting.
        long bytesAvailable = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        return Formatter.formatFileSize(context, bytesAvailable);
    }

    // 创建目录
    public static void createDirs() {
        // Each step creates a folder only if it is absent, so calling this again changes nothing.
        // A failed mkdir is not reported.
        File directory = new File(appDir);
        if (!directory.exists()) {
            // noinspection ResultOfMethodCallIgnored
            directory.mkdir();
        }

        // browser goes under the app folder made just above. mkdir fails when the parent is
        // missing, so this order matters.
        directory = new File(browserDir);
        if (!directory.exists()) {
            // noinspection ResultOfMethodCallIgnored
            directory.mkdir();
        }

        // The image folder goes under browser, which has to exist by this point.
        directory = new File(imageBackupDir);
        if (!directory.exists()) {
            // noinspection ResultOfMethodCallIgnored
            directory.mkdir();
        }
        directory = new File(imageSaveDir);
        if (!directory.exists()) {
            // noinspection ResultOfMethodCallIgnored
            directory.mkdir();
        }

        directory = new File(imageDownDir);
        if (!directory.exists()) {
            // noinspection ResultOfMethodCallIgnored
            directory.mkdir();
        }

        directory = new File(videoDownDir);
        if (!directory.exists()) {
            // noinspection ResultOfMethodCallIgnored
            directory.mkdir();
        }

        directory = new File(videoThumbDir);
        if (!directory.exists()) {
            // noinspection ResultOfMethodCallIgnored
            directory.mkdir();
        }

        directory = new File(apkDir);
        if (!directory.exists()) {
            // noinspection ResultOfMethodCallIgnored
            directory.mkdir();
        }

        // The downloads folder depends only on the storage root, so its place in this sequence
        // does not matter.
        directory = new File(downloadsDir);
        if (!directory.exists()) {
            // noinspection ResultOfMethodCallIgnored
            directory.mkdir();
        }
    }

}
