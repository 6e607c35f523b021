package c.b.a.a;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.billy.android.swipe.SmartSwipeWrapper;

/**
 * Stand-in for the swipe library's entry point, which no registry serves: wraps a screen's content
 * so that its consumers see the horizontal swipes made over it.
 */
public class e_2 {

    /**
     * Moves the activity's content into a new wrapper, which takes its place.
     */
    public static SmartSwipeWrapper e(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        SmartSwipeWrapper wrapper = new SmartSwipeWrapper(activity);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            wrapper.addView(child, child.getLayoutParams());
        }
        content.addView(wrapper, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return wrapper;
    }
}
