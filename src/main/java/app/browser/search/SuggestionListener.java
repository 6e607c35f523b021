package app.browser.search;

import java.util.List;

import app.search2.SuggestionProvider;

public class SuggestionListener implements SuggestionProvider.SuggestionCallback {

	public final SearchFragment searchFragment;

	public SuggestionListener(SearchFragment searchFragment) {
		this.searchFragment = searchFragment;
	}

	@Override
	public void onSuggestionsChanged(List<String> suggestions, String query) {
		// Results are dropped while the fragment is hidden. Otherwise the adapter's list is replaced, not
		// merged, and then refreshed.
		if (!searchFragment.isHidden()) {
			searchFragment.suggestionAdapter.suggestions = suggestions;
			searchFragment.suggestionAdapter.notifyDataSetChanged();
		}
	}
}
