/*
 * Base for popup windows. A subclass sets the shared fields in initAttributes(). apply() turns
 * them into a focusable, outside-touchable PopupWindow whose key and touch listeners point back at
 * this object, then hands the content view to initViews(). Dimming is a separate step: applyDim()
 * lays a black drawable over the Activity's decor view, and the dismiss listener set in apply()
 * removes it again and marks the popup dismissed. Callers must run apply() before showing
 * popupWindow. applyDim() only acts when windowContext is an Activity and dimValue is above zero.
 */
package popup.listeners;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The base of the app's popups. A subclass fills initAttributes() with its content view, its size,
 * its animation style and its dim value; apply() builds the PopupWindow from them, and the caller
 * shows it at its anchor view.
 */
public abstract class EasyPopup {

    /** The context. */
    public Context windowContext;
    /** The content view. */
    public View contentView;
    /** How far the screen behind dims while the popup shows, 0 to 1. */
    public float dimValue;
    /** Width and height. */
    public int width;
    /**
     * A zero width or height means wrap content, as apply() reads it.
     */
    public int height;
    /** The window animation style, 0 for none. */
    public int animationStyle;
    /** The window, null until apply() runs. */
    public PopupWindow popupWindow;
    /** Set once the window has been dismissed. */
    public boolean dismissed;
    /** The anchor the popup shows at. */
    public View anchorView;
    /** Dim the screen behind (through applyDim()) when shown. */
    public boolean backgroundDim;
    /**
     * The overlay added by applyDim(), kept so the dismiss listener can remove that same instance;
     * it is null whenever no dim is showing.
     */
    public ColorDrawable dimDrawable;

    /**
     * Fills the content view, the size, the animation and the dim amount.
     */
    public abstract void initAttributes();

    /**
     * Called once the window is built, with its content view.
     */
    public abstract void initViews(View contentView, EasyPopup popup);

    /**
     * Builds the window.
     */
    public void apply() {
        // Runs first so the fields read below hold the subclass's values. contentView must be set
        // here, since it is dereferenced further down.
        initAttributes();
        popupWindow = new PopupWindow(windowContext);
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(width != 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(height != 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
        if (animationStyle != 0) {
            popupWindow.setAnimationStyle(animationStyle);
        }
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new DismissKeyListener(this));
        popupWindow.setTouchInterceptor(new OutsideTouchListener(this));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissed = true;
                // Only an Activity context ever gets an overlay, so the same check guards its
                // removal. Clearing the field lets a later applyDim() start fresh.
                if (dimDrawable != null && windowContext instanceof Activity) {
                    ((Activity) windowContext).getWindow().getDecorView().getOverlay().remove(dimDrawable);
                    dimDrawable = null;
                }
            }
        });
        initViews(contentView, this);
    }

    /**
     * Dims the screen behind by dimValue.
     */
    public void applyDim() {
        if (windowContext instanceof Activity && dimValue > 0) {
            View root = ((Activity) windowContext).getWindow().getDecorView();
            dimDrawable = new ColorDrawable(Color.BLACK);
            // Sized to the decor view as it is at this moment, so this only covers the screen
            // after layout, when width and height are non-zero.
            dimDrawable.setBounds(0, 0, root.getWidth(), root.getHeight());
            // For example, a dimValue of 0.5 gives (int) 127.5 = 127, about half-opaque black.
            dimDrawable.setAlpha((int) (255 * dimValue));
            root.getOverlay().add(dimDrawable);
        }
    }
}
