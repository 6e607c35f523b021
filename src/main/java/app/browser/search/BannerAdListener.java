package app.browser.search;

import android.os.Bundle;

import app.Analytics;

import c.g.b.b.a.c_2;
import c.g.b.b.a.i;

/**
 * AdListener
 */
public class BannerAdListener extends c_2 {

	public BannerAdListener(HomePageView homePageView) {
	}

	/**
	 * Logs banner load, load error and click events. The error event carries loadAdError.b under
	 * "item".
	 */
	@Override
	public void e() {
		Analytics.instance.tracker.logEvent("admob_banner_loaded", null);
	}

	@Override
	public void c(i loadAdError) {
		Bundle params = new Bundle();
		params.putString("item", loadAdError.b);
		Analytics.instance.tracker.logEvent("admob_banner_load_error", params);
	}

	@Override
	public void f() {
	}

	@Override
	public void y() {
		Analytics.instance.tracker.logEvent("admob_banner_clicked", null);
	}
}
