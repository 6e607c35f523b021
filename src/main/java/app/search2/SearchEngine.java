/*
 * The contract each engine fills: display name, search URL prefix, query parameter, icon resource
 * and suggestion source.
 */
package app.search2;

public interface SearchEngine {
    String getName();
    String getSearchUrl();
    int getIconRes();
    String getQueryParameter();
    SuggestionProvider getSuggestionProvider();
}
