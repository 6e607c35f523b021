/*
 * On confirm, closes the dialog and passes the index SingleChoiceListener last stored in
 * Utils.singleChoiceIndex to the callback; with a null callback it only closes.
 */
package app.dialog;

import android.content.DialogInterface;

import app.util.Utils;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final IndexCallback callback;

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
        if (null != callback) {
            callback.onIndexSelected(Utils.singleChoiceIndex);

        }

    }

    public ConfirmClickListener(IndexCallback callback) {
        this.callback = callback;
    }

}
