package app.browser.search;

import com.welrito.browserz.view.ClearTextEditText;

/**
 * Registered on the search field in SearchFragment.onViewCreated.
 */
public class SearchTextChangeListener implements ClearTextEditText.OnTextChangedListener {

	public final SearchFragment searchFragment;

	public SearchTextChangeListener(SearchFragment searchFragment) {
		this.searchFragment = searchFragment;
	}

}
