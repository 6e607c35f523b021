/*
 * Lazily resolves the current search engine from the saved "search" index and caches it in static
 * fields. It also keeps a static list of listeners for engine changes.
 */
package app.search;

import app.search2.SearchEngine;
import app.settings2.SettingsStore;

import app.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class SearchEngineManager {

    public static SearchEngine engine = null;
    public static int engineIndex;
    public static List<SearchEngineListener> listeners = new ArrayList<>();

    public static SearchEngine getEngine() {
        // Only the first call reads preferences. A later change to the setting is not picked up
        // while engine stays non-null.
        if (engine == null) {
            // the store must exist before its preferences are read
            SettingsStore.getInstance();
            engineIndex = SettingsStore.preferences.getInt("search", 0);
            engine = Utils.getSearchEngine(engineIndex);
        }
        return engine;
    }

    public static String getSearchUrl(){
        return getEngine().getSearchUrl();
    }

    public static boolean isSearchUrl( String url){
        // A url counts as a search url when it contains the engine's search url anywhere as a
        // substring.
        return url.contains(getSearchUrl());
    }

    public static void addListener(SearchEngineListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(SearchEngineListener listener) {
        listeners.remove(listener);
    }

    public interface SearchEngineListener {
        void onEngineChanged();
    }
}
