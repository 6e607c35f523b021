/*
 * Describes DuckDuckGo to the search layer: its name, the search URL the query is appended to, the
 * query parameter q, an icon, and one DuckDuckGoSuggestionProvider kept for the engine's lifetime.
 */
package app.search2;

import com.welrito.browserz.R;

public class DuckDuckGoSearchEngine implements SearchEngine {

    public SuggestionProvider suggestionProvider = new DuckDuckGoSuggestionProvider();

    @Override
    public String getName() {
        return "DuckDuckGo";
    }

    @Override
    public String getSearchUrl() {
        return "https://duckduckgo.com/?t=orbitsoft&q=";
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_duckduckgo_18;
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
