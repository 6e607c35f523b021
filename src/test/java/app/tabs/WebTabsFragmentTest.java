package app.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.browser.ui.TabsController;

import com.welrito.browserz.R;
import com.welrito.browserz.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebTabsFragmentTest {

    private final List<String> calls = new ArrayList<>();
    private WebTabsFragment fragment;

    @Before
    public void setUp() {
        TestSupport.reset();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        frame.setId(View.generateViewId());
        activity.setContentView(frame);
        fragment = new WebTabsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(frame.getId(), fragment).commitNow();
        TaskItem current = new TaskItem("B", null, null);
        current.selected = true;
        fragment.tabs = new ArrayList<>(Arrays.asList(new TaskItem("A", null, null), current, new TaskItem("C", null, null)));
        fragment.currentIndex = 1;
        fragment.listener = new TabsController() {
            public void tabRemoved(int position) {
                calls.add("removed " + position);
            }

            public void tabSwitch(int position) {
                calls.add("switch " + position);
            }
        };
        fragment.deckView.notifyDataChanged(0);
        ShadowLooper.idleMainLooper();
    }

    private String titles() {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < fragment.deckView.getChildCount(); i++) {
            titles.append(((TextView) fragment.deckView.getChildAt(i).findViewById(R.id.task_title)).getText());
        }
        return titles.toString();
    }

    @Test
    public void cardsShowTabsAndTapSwitches() {
        assertEquals("ABC", titles());
        assertFalse(fragment.deckView.getChildAt(0).isSelected());
        assertTrue(fragment.deckView.getChildAt(1).isSelected());
        fragment.deckView.getChildAt(2).performClick();
        assertEquals(Arrays.asList("switch 2"), calls);
    }

    @Test
    public void closeIconAndSwipeCloseCards() {
        fragment.deckView.getChildAt(0).findViewById(R.id.task_close_iv).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("BC", titles());
        // The remaining cards were bound again for their new positions.
        fragment.deckView.getChildAt(1).performClick();

        View card = fragment.deckView.getChildAt(0);
        float x = card.getLeft() + card.getWidth() / 2f;
        float y = card.getTop() + 10;
        long t = SystemClock.uptimeMillis();
        float[] xs = {x, x + 20, x + card.getWidth() / 2f, x + card.getWidth() / 2f};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            fragment.deckView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, actions[i], xs[i], y, 0));
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("removed 0", "switch 1", "removed 0"), calls);
        assertEquals("C", titles());
        assertEquals(1, fragment.tabs.size());
    }
}
