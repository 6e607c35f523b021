/*
 * Gathers static helpers that callers use one at a time, with no instance. The two choice dialogs
 * keep their state in the static fields, which the dialog listener classes work with until OK
 * hands it to the callback, so two such dialogs open at once would share it. encodeFavicon and
 * decodeFavicon are a matched pair for storing icons as Base64 PNG text. The file helpers chain:
 * createImageFile makes a file, getFileUri and setFileDataAndType turn a file into a URI another
 * app may open, and openDownloadedFile uses them to view a download. Each clear method wipes one
 * kind of browsing data on its own.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebViewDatabase;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import app.db.HistoryDatabase;
import app.dialog.CancelClickListener;
import app.dialog.CheckedCallback;
import app.dialog.ConfirmClickListener;
import app.dialog.ConfirmMultiClickListener;
import app.dialog.IndexCallback;
import app.dialog.MultiChoiceListener;
import app.dialog.SingleChoiceListener;
import app.search2.BaiduSearchEngine;
import app.search2.BingSearchEngine;
import app.search2.DuckDuckGoSearchEngine;
import app.search2.GoogleSearchEngine;
import app.search2.SearchEngine;
import app.search2.YahooSearchEngine;

import com.welrito.browserz.MainApp;
import com.welrito.browserz.R;
import com.welrito.browserz.activity.ImageShowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's shared static helpers: dialogs, keyboard, messages, the user id, search engines, files,
 * bitmaps and the clearing of browsing data.
 */
public final class Utils {

    /**
     * The choice of the single-choice dialog that showSingleChoiceDialog shows.
     */
    public static int singleChoiceIndex;
    /**
     * The checked flags of the multi-choice dialog that showMultiChoiceDialog shows.
     */
    public static boolean[] multiChoiceChecked;

    /**
     * Shows a single-choice dialog; OK hands the chosen index to the callback.
     */
    public static void showSingleChoiceDialog(Context context, int titleRes, String[] items, int checkedIndex, IndexCallback callback) {
        // Set before the dialog opens, so the shared field starts at the preselected index rather
        // than a value left by an earlier dialog.
        singleChoiceIndex = checkedIndex;
        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setSingleChoiceItems(items, checkedIndex, new SingleChoiceListener())
                .setPositiveButton(R.string.ok, new ConfirmClickListener(callback))
                .setNegativeButton(R.string.action_cancel, new CancelClickListener())
                .show();
    }

    /**
     * Shows a multi-choice dialog; OK hands the checked flags to the callback.
     */
    public static void showMultiChoiceDialog(Context context, int titleRes, String[] items, boolean[] checked, CheckedCallback callback) {
        // Stores the caller's array itself, not a copy, so any change made through
        // multiChoiceChecked also shows in the caller's array.
        multiChoiceChecked = checked;
        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMultiChoiceItems(items, checked, new MultiChoiceListener())
                .setPositiveButton(R.string.ok, new ConfirmMultiClickListener(callback))
                .setNegativeButton(R.string.action_cancel, new CancelClickListener())
                .show();
    }

    /**
     * The search engine at an index of R.array.search_engine_settings_array; Google otherwise.
     */
    public static SearchEngine getSearchEngine(int index) {
        // Each call builds a new engine. Any index other than 1 to 4, including 0 and negatives,
        // falls to the default.
        switch (index) {
            case 1:
                return new BingSearchEngine();
            case 2:
                return new YahooSearchEngine();
            case 3:
                return new DuckDuckGoSearchEngine();
            case 4:
                return new BaiduSearchEngine();
            default:
                return new GoogleSearchEngine();
        }
    }

    /**
     * The user id stored under "UserId" in the default preferences, "" when unset.
     */
    public static String getUserId() {
        // Reads through MainApp.instance, so the application object must already exist.
        return PreferenceManager.getDefaultSharedPreferences(MainApp.instance).getString("UserId", "");
    }

    /**
     * Clears the browsing history of the current user.
     */
    public static void clearHistory(Context context) {
        // getInstance is called and null-checked before the static database field is used; when it
        // returns null, nothing is deleted.
        HistoryDatabase db = HistoryDatabase.getInstance(context);
        if (db != null) {
            // Only rows whose userId equals the current id are deleted, so other users' history
            // stays.
            HistoryDatabase.database.delete("history", "userId = ?", new String[]{getUserId()});
        }
    }

    /**
     * Clears the cookies.
     */
    public static void clearCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        // The null callback means the removal is not awaited; flush then asks for the cookie store
        // to be written to disk.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    /**
     * Clears the rest of the stored browsing data: site storage and saved form data.
     */
    public static void clearWebStorage(Context context) {
        WebStorage.getInstance().deleteAllData();
        WebViewDatabase.getInstance(context).clearFormData();
    }

    /**
     * Shows a short message.
     */
    public static void showToast(Context context, String message) {
        ToastUtil.showText(message);
    }

    /**
     * Shows the soft keyboard for a view.
     */
    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, and in that case nothing happens.
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Hides the soft keyboard of an activity.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        // With no focused view, the decor view's window token is used; it still identifies the
        // window whose keyboard is hidden.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * A favicon stored as a Base64 PNG string back to a Bitmap; null when there is none.
     */
    public static Bitmap decodeFavicon(String favicon) {
        if (favicon == null || favicon.isEmpty()) {
            return null;
        }
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which is caught
            // below. Bytes that are not an image make decodeByteArray return null.
            byte[] bytes = Base64.decode(favicon, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * A favicon to the Base64 PNG string it is stored as; null for no favicon.
     */
    public static String encodeFavicon(Bitmap favicon) {
        if (favicon == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect. DEFAULT adds line breaks, which
        // the DEFAULT decoding in decodeFavicon accepts.
        favicon.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /**
     * dp to px.
     */
    public static int dpToPx(int dp) {
        // The float is truncated, not rounded: at density 2.75, 3 dp is 8.25 px and gives 8.
        return (int) dpToPx(MainApp.instance, dp);
    }

    /**
     * dp to px.
     */
    public static float dpToPx(Context context, float dp) {
        // Multiplies dp by the display density: at density 2, 16 dp is 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * The part of a URL that its cached icon is keyed by: the host, or the URL itself when it has
     * none.
     */
    public static String getIconKey(String url) {
        String host = Uri.parse(url).getHost();
        return host == null ? url : host;
    }

    /**
     * A view's rectangle on screen.
     */
    public static Rect getScreenRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Before layout the width and height are 0, which gives an empty rectangle at the view's
        // location.
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * A view drawn, scaled, into a bitmap of the given size and config; with fillWhite the
     * bitmap is filled white first, for views without a background.
     */
    public static Bitmap drawViewToBitmap(View view, int width, int height, boolean fillWhite, Bitmap.Config config) {
        // createBitmap rejects a zero size, so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), config);
        Canvas canvas = new Canvas(bitmap);
        if (fillWhite) {
            canvas.drawColor(Color.WHITE);
        }
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            // Maps the view's size onto the bitmap: a 1080×1920 view drawn into 270×480 is scaled
            // by 0.25 on both axes. A view not yet laid out is drawn unscaled.
            canvas.scale((float) width / view.getWidth(), (float) height / view.getHeight());
        }
        view.draw(canvas);
        return bitmap;
    }

    /**
     * A new, empty image file in the pictures folder, for the camera to write.
     */
    public static File createImageFile() throws IOException {
        // createTempFile appends random digits to this prefix, so two files made in the same
        // second still get different names.
        String name = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_";
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // An existing folder is used as it is; only a failed mkdirs throws.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        return File.createTempFile(name, ".jpg", dir);
    }

    /**
     * The content URI of a file of this app, through its FileProvider.
     */
    public static Uri getFileUri(Context context, File file) {
        // The authority is the package name plus .fileprovider and must match the provider
        // declared for the app. getUriForFile throws IllegalArgumentException for a file outside
        // the provider's configured paths.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * Opens a plain picker for files of a type (any type when null), for request 1.
     */
    public static void openFilePicker(Activity activity, String type, int mode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // A null or empty type opens the picker for any type.
        intent.setType(type == null || type.isEmpty() ? "*/*" : type);
        if (mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        // The caller's onActivityResult must look for request code 1 to receive the picked files.
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.choose_file)), 1);
    }

    /**
     * Sets an intent's data and type for a file, through a content URI from Android N on; write
     * also grants writing.
     */
    public static void setFileDataAndType(Context context, Intent intent, String type, File file, boolean write) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = getFileUri(context, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (write) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, type);
    }

    /**
     * Opens a downloaded file: an image in the image viewer, any other file with a view intent
     * of its MIME type.
     */
    public static void openDownloadedFile(Activity activity, String path, String title) {
        File file = new File(path);
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        // Lowercased so that an upper-case extension is looked up as its lower-case form.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        if (type != null && type.startsWith("image/")) {
            // Images stay in the app's own viewer, and no chooser is shown.
            ImageShowActivity.startLocal(activity, path);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        setFileDataAndType(activity, intent, type == null ? "*/*" : type, file, false);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * The size of a file in a folder, 0 when it does not exist.
     */
    public static long getFileLength(String dir, String name) {
        return new File(dir, name).length();
    }

    /**
     * Deletes a file in a folder.
     */
    public static boolean deleteFile(String dir, String name) {
        // Returns false when nothing was deleted, for example when the file is missing.
        return new File(dir, name).delete();
    }

    /**
     * Dark or light status bar icons.
     */
    public static void setStatusBarDarkIcons(Activity activity, boolean darkIcons) {
        View decorView = activity.getWindow().getDecorView();
        // Reading the flags first keeps every other system UI flag as it was; the light-status-bar
        // flag is what gives dark icons.
        int flags = decorView.getSystemUiVisibility();
        if (darkIcons) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    /**
     * Draws the content under a transparent status bar.
     */
    public static void setTransparentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // The translucent flag is cleared and the draw-backgrounds flag is added because only then
        // is the status bar color applied. The layout flags that follow let content extend under
        // the bar. They are added to the flags already set, so dark icons chosen earlier stay.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
