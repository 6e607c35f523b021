/*
 * Describes Yahoo to the search layer: its name, the search URL the query is appended to, the
 * query parameter p and an icon. Its suggestions come from its own GoogleSuggestionProvider
 * instance.
 */
package app.search2;

import com.welrito.browserz.R;

public class YahooSearchEngine implements SearchEngine {

    public SuggestionProvider suggestionProvider = new GoogleSuggestionProvider();
    @Override
    public String getName() {
        return "Yahoo";
    }

    @Override
    public String getSearchUrl() {
        return "https://search.yahoo.com/search?p=";
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_yahoo;
    }

    @Override
    public String getQueryParameter() {
        return "p";
    }

    @Override
    public SuggestionProvider getSuggestionProvider() {
        return this.suggestionProvider;
    }

}
