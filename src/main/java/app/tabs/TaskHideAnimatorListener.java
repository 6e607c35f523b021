/*
 * Animator listener that shows the fragment's preview view while a hide animation runs, then hides
 * it, runs an optional follow-up action and drops the preview's thumbnail bitmap.
 */
package app.tabs;

import android.animation.Animator;
import android.view.View;

public class TaskHideAnimatorListener implements Animator.AnimatorListener {
    public final Runnable endAction;

    public final WebTabsFragment fragment;

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    public TaskHideAnimatorListener(WebTabsFragment fragment, Runnable endAction) {
        this.fragment = fragment;
        this.endAction = endAction;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fragment.previewView.setVisibility(View.GONE);
        if (endAction != null) {
            endAction.run();
        }
        // The thumbnail is still set while endAction runs; a cancelled animation also lands here,
        // because Animator calls onAnimationEnd after onAnimationCancel.
        fragment.previewHolder.thumbnail.setImageBitmap(null);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        fragment.previewView.setVisibility(View.VISIBLE);
        fragment.previewView.setAlpha(1f);
    }
}
