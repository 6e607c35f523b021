/*
 * Exercises the URL input's suggestions against engine hosts served by a local HttpServer.
 * playTheEngines runs once per class: it starts the server and installs a JVM-wide https handler
 * that sends requests for any host in REPLIES to that server, with the host as the first path
 * segment, and the server fills that host's template with the decoded query. openInput starts the
 * main screen with a chosen engine index and opens the input; type sets text, waits until the
 * adapter's suggestion list object is replaced, and reads the labels of the bound rows. REPLIES
 * must hold a template for a host before the app asks it, and setUp refills them because tests
 * overwrite some.
 */
package com.welrito.browserz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.browser.search.SearchFragment;
import app.db.HistoryDatabase;
import app.search.SearchEngineManager;
import app.search2.DuckDuckGoSuggestionProvider;
import app.settings2.SettingsStore;

import app.util.Utils;

import com.welrito.browserz.MainApp;
import com.welrito.browserz.R;
import com.welrito.browserz.TestSupport;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SuggestionsTest {

    /** The engines' hosts, played on this machine: each answers its template for the query it got. */
    private static final Map<String, String> REPLIES = new ConcurrentHashMap<>();
    /**
     * Shared by every test; port 0 lets the system pick a free one, read back when requests are
     * rerouted.
     */
    private static HttpServer hosts;

    @BeforeClass
    public static void playTheEngines() throws IOException {
        hosts = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        hosts.createContext("/", exchange -> {
            // Rerouted paths look like "/host/rest", so splitting on "/" gives "", "host", ... and
            // index 1 names the template.
            String host = exchange.getRequestURI().getPath().split("/")[1];
            String query = "";
            // Engines send the query as q or wd; when both appear the later pair wins.
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                if (pair.startsWith("q=") || pair.startsWith("wd=")) {
                    query = URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "ISO-8859-1");
                }
            }
            String template = REPLIES.get(host);
            // XML templates get "&" escaped, so "r&b" goes into the attribute as "r&amp;b" and
            // parses back to "r&b"; JSON templates take the query as it came.
            byte[] body = String.format(template, template.startsWith("<") ? query.replace("&", "&amp;") : query)
                    .getBytes(StandardCharsets.UTF_8);
            // The body length is known up front, so the reply is sent with a fixed length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        hosts.start();
        // Made before the factory is installed, this URL keeps the JVM's default https handler,
        // and new URL(real, spec) reuses that handler for https hosts not in REPLIES.
        URL real = new URL("https://example.com/");
        // The factory can be set only once per JVM, hence @BeforeClass; returning null for other
        // protocols leaves their default handlers in place.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                // other hosts keep the JVM's own handler, which the URL made before this one holds
                return REPLIES.containsKey(url.getHost())
                        ? new URL("http://127.0.0.1:" + hosts.getAddress().getPort() + "/" + url.getHost() + url.getFile()).openConnection()
                        : new URL(real, url.toExternalForm()).openConnection();
            }
        });
    }

    @Before
    public void setUp() {
        TestSupport.reset();
        // %1$s can appear several times in a template and every use gets the same query.
        REPLIES.put("google.com", "<?xml version=\"1.0\"?><toplevel>"
                + "<CompleteSuggestion><suggestion data=\"%1$s videos\"/></CompleteSuggestion>"
                + "<CompleteSuggestion><suggestion data=\"%1$s food\"/></CompleteSuggestion></toplevel>");
        REPLIES.put("duckduckgo.com", "[{\"phrase\":\"%1$s videos\"},{\"phrase\":\"%1$s food\"}]");
        REPLIES.put("www.baidu.com", "{\"q\":\"%1$s\",\"g\":[{\"type\":\"sug\",\"q\":\"%1$s videos\"},"
                + "{\"type\":\"sug\",\"q\":\"%1$s food\"}]}");
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given time and runs whatever falls due,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the main screen with the engine at an index and opens its URL input. */
    private static SearchFragment openInput(ActivityController<BrowserMainActivity> controller, int engine) {
        // The engine index is stored and the cached engine dropped, so nothing carries over from
        // an earlier test or loop round.
        SettingsStore.getInstance().putInt("search", engine);
        SearchEngineManager.engine = null;
        BrowserMainActivity activity = controller.setup().get();
        activity.findViewById(R.id.web_home_search).performClick();
        idle(10);
        SearchFragment input = activity.homeSearchFragment;
        // the input asks for the empty text it starts with
        waitFor(input, null);
        return input;
    }

    /** Idles the main looper until the engine's reply replaces the suggestions it had. */
    private static void waitFor(SearchFragment input, List<String> before) {
        // Gives a reply at most 10 seconds of real time; the loop compares by reference, because
        // each reply installs a new list object.
        long end = System.nanoTime() + 10_000_000_000L;
        do {
            idle(10);
        } while (input.suggestionAdapter.suggestions == before && System.nanoTime() < end);
        // The extra 100 ms lets the rows of the new list be laid out and bound before they are
        // read.
        idle(100);
    }

    /** Types the text and returns the rows shown once the engine answered. */
    private static List<String> type(SearchFragment input, String text) {
        List<String> before = input.suggestionAdapter.suggestions;
        input.searchEdit.setText(text);
        waitFor(input, before);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < input.suggestionAdapter.getItemCount(); i++) {
            // Rows are read from the view holders, so every adapter position must have been laid
            // out.
            RecyclerView.ViewHolder row = input.resultList.findViewHolderForAdapterPosition(i);
            TextView label = row instanceof SearchFragment.HistoryViewHolder
                    ? ((SearchFragment.HistoryViewHolder) row).titleText
                    : ((SearchFragment.SearchCompleteViewHolder) row).textView;
            rows.add(label.getText().toString());
        }
        return rows;
    }

    /** Saves a visit, a few milliseconds after the one before. */
    private static void visit(String url, String title) throws InterruptedException {
        // The short sleep keeps visit times distinct, so newest-first order is certain.
        Thread.sleep(5);
        HistoryDatabase.getInstance(MainApp.instance).saveHistory(Utils.getUserId(), url, title, null);
    }

    @Test
    public void typingShowsMatchingHistoryFirstThenTheEngineSuggestions() throws Exception {
        visit("https://cats.example/1", "Old cats");
        visit("https://pets.example/", "Cat care");
        visit("https://birds.example/", "Birds");
        visit("https://cats.example/2", "Cats two");
        visit("https://cats.example/3", "Cats three");
        // Six suggestions are served so the cap of five shows.
        StringBuilder reply = new StringBuilder("<toplevel>");
        for (int i = 1; i <= 6; i++) {
            reply.append("<CompleteSuggestion><suggestion data=\"%1$s ").append(i).append("\"/></CompleteSuggestion>");
        }
        REPLIES.put("google.com", reply.append("</toplevel>").toString());
        SearchFragment input = openInput(TestSupport.mainScreen(null), 0);

        // three rows at most, newest first, by URL or title; five suggestions at most
        assertEquals(Arrays.asList("Cats three", "Cats two", "Cat care", "cat 1", "cat 2", "cat 3", "cat 4", "cat 5"),
                type(input, "cat"));
    }

    @Test
    public void eachEngineIsAskedForTheWholeQueryAndParsesItsOwnReply() {
        // Each engine index here has a template in REPLIES; "r&b" shows the ampersand survives
        // both URL encoding and the XML escape.
        for (int engine : new int[] {0, 3, 4}) {
            SearchFragment input = openInput(TestSupport.mainScreen(null), engine);
            assertEquals("engine " + engine, Arrays.asList("r&b videos", "r&b food"), type(input, "r&b"));
        }
    }

    @Test
    public void tappingARowSearchesIt() throws Exception {
        visit("https://cats.example/", "Cats");
        SearchFragment input = openInput(TestSupport.mainScreen(null), 0);
        BrowserMainActivity activity = (BrowserMainActivity) input.getActivity();
        type(input, "cat");
        // Rows are one history row "Cats", then "cat videos", then "cat food"; position 2 searches
        // "cat food", sent as q=cat+food.
        input.resultList.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle(100);
        assertEquals("https://www.google.com/search?client=orbitsoft&ie=UTF-8&oe=UTF-8&q=cat+food",
                shadowOf(activity.currentTab().webView).getLastLoadedUrl());
        assertTrue(input.isHidden());

        // a history row opens its page
        List<String> before = input.suggestionAdapter.suggestions;
        activity.homeButton.performClick();
        activity.showUrlInput();
        waitFor(input, before);
        type(input, "cat");
        input.resultList.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("https://cats.example/", shadowOf(activity.currentTab().webView).getLastLoadedUrl());
    }

    @Test
    public void theEngineIconOpensTheChooserAndANewEngineChangesIconAndSuggestions() {
        ActivityController<BrowserMainActivity> controller = TestSupport.mainScreen(null);
        SearchFragment input = openInput(controller, 0);
        assertEquals(Arrays.asList("cat videos", "cat food"), type(input, "cat"));
        input.engineIcon.performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("search_engine", false));

        // The main screen is paused and stopped while settings runs on top of it, as in real use;
        // restarting it below is when it picks up the new engine.
        controller.pause().stop();
        Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        // The search_engine extra makes settings show the engine dialog at once, so no row is
        // clicked; item 3 selects the engine whose icon and provider are checked below.
        TestSupport.clickItem(TestSupport.latestDialog(), 3);
        TestSupport.clickButton(TestSupport.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        controller.restart().resume();
        idle(100);

        assertEquals(R.drawable.ic_duckduckgo_18, shadowOf(input.engineIcon.getDrawable()).getCreatedFromResId());
        assertTrue(input.suggestionProvider instanceof DuckDuckGoSuggestionProvider);
        // the same day, the new engine is asked for its own answer
        REPLIES.put("duckduckgo.com", "[{\"phrase\":\"%s toys\"}]");
        // This template uses %s instead of %1$s and holds one suggestion, so the single row shows
        // the new reply was fetched.
        assertEquals(Arrays.asList("cat toys"), type(input, "cat"));
    }
}
