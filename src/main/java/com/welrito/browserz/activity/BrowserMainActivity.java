package com.welrito.browserz.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.webkit.CookieManager;

import c.g.b.b.e.a.c12;
import c.g.b.d.a.a.s;
import c.g.b.d.a.a.u;
import c.g.b.d.a.h.o;

import app.browser.ui.BrowserActivity;
import app.browser.ui.MainCallback;
import app.browser.ui.MenuClickListener;
import app.settings2.SettingsStore;

import com.google.android.material.snackbar.Snackbar;
import com.welrito.browserz.R;

public class BrowserMainActivity extends BrowserActivity {

    public c.g.b.d.a.a.b_2 updateManager;
    public CookieManager cookieManager;

    public static void showUpdateSnackbar(BrowserMainActivity activity) {
        Snackbar snackbar = Snackbar.make(
                activity.findViewById(R.id.ui_layout),
                R.string.app_update_tips,
                Snackbar.LENGTH_INDEFINITE
        );
        snackbar.setAction(R.string.restart, new MenuClickListener(activity));
        snackbar.j();
    }

    public static void startUpdateFlow(BrowserMainActivity activity, c.g.b.d.a.a.a_2 appUpdateInfo) {
        try {
            // Request code 151 must match the check in onActivityResult.
            activity.updateManager.c(appUpdateInfo, 0,
                    /* activity */activity
                    , 151);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (!e.h0.d_2.a(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            e.h0.d_2.e(this, this.getString(R.string.request_permission_storage), 2, "android.permission.WRITE_EXTERNAL_STORAGE");
        }

        // lazily create the shared update component
        u component;
        // Locking on the class makes sure only one shared component is built; later calls reuse
        // it.
        synchronized (c12.class) {
            if (c12.c_4 == null) {
                Context applicationContext = getApplicationContext();
                // Falls back to the activity when there is no application context.
                c.g.b.d.a.a.g_2 updateModule = new c.g.b.d.a.a.g_2(applicationContext == null ? this : applicationContext);
                c12.c0(updateModule, c.g.b.d.a.a.g_2.class);
                c12.c_4 = new u(updateModule);
            }
            component = c12.c_4;
        }
        this.updateManager = component.f.a();
        final o<c.g.b.d.a.a.a_2> infoTask = updateManager.b();
        infoTask.b(c.g.b.d.a.h.d_2.a, new MainCallback(this));


    }

    @Override
    public void onNewIntent(Intent intent) {

        String url = null;

        if (intent != null) {
            url = intent.getDataString();
        }

        int origin = 0;
        if (intent != null && intent.getExtras() != null) {
            // The origin extra is keyed by package name and is 0 when absent.
            origin = intent.getExtras().getInt(getPackageName() + ".Origin");
        }
        if (origin == 1) {
            if (url != null && url.startsWith("file://")) {
                String message = getResources().getString(R.string.message_blocked_local);
                c12.z0(this, message);
            } else {
                currentTab().loadUrl(url);
            }
        } else if (url != null) {
            if (url.startsWith("file://")) {
                String message = getResources().getString(R.string.message_blocked_local);
                c12.z0(this, message);
                // A refused file URL still opens a new tab, but with no URL.
                url = null;
            }

            newTab(url, true);
            tabLoadPending = true;

        }

        // super runs only after the tab handling above.
        super.onNewIntent(intent);

    }

    @Override
    public void onResume() {
        super.onResume();
        c.g.b.d.a.a.b_2 updateManager = this.updateManager;
        final o<c.g.b.d.a.a.a_2> infoTask = updateManager.b();
        infoTask.b(c.g.b.d.a.h.d_2.a, new c.g.b.d.a.h.b_2() {
            @Override
            public final void a(Object obj) {
                // 11: the update has been downloaded
                if (((s) (c.g.b.d.a.a.a_2) obj).d == 11) {
                    BrowserMainActivity.showUpdateSnackbar(BrowserMainActivity.this);
                }
            }
        });
    }

    @Override
    public void onResumeHook() {
        this.cookieManager = CookieManager.getInstance();
        // The result is unused; the call stands before the static preferences field is read.
        SettingsStore.getInstance();
        // Cookies are accepted when the "cookies" setting was never stored.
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

        // Tabs are not written back while data is being cleared, so cleared state is not
        // overwritten.
        if (!clearingData) {
            saveTabs();
        }

    }
}
