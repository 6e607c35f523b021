package popup.listeners;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The base of the app's popups. A subclass fills c() with its content view e, its size i_2 by
 * j_2, its animation style k_2 and its dim amount f; a() builds the PopupWindow c_4 from them,
 * and the caller shows c_4 at its anchor o.
 */
public abstract class c_2 {

    /** The context. */
    public Context d;
    /** The content view. */
    public View e;
    /** How far the screen behind dims while the popup shows, 0 to 1. */
    public float f;
    /** Width and height. */
    public int i_2;
    public int j_2;
    /** The window animation style, 0 for none. */
    public int k_2;
    /** The window, null until a() runs. */
    public PopupWindow c_4;
    /** Set once the window has been dismissed. */
    public boolean x;
    /** The anchor the popup shows at. */
    public View o;
    /** Dim the screen behind (through e()) when shown. */
    public boolean v;
    public ColorDrawable dimDrawable;

    /**
     * Fills the content view, the size, the animation and the dim amount.
     */
    public abstract void c();

    /**
     * Called once the window is built, with its content view.
     */
    public abstract void d(View contentView, c_2 popup);

    /**
     * Builds the window.
     */
    public void a() {
        c();
        c_4 = new PopupWindow(d);
        c_4.setContentView(e);
        c_4.setWidth(i_2 != 0 ? i_2 : ViewGroup.LayoutParams.WRAP_CONTENT);
        c_4.setHeight(j_2 != 0 ? j_2 : ViewGroup.LayoutParams.WRAP_CONTENT);
        if (k_2 != 0) {
            c_4.setAnimationStyle(k_2);
        }
        c_4.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        c_4.setFocusable(true);
        c_4.setOutsideTouchable(true);
        e.setFocusableInTouchMode(true);
        e.setOnKeyListener(new DismissKeyListener(this));
        c_4.setTouchInterceptor(new OutsideTouchListener(this));
        c_4.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                x = true;
                if (dimDrawable != null && d instanceof Activity) {
                    ((Activity) d).getWindow().getDecorView().getOverlay().remove(dimDrawable);
                    dimDrawable = null;
                }
            }
        });
        d(e, this);
    }

    /**
     * Dims the screen behind by f.
     */
    public void e() {
        if (d instanceof Activity && f > 0) {
            View root = ((Activity) d).getWindow().getDecorView();
            dimDrawable = new ColorDrawable(Color.BLACK);
            dimDrawable.setBounds(0, 0, root.getWidth(), root.getHeight());
            dimDrawable.setAlpha((int) (255 * f));
            root.getOverlay().add(dimDrawable);
        }
    }
}
