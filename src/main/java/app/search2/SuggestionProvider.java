/*
 * Asynchronous suggestion lookup. fetchSuggestions reports whether the request was accepted, and
 * the callback later receives the list together with its query.
 */
package app.search2;

import java.util.List;

public interface SuggestionProvider {
    interface SuggestionCallback {
        void onSuggestionsChanged(List<String> suggestions, String query);
    }
    boolean fetchSuggestions(String query, SuggestionCallback callback);
}
