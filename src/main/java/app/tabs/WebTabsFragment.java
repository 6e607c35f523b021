/*
 * Shows the TaskItem list as a deck of cards and reports closes and switches through listener.
 * onCreateView inflates the container and wires the deck's helpers, with DeckAdapter as its data
 * source and binder. Card and close-icon clicks go to onClick, and swipes go to onViewDismissed;
 * both remove the item from tabs before notifying. animateDismiss slides every card out, and the
 * preview view, moved and faded by the two bounds updaters, is shown and hidden by the animator
 * listeners in this package.
 */
package app.tabs;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.fragment.app.Fragment;

import app.browser.ui.TabsController;
import app.deck.animation.CountedTrigger;
import app.deck.animation.DeckAnimationUtils;
import app.deck.animation.DelayedTrigger;
import app.deck.layout.DeckDismissHandler;
import app.deck.layout.DeckLayoutCalculator;
import app.deck.layout.DeckScrollController;
import app.deck.layout.DeckTouchHandler;
import app.deck.layout.DeckViewPool;

import com.welrito.browserz.R;
import com.welrito.browserz.tasks.TasksContainer;
import com.welrito.browserz.view.deckview.views.DeckChildView;
import com.welrito.browserz.view.deckview.views.DeckView;

import java.util.ArrayList;
import java.util.List;

public class WebTabsFragment extends Fragment implements View.OnClickListener {

    public DeckView<TaskItem> deckView;
    /**
     * The list DeckAdapter.getData hands to the deck; positions in it are what tabRemoved and
     * tabSwitch receive.
     */
    public ArrayList<TaskItem> tabs = new ArrayList<TaskItem>();
    public int currentIndex = 0;
    public View previewView;
    /**
     * Must be set before either animator listener runs, since both read previewHolder.thumbnail.
     */
    public TaskViewHolder previewHolder = null;
    public TabActionListener listener;
    public TasksContainer tasksContainer;

    /**
     * Declares nothing; the fragment casts listener to TabsController before each call, so the
     * object assigned must be one.
     */
    public interface TabActionListener {
    }

    public WebTabsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        tasksContainer = (TasksContainer) inflater.inflate(R.layout.fragment_web_tabs, container, false);

        deckView = (DeckView) tasksContainer.findViewById(R.id.deckview);
        previewView = tasksContainer.findViewById(R.id.preview);
        DeckView<TaskItem> view = deckView;
        // The helpers are attached in dependency order: the layout calculator reads the deck's
        // config, the scroll controller needs that calculator, and the touch handler needs the
        // scroll controller.
        view.callback = deckCallback;
        view.requestLayout();
        view.viewPool = new DeckViewPool<>(view.getContext(), view);
        LayoutInflater.from(view.getContext());
        view.layoutCalculator = new DeckLayoutCalculator<>(view.config);
        view.scrollController = new DeckScrollController(view.getContext(), view.config, view.layoutCalculator);
        // The deck itself receives scroll updates from its controller.
        view.scrollController.scrollCallback = view;
        view.touchHandler = new DeckTouchHandler(view.getContext(), view, view.config, view.scrollController);
        view.dismissTrigger = new DelayedTrigger(view.config.dismissDelay, new DeckDismissHandler(view));

        return tasksContainer;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Created together with the fragment, so the callback exists before onCreateView hands it to
     * the deck.
     */
    public DeckView.Callback<TaskItem> deckCallback = new DeckAdapter();

    /**
     * Gives the deck the fragment's tabs and binds a card to its task: the close icon is tagged
     * with the task and the card with its position, both clicking into the fragment. A card
     * swiped away closes its tab as the close icon does.
     */
    public class DeckAdapter implements DeckView.Callback<TaskItem> {

        @Override
        public List<TaskItem> getData() {
            return tabs;
        }

        @Override
        public void loadViewData(DeckChildView<TaskItem> child, TaskItem item) {
            // A new holder is built on every bind rather than kept on the card.
            TaskViewHolder holder = new TaskViewHolder(child);
            holder.title.setText(item.title);
            holder.favicon.setImageBitmap(item.favicon);
            holder.thumbnail.setImageBitmap(item.thumbnail);
            holder.closeButton.setTag(item);
            holder.closeButton.setOnClickListener(WebTabsFragment.this);
            // The index is fixed at bind time and is what onClick later passes to tabSwitch.
            child.setTag(tabs.indexOf(item));
            child.setOnClickListener(WebTabsFragment.this);
            child.setSelected(item.selected);
        }

        @Override
        public void onViewDismissed(TaskItem item) {
            // indexOf uses equals, which TaskItem leaves as identity, so only this exact item
            // matches; a missing item (-1) is ignored, so a repeated dismissal changes nothing.
            int position = tabs.indexOf(item);
            if (position != -1) {
                tabs.remove(position);
                if (listener != null) {
                    ((TabsController) listener).tabRemoved(position);
                }
            }
        }
    }

    /**
     * Slides every attached card down by one shared offset using its config's exit duration and
     * interpolator; done goes to a CountedTrigger whose count each card's end action brings back
     * down.
     */
    public void animateDismiss(final Runnable done) {
        DeckView<TaskItem> view = deckView;
        Context context = getContext();
        CountedTrigger trigger = new CountedTrigger(context, null, done, null);
        // The increment before the loop, matched by the decrement after it, keeps the count up
        // while animations are being started: 3 cards give 4 increments and 4 decrements (one
        // here, three from end actions), and with no cards this pair alone balances.
        trigger.increment();
        // Scrolling is halted first so the scroll animator cannot move cards while they slide out.
        view.scrollController.stopScrolling();
        DeckAnimationUtils.cancelAnimation(view.scrollController.scrollAnimator);
        DeckLayoutCalculator<TaskItem> calculator = view.layoutCalculator;
        Rect stackRect = calculator.stackRect;
        // Moves a card from the item slot past the stack's bottom: stack top 100, bottom 1500 and
        // item top 300 give 1500 - (300 - 100) = 1300 pixels.
        int offset = stackRect.bottom - (calculator.itemRect.top - stackRect.top);
        int childCount = view.getChildCount();
        for (int i = 0; i < childCount; i++) {
            DeckChildView child = (DeckChildView) view.getChildAt(i);
            ViewPropertyAnimatorCompat animator = ViewCompat.animate(child);
            animator.translationY(offset);
            animator.setStartDelay(0L);
            animator.setListener(null);
            animator.setDuration(child.config.exitDuration);
            animator.setInterpolator(child.config.exitInterpolator);
            Runnable endAction = trigger.decrementAction;
            animator.withEndAction(endAction);
            animator.start();
            trigger.increment();
        }
        trigger.decrement();
    }

    /**
     * A close-icon click removes the tagged item, runs animateRemoval(200) and reports the old
     * position; any other view is read as a card whose Integer tag is the position to switch to.
     * Nothing happens while listener is null.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.task_close_iv) {
            if (listener != null) {
                TaskItem item = (TaskItem) view.getTag();
                int position = tabs.indexOf(item);
                if (position != -1) {
                    tabs.remove(position);
                    deckView.animateRemoval(200);
                    ((TabsController) listener).tabRemoved(position);
                }
            }
        } else if (listener != null) {
            int position = (Integer) view.getTag();
            ((TabsController) listener).tabSwitch(position);
        }
    }

    public static class TaskViewHolder {

        public ImageView favicon;
        public TextView title;
        public ImageView thumbnail;
        public View closeButton;
        public View itemView;

        public TaskViewHolder(View itemView) {
            this.itemView = itemView;
            favicon = (ImageView) itemView.findViewById(R.id.task_favicon);
            title = (TextView) itemView.findViewById(R.id.task_title);
            thumbnail = (ImageView) itemView.findViewById(R.id.task_image);
            closeButton = itemView.findViewById(R.id.task_close_iv);
        }


    }

    /**
     * Moves previewView from startBounds to endBounds while cross-fading it into the deck; the
     * animator must produce Float values, which are read as progress.
     */
    public class TabBoundsFadeUpdater implements ValueAnimator.AnimatorUpdateListener {
        public Rect startBounds;
        public Rect endBounds;

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float progress = (Float) animation.getAnimatedValue();
            // Each edge is interpolated linearly and truncated, so a left edge going from 0 to 100
            // is at 25 when progress is 0.25.
            previewView.layout((int) (((float) startBounds.left) + (((float) (endBounds.left - startBounds.left)) * progress)), (int) (((float) startBounds.top) + (((float) (endBounds.top - startBounds.top)) * progress)), (int) (((float) startBounds.right) + (((float) (endBounds.right - startBounds.right)) * progress)), (int) (((float) startBounds.bottom) + (((float) (endBounds.bottom - startBounds.bottom)) * progress)));
            // The preview fades twice as fast as progress and is fully transparent from halfway on
            // (alpha 0.5 at progress 0.25), while the deck's alpha equals progress.
            previewView.setAlpha(progress <= 0.5f ? 1.0f - (2.0f * progress) : 0.0f);
            deckView.setAlpha(progress);
        }

        public TabBoundsFadeUpdater(Rect startBounds, Rect endBounds, float scaleX, float scaleY) {
            this.startBounds = startBounds;
            this.endBounds = endBounds;
        }
    }

    /**
     * Moves previewView between the two rectangles the same way TabBoundsFadeUpdater does, with no
     * change in alpha.
     */
    public class TabBoundsUpdater implements ValueAnimator.AnimatorUpdateListener {
        public Rect startBounds;
        public Rect endBounds;

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float progress = (Float) animation.getAnimatedValue();
            previewView.layout((int) (((float) startBounds.left) + (((float) (endBounds.left - startBounds.left)) * progress)), (int) (((float) startBounds.top) + (((float) (endBounds.top - startBounds.top)) * progress)), (int) (((float) startBounds.right) + (((float) (endBounds.right - startBounds.right)) * progress)), (int) (((float) startBounds.bottom) + (((float) (endBounds.bottom - startBounds.bottom)) * progress)));
        }

        public TabBoundsUpdater(Rect startBounds, Rect endBounds, float scaleX, float scaleY) {
            this.startBounds = startBounds;
            this.endBounds = endBounds;
        }
    }

}
