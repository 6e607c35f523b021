/*
 * Describes Baidu to the search layer: its name, the search URL the query is appended to, the
 * query parameter wd, an icon resource, and one BaiduSuggestionProvider kept for the engine's
 * lifetime.
 */
package app.search2;

import com.welrito.browserz.R;

public class BaiduSearchEngine implements SearchEngine {

    public BaiduSuggestionProvider suggestionProvider = new BaiduSuggestionProvider();

    @Override
    public String getName() {
        return "Baidu";
    }

    @Override
    public String getSearchUrl() {
        return "https://www.baidu.com/s?wd=";
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_google_24;
    }

    @Override
    public String getQueryParameter() {
        return "wd";
    }

    @Override
    public SuggestionProvider getSuggestionProvider() {
        return this.suggestionProvider;
    }

}
