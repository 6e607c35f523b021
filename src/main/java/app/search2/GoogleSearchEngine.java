/*
 * Describes Google to the search layer: its name, the search URL the query is appended to, the
 * query parameter q, an icon, and one GoogleSuggestionProvider kept for the engine's lifetime.
 */
package app.search2;

import com.welrito.browserz.R;

public class GoogleSearchEngine implements SearchEngine {

    public GoogleSuggestionProvider suggestionProvider = new GoogleSuggestionProvider();
    @Override
    public String getName() {
        return "Google";
    }

    @Override
    public String getSearchUrl() {
        return "https://www.google.com/search?client=orbitsoft&ie=UTF-8&oe=UTF-8&q=";
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_google_24;
    }

    @Override
    public String getQueryParameter() {
        return "q";
    }

    @Override
    public SuggestionProvider getSuggestionProvider() {
        return this.suggestionProvider;
    }

}
