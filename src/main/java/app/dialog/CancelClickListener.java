/*
 * Dialog button listener that cancels the dialog, so cancel listeners run too.
 */
package app.dialog;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.cancel();

    }

}
