/*
 * Shows the browser's settings screen. onCreate binds the value labels and switches from the
 * layout, and onResume calls refreshSettings so every row is re-read from SettingsStore each time
 * the screen returns to the front. The public methods that take a View match the signature
 * Android's android:onClick attribute expects; they open dialogs or other screens, and their
 * callbacks write keys to SettingsStore and then refresh only the label they affect. The static
 * start methods build the launching intent and can ask onCreate to open the search engine dialog
 * at once.
 */
package com.welrito.browserz.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.Analytics;
import app.search.SearchEngineManager;
import app.settings2.SettingsStore;
import app.browser.ui.BaseActivity;
import app.util.ToastUtil;
import app.dialog.CheckedCallback;
import app.dialog.IndexCallback;

import app.util.Utils;

import com.welrito.browserz.MainApp;
import com.welrito.browserz.R;

public class SettingsActivity extends BaseActivity {

    public TextView fontValueView;
    public TextView uaValueView;
    public Switch adBlockSwitch;
    public TextView searchValueView;
    public TextView aboutValueView;
    public TextView downloadPathView;
    public Switch portraitSwitch;
    public TextView exitClearView;
    public Switch reopenTabsSwitch;
    /**
     * Shared SettingsStore singleton used for most reads and writes; a few reads go through the
     * static SettingsStore.preferences instead.
     */
    public final SettingsStore preferences = SettingsStore.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        fontValueView = findViewById(R.id.settings_font_value);
        uaValueView = findViewById(R.id.settings_ua_value);
        adBlockSwitch = findViewById(R.id.settings_ad_block_value);
        searchValueView = findViewById(R.id.settings_search_value);
        downloadPathView = findViewById(R.id.settings_download_path_value);
        portraitSwitch = findViewById(R.id.settings_portrait_value);
        exitClearView = findViewById(R.id.settings_exit_clear_value);
        reopenTabsSwitch = findViewById(R.id.settings_reopen_unclosed_value);
        aboutValueView = findViewById(R.id.settings_about_value);
        Intent intent = getIntent();
        // The extra comes from startSettingsWithSearch. A null view is safe because
        // openSearchSettings never reads its parameter. The dialog opens before onResume runs
        // refreshSettings.
        if (intent != null && intent.getBooleanExtra("search_engine", false)) {
            openSearchSettings(null);
        }

    }

    /**
     * Called from onResume and after a default restore. setChecked runs while the listener from
     * the previous call is still attached, so a changed value fires that old listener, which
     * rewrites the same key and, for portrait, sends the broadcast again.
     */
    public final void refreshSettings() {
        // font size
        int fontRes;
        // Stored sizes map 1 to bigger, 2 to big, 4 to medium and 5 to little. Any other value
        // falls to standard, including the 3 that restoreDefaultSettings writes.
        switch (SettingsStore.getInstance().getTextSize()) {
            case 1:
                fontRes = R.string.font_settings_bigger;
                break;
            case 2:
                fontRes = R.string.font_settings_big;
                break;
            case 4:
                fontRes = R.string.font_settings_medium;
                break;
            case 5:
                fontRes = R.string.font_settings_little;
                break;
            default:
                fontRes = R.string.font_settings_standard;
                break;
        }
        fontValueView.setText(fontRes);
        //ua
        updateUaLabel();
        //ad block
        adBlockSwitch.setChecked(preferences.isAdBlockEnabled());
        adBlockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Saved on every toggle, but the analytics event is logged only when the switch is
                // turned on.
                preferences.putBoolean("AdBlock", checked);
                if (checked) {
                    Analytics.instance.logEvent("Enable Ad Block");
                }
            }
        });

        // port
        portraitSwitch.setChecked(SettingsStore.preferences.getBoolean("forcePortrait", false));
        portraitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                preferences.putBoolean("forcePortrait", checked);
                // The intent carries no extras, so the new value reaches other code only through
                // the stored "forcePortrait" key.
                LocalBroadcastManager.getInstance(SettingsActivity.this)
                                     .sendBroadcast(new Intent("force_portrait"));
                if (checked) {
                    Analytics.instance.logEvent("Enable lock portrait screen");
                }
            }
        });

        // reopen tabs
        reopenTabsSwitch.setChecked(preferences.isRestoreClosed());
        reopenTabsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                preferences.putBoolean("restoreclosed", checked);
                if (checked) {
                    Analytics.instance.logEvent("Enable restore tabs on start");
                }
            }
        });

        // download path
        downloadPathView.setText("/BrowserDownloads");

        // search engine
        searchValueView.setText(SearchEngineManager.getEngine().getName());

        // exit clean
        updateExitClearLabel();

        // about
        aboutValueView.setText(MainApp.instance.getVersionName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so items other than home are also consumed without doing
        // anything.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshSettings();
    }

    /**
     * Confirmation writes a fixed set of defaults, leaving the search engine untouched, then
     * redraws every row. Cancel has no listener and changes nothing.
     */
    public void restoreDefaultSettings(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.action_settings);
        builder.setMessage(R.string.restore_default_settings_confirm);
        builder.setNegativeButton(R.string.action_cancel, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // There is no case for 3 in the refreshSettings switch, so the label shows
                // standard through its default branch.
                preferences.putInt("textsize", 3);
                preferences.putInt("agentchoose", 1);
                preferences.putBoolean("AdBlock", false);
                preferences.putBoolean("forcePortrait", false);
                preferences.putBoolean("restoreclosed", false);
                preferences.putBoolean("exitShowDialog", true);
                preferences.putBoolean("cache", false);
                preferences.putBoolean("clearCookiesExit", false);
                preferences.putBoolean("clearHistoryExit", false);
                refreshSettings();
                Analytics.instance.logEvent("Restore default");
            }
        });
        builder.show();
    }

    public void openFontSettings(View view) {
        startActivity(new Intent(this, FontSizeActivity.class));
        Analytics.instance.logEvent("Font Size");
    }

    public void openUaSettings(View view) {
        Utils.showSingleChoiceDialog(this,
                R.string.user_agent_settings,
                getResources().getStringArray(R.array.user_agent_settings_array),
                preferences.getAgentChoice() - 1,
                new IndexCallback() {
                    @Override
                    public void onIndexSelected(int position) {
                        preferences.putInt("agentchoose", position+1);
                        updateUaLabel();
                    }
                });
        Analytics.instance.logEvent("User Agent");
    }

    /**
     * Values outside 1..4 keep the initial user_agent_none label.
     */
    public final void updateUaLabel() {
        int uaRes = R.string.user_agent_none;
        switch (preferences.getAgentChoice()) {
            case 1: uaRes = R.string.user_agent_none;break;
            case 2: uaRes = R.string.user_agent_pc; break;
            case 3: uaRes = R.string.user_agent_android; break;
            case 4: uaRes = R.string.user_agent_iPhone; break;
        }
        uaValueView.setText(uaRes);
    }

    public final void updateExitClearLabel() {
        // Shows opened if any of the three exit options is set. The middle check reads the "cache"
        // key, which openExitClearOptions writes from its second box.
        exitClearView.setText(preferences.isClearHistoryOnExit() || preferences.isCacheEnabled() || preferences.isClearCookiesOnExit() ? R.string.opened : R.string.closed);
    }

    /**
     * The preselected row comes from the stored "search" key (default 0), while the change check
     * below compares against SearchEngineManager.engineIndex.
     */
    public void openSearchSettings(View view) {
        String[] engineArrays = getResources().getStringArray(R.array.search_engine_settings_array);
        Utils.showSingleChoiceDialog(this,
                R.string.search_engine_settings,
                engineArrays,
                SettingsStore.preferences.getInt("search", 0),
                new IndexCallback() {
                    @Override
                    public void onIndexSelected(int position) {
                        // Only a different index updates the static index, persists it, rebuilds
                        // the engine and notifies each registered listener. The label is refreshed
                        // either way.
                        if (position != SearchEngineManager.engineIndex) {
                            SearchEngineManager.engineIndex = position;
                            SettingsStore.getInstance()
                                         .putInt("search", position);
                            SearchEngineManager.engine = Utils.getSearchEngine(position);
                            for (SearchEngineManager.SearchEngineListener listener : SearchEngineManager.listeners) {
                                listener.onEngineChanged();
                            }
                        }
                        searchValueView.setText(SearchEngineManager.getEngine().getName());
                    }
                });
        Analytics.instance.logEvent("Search Engine");

    }

    public void openClearData(View view) {
        Utils.showMultiChoiceDialog(this,
                R.string.please_choose_which_to_clear,
                getResources().getStringArray(R.array.clear_data_settings_array),
                new boolean[]{false, true, true, true},
                new CheckedCallback() {
                    @Override
                    public void onSelectionConfirmed(boolean[] selectedArray) {
                        // Indices must follow the order of clear_data_settings_array: 0 history, 1
                        // cookies, 2 cache, 3 web storage.
                        if (selectedArray[0]) {
                            Utils.clearHistory(SettingsActivity.this);
                        }
                        if (selectedArray[1]) {
                            Utils.clearCookies(SettingsActivity.this);
                        }
                        if (selectedArray[2]) {
                            // WebView's cache is per application, so a throwaway WebView is enough
                            // to clear it, and true also deletes the disk files.
                            new WebView(SettingsActivity.this).clearCache(true);
                        }
                        if (selectedArray[3]) {
                            Utils.clearWebStorage(SettingsActivity.this);
                        }
                        // Shown after any confirmation, even if no box was checked.
                        ToastUtil.showResource(R.string.clear_success);
                        Analytics.instance.logEvent("Clear Browsing Data");
                    }
                });
    }

    public void openExitClearOptions(View view) {
        // Box order must match exit_clear_settings_array: 0 history, 1 the "cache" key, 2 cookies.
        boolean[] currentChoice = new boolean[3];
        currentChoice[0] = preferences.isClearHistoryOnExit();
        currentChoice[1] = preferences.isCacheEnabled();
        currentChoice[2] = preferences.isClearCookiesOnExit();
        Utils.showMultiChoiceDialog(this, R.string.exit_clear_cache_settings,
                getResources().getStringArray(R.array.exit_clear_settings_array),
                currentChoice,
                new CheckedCallback() {
                    @Override
                    public void onSelectionConfirmed(boolean[] selectedArray) {
                        // All three keys are rewritten on confirm, including unchanged ones.
                        preferences.putBoolean("clearHistoryExit", selectedArray[0]);
                        preferences.putBoolean("cache", selectedArray[1]);
                        preferences.putBoolean("clearCookiesExit", selectedArray[2]);
                        updateExitClearLabel();
                    }
                });
        Analytics.instance.logEvent("Exit Clear Options");

    }

    public void rateUs(View view) {
        try {
            // Builds the store details URL from the package name, for example
            // details?id=<package>.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    String.format("%s?id=%s", "https://play.google.com/store/apps/details", MainApp.instance.getPackageName())));
            // These flags open the store page in its own task, kept out of this app's back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT|
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void startSettings(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startSettingsWithSearch(Context context, boolean autoShowSearchSetting) {
        Intent intent = new Intent(context, SettingsActivity.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The extra makes onCreate open the search engine dialog right away.
        if (autoShowSearchSetting) intent.putExtra("search_engine", true);
        context.startActivity(intent);
    }
}
