/*
 * Extends the browser screen with a storage permission request, in-app update checks and intent
 * handling. onCreate asks for external storage write access and queries the Play update service,
 * passing the result to a callback object. startUpdateFlow starts a flexible update with request
 * code 151, whose result onActivityResult swallows. onResume shows a restart snackbar once an
 * update is downloaded, and onNewIntent opens incoming links but refuses file URLs. onPause saves
 * the tabs unless data is being cleared, and updateManager must be set in onCreate before onResume
 * uses it.
 */
package com.welrito.browserz.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.webkit.CookieManager;

import app.util.Utils;

import app.browser.ui.BrowserActivity;
import app.browser.ui.MainCallback;
import app.browser.ui.MenuClickListener;
import app.settings2.SettingsStore;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.welrito.browserz.R;

import pub.devrel.easypermissions.EasyPermissions;

public class BrowserMainActivity extends BrowserActivity {

    public AppUpdateManager updateManager;
    public CookieManager cookieManager;

    public static void showUpdateSnackbar(BrowserMainActivity activity) {
        // The snackbar stays on screen until it is dismissed or its restart action, handled by a
        // menu click listener, is tapped.
        Snackbar snackbar = Snackbar.make(
                activity.findViewById(R.id.ui_layout),
                R.string.app_update_tips,
                Snackbar.LENGTH_INDEFINITE
        );
        snackbar.setAction(R.string.restart, new MenuClickListener(activity));
        snackbar.show();
    }

    public static void startUpdateFlow(BrowserMainActivity activity, AppUpdateInfo appUpdateInfo) {
        try {
            // Request code 151 sends the result to the early return in onActivityResult; a failure
            // to send the intent is only logged.
            activity.updateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE,
                    activity, 151);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The request is made only when the permission is missing, and request code 2 tags it for
        // the permission callbacks.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            EasyPermissions.requestPermissions(this, this.getString(R.string.request_permission_storage), 2, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // lazily create the update manager, unless one was handed in
        if (this.updateManager == null) {
            this.updateManager = AppUpdateManagerFactory.create(this);
        }
        final Task<AppUpdateInfo> infoTask = updateManager.getAppUpdateInfo();
        infoTask.addOnSuccessListener(new MainCallback(this));


    }

    @Override
    public void onNewIntent(Intent intent) {

        String url = null;

        if (intent != null) {
            url = intent.getDataString();
        }

        int origin = 0;
        if (intent != null && intent.getExtras() != null) {
            // The origin comes from an extra keyed by the package name. Bundle.getInt yields 0
            // when that key is absent, so intents without it take the new-tab path.
            origin = intent.getExtras().getInt(getPackageName() + ".Origin");
        }
        // Origin 1 loads the link into the current tab unless it is a file URL.
        if (origin == 1) {
            if (url != null && url.startsWith("file://")) {
                String message = getResources().getString(R.string.message_blocked_local);
                Utils.showToast(this, message);
            } else {
                currentTab().loadUrl(url);
            }
        } else if (url != null) {
            if (url.startsWith("file://")) {
                String message = getResources().getString(R.string.message_blocked_local);
                Utils.showToast(this, message);
                url = null;
            }

            openNewTab(url, true);
            tabLoadPending = true;

        }

        super.onNewIntent(intent);

    }

    @Override
    public void onResume() {
        super.onResume();
        final Task<AppUpdateInfo> infoTask = updateManager.getAppUpdateInfo();
        infoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public final void onSuccess(AppUpdateInfo info) {
                if (info.installStatus() == InstallStatus.DOWNLOADED) {
                    BrowserMainActivity.showUpdateSnackbar(BrowserMainActivity.this);
                }
            }
        });
    }

    @Override
    public void onResumeHook() {
        this.cookieManager = CookieManager.getInstance();
        SettingsStore.getInstance();
        // Cookie acceptance is reapplied on every resume from the cookies preference, which
        // defaults to true when unset.
        this.cookieManager.setAcceptCookie(SettingsStore.preferences.getBoolean("cookies", true));
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 151 is the request code of the update flow
        if (requestCode == 151) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Tabs are saved on each pause except while data is being cleared, so tabs being cleared
        // are not written back.
        if (!clearingData) {
            saveTabs();
        }

    }
}
