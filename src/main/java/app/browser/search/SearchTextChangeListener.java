/*
 * On each text change, loads up to three of the current user's most recent history rows whose url
 * or title contains the text. It replaces the adapter's history with them, then requests fresh
 * engine suggestions, which arrive through SuggestionListener.
 */
package app.browser.search;

import android.database.Cursor;

import app.db.BrowserItem;
import app.db.HistoryDatabase;

import app.util.Utils;

import com.welrito.browserz.view.ClearTextEditText;

import java.util.ArrayList;
import java.util.List;

public class SearchTextChangeListener implements ClearTextEditText.OnTextChangedListener {

	public final SearchFragment searchFragment;

	public SearchTextChangeListener(SearchFragment searchFragment) {
		this.searchFragment = searchFragment;
	}

	/**
	 * Puts the history rows whose URL or title holds the text in the list at once, then asks the
	 * engine for its suggestions.
	 */
	@Override
	public void onTextChanged(String text) {
		List<BrowserItem> history = new ArrayList<>();
		HistoryDatabase db = HistoryDatabase.getInstance(searchFragment.getContext());
		// Empty text, or no database, leaves an empty list, which still replaces and clears the
		// old rows.
		if (db != null && !text.isEmpty()) {
			// The surrounding percent signs make LIKE match the text anywhere; any % or _ the user
			// types also acts as a wildcard.
			String like = "%" + text + "%";
			Cursor cursor = HistoryDatabase.database.query("history", new String[]{"url", "title"},
					"userId = ? AND (url LIKE ? OR title LIKE ?)", new String[]{Utils.getUserId(), like, like},
					null, null, "time DESC", "3");
			while (cursor.moveToNext()) {
				BrowserItem item = new BrowserItem();
				item.setUrl(cursor.getString(0));
				item.setTitle(cursor.getString(1));
				history.add(item);
			}
			cursor.close();
		}
		searchFragment.suggestionAdapter.history = history;
		searchFragment.suggestionAdapter.notifyDataSetChanged();
		searchFragment.suggestionProvider.fetchSuggestions(text, new SuggestionListener(searchFragment));
	}
}
