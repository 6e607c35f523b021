/*
 * Sets up process-wide state when the application starts. onCreate stores the application context
 * and this instance in static fields, then creates the shared analytics and download objects and
 * makes the storage folders. Code that reads these statics relies on onCreate having run first.
 */
package com.welrito.browserz;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.Analytics;
import app.download.DownloadController;
import app.storage.StorageDirs;

public class MainApp extends Application {

    public static Context appContext;
    public static MainApp instance;

    public MainApp() {
        super();
    }

    public float getScreenWidth() {
        return getBaseContext().getResources().getDisplayMetrics().widthPixels;
    }

    public String getVersionName() {
        // Fallback returned when appContext is not set yet, which is the case before onCreate, or
        // when the package lookup fails.
        String versionName = "1.0.0";

        if (appContext == null) {
            return versionName;
        }
        try {
            final PackageInfo version = appContext.getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = version.versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        instance = this;
        Analytics.instance = new Analytics(this);
        DownloadController.instance = new DownloadController(this);
        StorageDirs.createDirs();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
