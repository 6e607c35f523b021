/*
 * Closes the owning popup's window when the back key is pressed and consumes that key; every other
 * key passes through.
 */
package popup.listeners;

import android.view.KeyEvent;
import android.view.View;

public class DismissKeyListener implements View.OnKeyListener
{
    public final EasyPopup popup;
    
    public DismissKeyListener(EasyPopup popup) {
        super();
        this.popup = popup;
    }
    
    @Override
    public boolean onKey(final View view, final int keyCode, final KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.popup.popupWindow.dismiss();
            return true;
        }
        return false;
    }
}
