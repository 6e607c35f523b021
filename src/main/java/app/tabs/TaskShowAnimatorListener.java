/*
 * Animator listener that makes the preview and deck views visible when a show animation starts,
 * and at the end hides the preview, restores its full alpha and clears its thumbnail.
 */
package app.tabs;

import android.animation.Animator;
import android.view.View;

public class TaskShowAnimatorListener implements Animator.AnimatorListener {

    public final WebTabsFragment fragment;

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    public TaskShowAnimatorListener(WebTabsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Alpha is reset so the next animation on this preview starts opaque.
        fragment.previewView.setAlpha(1.0f);
        fragment.previewView.setVisibility(View.GONE);
        fragment.previewHolder.thumbnail.setImageBitmap(null);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        fragment.previewView.setVisibility(View.VISIBLE);
        fragment.deckView.setVisibility(View.VISIBLE);
    }
}
