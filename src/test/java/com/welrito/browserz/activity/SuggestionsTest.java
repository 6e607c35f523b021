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

import c.g.b.b.e.a.c12;

import com.welrito.browserz.MainApp;
import com.welrito.browserz.R;
import com.welrito.browserz.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SuggestionsTest {

    private static final String GOOGLE_REPLY = "<?xml version=\"1.0\"?><toplevel>"
            + "<CompleteSuggestion><suggestion data=\"cat videos\"/></CompleteSuggestion>"
            + "<CompleteSuggestion><suggestion data=\"cat food\"/></CompleteSuggestion></toplevel>";

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the main screen with the engine at an index and opens its URL input. */
    private static SearchFragment openInput(ActivityController<BrowserMainActivity> controller, int engine) {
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
        long end = System.nanoTime() + 10_000_000_000L;
        do {
            idle(10);
        } while (input.suggestionAdapter.suggestions == before && System.nanoTime() < end);
        idle(100);
    }

    /** Writes the engine's reply for a query where the provider caches a day's replies. */
    private static void cache(String query, String reply) throws IOException {
        File file = new File(MainApp.instance.getCacheDir(), query.hashCode() + ".sgg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(reply.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Types the text and returns the rows shown once the engine answered. */
    private static List<String> type(SearchFragment input, String text) {
        List<String> before = input.suggestionAdapter.suggestions;
        input.searchEdit.setText(text);
        waitFor(input, before);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < input.suggestionAdapter.getItemCount(); i++) {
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
        Thread.sleep(5);
        HistoryDatabase.getInstance(MainApp.instance).saveHistory(c12.W(), url, title, null);
    }

    @Test
    public void typingShowsMatchingHistoryFirstThenTheEngineSuggestions() throws Exception {
        visit("https://cats.example/1", "Old cats");
        visit("https://pets.example/", "Cat care");
        visit("https://birds.example/", "Birds");
        visit("https://cats.example/2", "Cats two");
        visit("https://cats.example/3", "Cats three");
        StringBuilder reply = new StringBuilder("<toplevel>");
        for (int i = 1; i <= 6; i++) {
            reply.append("<CompleteSuggestion><suggestion data=\"cat ").append(i).append("\"/></CompleteSuggestion>");
        }
        cache("cat", reply.append("</toplevel>").toString());
        SearchFragment input = openInput(TestSupport.mainScreen(null), 0);

        // three rows at most, newest first, by URL or title; five suggestions at most
        assertEquals(Arrays.asList("Cats three", "Cats two", "Cat care", "cat 1", "cat 2", "cat 3", "cat 4", "cat 5"),
                type(input, "cat"));
    }

    @Test
    public void eachEngineParsesItsOwnReply() throws IOException {
        String[] replies = {
                GOOGLE_REPLY,
                "[{\"phrase\":\"cat videos\"},{\"phrase\":\"cat food\"}]",
                "{\"q\":\"cat\",\"g\":[{\"type\":\"sug\",\"q\":\"cat videos\"},{\"type\":\"sug\",\"q\":\"cat food\"}]}"};
        int[] engines = {0, 3, 4};
        for (int i = 0; i < engines.length; i++) {
            cache("cat", replies[i]);
            SearchFragment input = openInput(TestSupport.mainScreen(null), engines[i]);
            assertEquals("engine " + engines[i], Arrays.asList("cat videos", "cat food"), type(input, "cat"));
        }
    }

    @Test
    public void tappingARowSearchesIt() throws Exception {
        visit("https://cats.example/", "Cats");
        cache("cat", GOOGLE_REPLY);
        SearchFragment input = openInput(TestSupport.mainScreen(null), 0);
        BrowserMainActivity activity = (BrowserMainActivity) input.getActivity();
        type(input, "cat");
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
    public void theEngineIconOpensTheChooserAndANewEngineChangesIconAndSuggestions() throws IOException {
        ActivityController<BrowserMainActivity> controller = TestSupport.mainScreen(null);
        SearchFragment input = openInput(controller, 0);
        input.engineIcon.performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("search_engine", false));

        controller.pause().stop();
        Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        TestSupport.clickItem(TestSupport.latestDialog(), 3);
        TestSupport.clickButton(TestSupport.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        controller.restart().resume();
        idle(100);

        assertEquals(R.drawable.ic_duckduckgo_18, shadowOf(input.engineIcon.getDrawable()).getCreatedFromResId());
        assertTrue(input.engine instanceof DuckDuckGoSuggestionProvider);
        cache("cat", "[{\"phrase\":\"cat toys\"}]");
        assertEquals(Arrays.asList("cat toys"), type(input, "cat"));
    }
}
