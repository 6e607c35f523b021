package com.welrito.browserz;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.db.BookmarkDatabase;
import app.db.HistoryDatabase;
import app.search.SearchEngineManager;
import app.settings2.SettingsStore;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared by the tests: static singletons are dropped between tests, since each test gets a new
 * application, and dialogs are driven through their views.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Forgets the singletons of the previous test and signs in the default user.
     */
    public static void reset() {
        SettingsStore.instance = null;
        SettingsStore.getInstance();
        SearchEngineManager.engine = null;
        SearchEngineManager.listeners.clear();
        HistoryDatabase.instance = null;
        HistoryDatabase.database = null;
        BookmarkDatabase.instance = null;
        BookmarkDatabase.database = null;
        PreferenceManager.getDefaultSharedPreferences(MainApp.instance).edit().putString("UserId", "tester").commit();
    }

    public static AlertDialog latestDialog() {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /**
     * Clicks a row of a dialog's list, as a tap on it would.
     */
    public static void clickItem(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Finds the view that shows a text, as a user would.
     */
    public static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = viewWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the row that holds a label.
     */
    public static void clickRow(Activity activity, int labelRes) {
        View label = viewWithText(activity.getWindow().getDecorView(), activity.getString(labelRes));
        ((View) label.getParent()).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void clickButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }
}
