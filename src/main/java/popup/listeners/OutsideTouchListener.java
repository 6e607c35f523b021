/*
 * Consumes touches that land outside a popup, judged against the popup's stored width and height,
 * and logs them together with those sizes. Touches inside the popup return false and are left for
 * other handling.
 */
package popup.listeners;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import shared.text.util.builders.StringBuilders;

public class OutsideTouchListener implements View.OnTouchListener
{
    public final EasyPopup popup;
    
    public OutsideTouchListener(final EasyPopup popup) {
        super();
        this.popup = popup;
    }
    
    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // Coordinates are relative to the view, so negative values or values at or beyond the
        // width or height lie outside. Example: with width 200, a press at x 200 is outside, while
        // one at x 199 is inside.
        final int x = (int)motionEvent.getX();
        final int y = (int)motionEvent.getY();
        // A press outside the popup bounds is consumed
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN
                && (x < 0 || x >= this.popup.width || y < 0 || y >= this.popup.height)) {
            final StringBuilder message = StringBuilders.newBuilder("onTouch outside:mWidth=");
            message.append(this.popup.width);
            message.append(",mHeight=");
            message.append(this.popup.height);

            Log.d("EasyPopup", message.toString());
            return true;
        }
        // ACTION_OUTSIDE is delivered when a touch falls outside the window itself, so it is
        // consumed whatever its coordinates.
        if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
            final StringBuilder eventMessage = StringBuilders.newBuilder("onTouch outside event:mWidth=");
            eventMessage.append(this.popup.width);
            eventMessage.append(",mHeight=");
            eventMessage.append(this.popup.height);
            Log.d("EasyPopup", eventMessage.toString());
            return true;
        }
        return false;
    }
}
