/*
 * Opens the tab switcher panel and, when it can, animates the chosen tab's preview from the whole
 * deck area onto that tab's card. The preview view holder is rebuilt from the tab's title, favicon
 * and thumbnail, then a 200 ms ValueAnimator drives the fragment's TabBoundsUpdater between the
 * two rectangles. TaskShowAnimatorListener receives the animator's start and end.
 */
package app.browser.ui;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import app.tabs.TaskItem;
import app.tabs.TaskShowAnimatorListener;
import app.tabs.WebTabsFragment;

import app.util.Utils;

import java.util.List;

/**
 * Shows the tabs panel, its deck at the current tab: the current tab's preview shrinks from the
 * whole deck area onto its card.
 */
public class ShowTabsRunnable implements Runnable {

    public final BrowserActivity activity;
    public final List<TaskItem> tasks;
    public final int selected;

    public ShowTabsRunnable(BrowserActivity activity, List<TaskItem> tasks, int selected) {
        this.activity = activity;
        this.tasks = tasks;
        this.selected = selected;
    }

    @Override
    public void run() {
        // Shown first, so the panel appears even when the animation below is skipped.
        activity.tabsPanel.setVisibility(View.VISIBLE);
        WebTabsFragment fragment = activity.tabSwitcherFragment;
        // An out-of-range index, such as -1 with no tabs, leaves the panel shown without
        // animation.
        if (selected < 0 || selected >= tasks.size()) {
            return;
        }
        // Null when the deck has no card view for this task, for example before it is laid out;
        // then there is no animation.
        FrameLayout card = fragment.deckView.getChildViewForItem(tasks.get(selected));
        if (card == null) {
            return;
        }
        TaskItem task = tasks.get(selected);
        // A new holder over the same preview view on every run, so it never shows an earlier tab's
        // data.
        fragment.previewHolder = new WebTabsFragment.TaskViewHolder(fragment.previewView);
        fragment.previewHolder.title.setText(task.title);
        fragment.previewHolder.favicon.setImageBitmap(task.favicon);
        fragment.previewHolder.thumbnail.setImageBitmap(task.thumbnail);
        // The deck's own bounds with origin 0,0, while the card's rectangle comes from
        // Utils.getScreenRect.
        Rect deckRect = new Rect(0, 0, fragment.deckView.getWidth(), fragment.deckView.getHeight());
        // Animates a fraction from 0 to 1 over 200 ms; the updater maps it between the two
        // rectangles.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(200);
        animator.addUpdateListener(fragment.new TabBoundsUpdater(deckRect, Utils.getScreenRect(card), 1f, 1f));
        animator.addListener(new TaskShowAnimatorListener(fragment));
        animator.start();
    }
}
