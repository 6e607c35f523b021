package app.search2;

public interface SuggestionProvider {
    interface SuggestionCallback {};
    /**
     * Returns false when the request is refused and true once a fetch has started.
     */
    boolean fetchSuggestions(String query, SuggestionCallback callback);
}
