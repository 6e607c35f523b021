/*
 * Describes Bing to the search layer: its name, the search URL the query is appended to, the query
 * parameter q and an icon. Its suggestions come from its own GoogleSuggestionProvider instance.
 */
package app.search2;

import com.welrito.browserz.R;

public class BingSearchEngine implements SearchEngine {
    public SuggestionProvider suggestionProvider = new GoogleSuggestionProvider();
    @Override
    public String getName() {
        return "Bing";
    }

    @Override
    public String getSearchUrl() {
        return "https://www.bing.com/search?q=";
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_bing_24;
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
