/*
 * Opens the settings screen with its search flag set to true when the engine icon is tapped, then
 * logs a search_icon_click event.
 */
package app.browser.search;

import android.view.View;

import app.Analytics;

import com.welrito.browserz.activity.SettingsActivity;

/**
 * 搜索引擎设置点击
 */
public class SearchIconClickListener implements View.OnClickListener {

	public final SearchFragment searchFragment;

	public SearchIconClickListener(SearchFragment searchFragment) {
		this.searchFragment = searchFragment;
	}

	@Override
	public void onClick(View v) {
		SettingsActivity.startSettingsWithSearch(
				searchFragment.getActivity(), true);

		Analytics.instance.tracker.logEvent("search_icon_click", null);
	}

}
