package app.browser.search;

import android.os.Bundle;

import app.Analytics;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * AdListener
 */
public class BannerAdListener extends AdListener {

	public BannerAdListener(HomePageView homePageView) {
	}

	/**
	 * Logs banner load, load error and click events. The error event carries its message under
	 * "item".
	 */
	@Override
	public void onAdLoaded() {
		Analytics.instance.tracker.logEvent("admob_banner_loaded", null);
	}

	@Override
	public void onAdFailedToLoad(LoadAdError loadAdError) {
		Bundle params = new Bundle();
		params.putString("item", loadAdError.getMessage());
		Analytics.instance.tracker.logEvent("admob_banner_load_error", params);
	}

	@Override
	public void onAdOpened() {
	}

	@Override
	public void onAdClicked() {
		Analytics.instance.tracker.logEvent("admob_banner_clicked", null);
	}
}
