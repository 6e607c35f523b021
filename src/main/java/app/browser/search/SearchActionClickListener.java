/*
 * Handles taps on the text button to the right of the search field. It cancels when its label
 * equals the cancel string; otherwise it submits the typed text through submitQuery, which
 * forwards empty or repeated text too.
 */
package app.browser.search;

import android.view.View;

import com.welrito.browserz.R;

/**
 * 搜索引擎右侧按钮
 */
public class SearchActionClickListener implements View.OnClickListener {

	public final SearchFragment searchFragment;

	public SearchActionClickListener(SearchFragment searchFragment) {
		this.searchFragment = searchFragment;
	}

	@Override
	public void onClick(View v) {
		if (searchFragment.rightText.getText().equals(searchFragment.getString(R.string.cancel))) {
			// cancel search
			searchFragment.cancelSearch();
		} else {
			// search
			searchFragment.submitQuery(searchFragment.searchEdit.getText().toString());
		}
	}
}
