/*
 * Checks three outside services on the main screen: Play in-app update through
 * FakeAppUpdateManager, the ad banner gated by a remote config value, and the ad block filter in
 * the tab's WebViewClient. start() builds the controller, primes the fake store with an offered
 * version before setup when one is given, then runs setup and idles the looper. The update tests
 * drive the fake store's flow and pause and resume the screen to bring up the restart snackbar.
 * The ad block test waits for the block list to load, then calls shouldInterceptRequest directly
 * with proxy requests.
 */
package com.welrito.browserz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import app.settings2.SettingsStore;
import app.util.AdBlocker;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.welrito.browserz.MainApp;
import com.welrito.browserz.R;
import com.welrito.browserz.TestSupport;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The main screen's outside services: the store's in-app update, the remote config's ad banner
 * and the ad block list.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenServicesTest {

    @Before
    public void setUp() {
        // Clears shared settings and state left by earlier tests.
        TestSupport.reset();
    }

    /**
     * Starts the main screen with the fake store, which first offers what offer() sets.
     */
    private static ActivityController<BrowserMainActivity> start(int offeredVersion) {
        ActivityController<BrowserMainActivity> controller = TestSupport.mainScreen(null);
        // The offer must be in place before setup, because the flexible flow has already started
        // once setup returns. A value of 0 or less leaves the store with nothing to offer.
        if (offeredVersion > 0) {
            ((FakeAppUpdateManager) controller.get().updateManager).setUpdateAvailable(offeredVersion, AppUpdateType.FLEXIBLE);
        }
        controller.setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * The shown snackbar's content (its text and action), or null.
     */
    private static View snackbar(BrowserMainActivity activity) {
        // Finds the update tip text anywhere in the window; its parent holds both the text and the
        // action.
        View tips = TestSupport.viewWithText(activity.getWindow().getDecorView(), activity.getString(R.string.app_update_tips));
        return tips == null ? null : (View) tips.getParent();
    }

    @Test
    public void offeredUpdateStartsTheFlexibleFlowAndItsDownloadOffersARestart() {
        ActivityController<BrowserMainActivity> controller = start(2);
        BrowserMainActivity activity = controller.get();
        FakeAppUpdateManager store = (FakeAppUpdateManager) activity.updateManager;
        // An offered update starts the flexible flow at once, with no snackbar until the download
        // finishes.
        assertTrue(store.isConfirmationDialogVisible());
        assertEquals(AppUpdateType.FLEXIBLE, (int) store.getTypeForUpdateInProgress());
        assertNull(snackbar(activity));

        store.userAcceptsUpdate();
        store.downloadStarts();
        store.downloadCompletes();
        // Pausing and resuming makes the screen notice the finished download and show the restart
        // snackbar.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        View bar = snackbar(activity);
        assertNotNull(bar);
        TestSupport.viewWithText(bar, activity.getString(R.string.restart)).performClick();
        ShadowLooper.idleMainLooper();
        // Tapping restart completes the update, and the fake store then shows its install splash.
        assertTrue(store.isInstallSplashScreenVisible());
    }

    @Test
    public void withNoUpdateNothingIsShown() {
        ActivityController<BrowserMainActivity> controller = start(0);
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        FakeAppUpdateManager store = (FakeAppUpdateManager) controller.get().updateManager;
        // With nothing offered, the flow never starts and resuming shows no snackbar.
        assertFalse(store.isConfirmationDialogVisible());
        assertNull(store.getTypeForUpdateInProgress());
        assertNull(snackbar(controller.get()));
    }

    @Test
    public void servedAdFlagAddsTheBannerAndLogsItsEvents() {
        // Baseline for the static counter, so only this test's initializations are counted.
        int setUps = MobileAds.initializeCount;
        BrowserMainActivity activity = start(0).get();
        // Without the remote flag there is no banner and MobileAds is not initialized.
        assertNull(activity.homeController.adView);
        assertEquals(setUps, MobileAds.initializeCount);

        // Serves "true" for ad_banner_show; only screens started after this see it.
        FirebaseRemoteConfig.getInstance().serve(Collections.singletonMap("ad_banner_show", "true"));
        activity = start(0).get();
        AdView banner = activity.homeController.adView;
        assertNotNull(banner);
        // The banner is added straight to the home root layout, and MobileAds is initialized
        // exactly once.
        assertSame(activity.homeController.rootLayout, banner.getParent());
        assertEquals(setUps + 1, MobileAds.initializeCount);
        // A banner load error is reported as an analytics event, which shows up in the log under
        // the FirebaseAnalytics tag.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("event admob_banner_load_error")));
    }

    private static WebResourceResponse request(WebView view, String url) {
        // The proxy answers getUrl with the given URL and null for every other method, so the
        // client sees only the URL.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : null);
        // Calls the tab's WebViewClient directly: a non-null response means the request was
        // intercepted.
        return shadowOf(view).getWebViewClient().shouldInterceptRequest(view, request);
    }

    @Test
    public void adBlockAnswersListedHostsEmptyWhileOn() throws Exception {
        // Set before start so the screen loads the block list.
        SettingsStore.getInstance().putBoolean("AdBlock", true);
        WebView view = start(0).get().currentTab().webView;
        // The block list loads asynchronously, so this waits up to 5 s for doubleclick.net to
        // appear.
        for (long end = System.currentTimeMillis() + 5000; !AdBlocker.blockedDomains.contains("doubleclick.net"); ) {
            assertTrue("block list loads", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        WebResourceResponse blocked = request(view, "https://doubleclick.net/ad.js");
        // A blocked host gets a response whose body is empty, so the first read returns -1.
        assertEquals(-1, blocked.getData().read());
        // Subdomains are matched too, regardless of letter case.
        assertNotNull(request(view, "https://ads.DoubleClick.net/x"));
        assertNull(request(view, "https://example.com/"));
        // A host that only ends in the same letters is not blocked, so the match is on whole host
        // labels.
        assertNull(request(view, "https://notdoubleclick.net/"));

        // Turning the setting off affects the running client at once, without a restart.
        SettingsStore.getInstance().putBoolean("AdBlock", false);
        assertNull(request(view, "https://doubleclick.net/ad.js"));
        assertNull(request(view, "https://example.com/"));
    }
}
