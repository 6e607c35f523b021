package app.dialog;

import android.content.DialogInterface;

import app.util.Utils;

public final class ConfirmMultiClickListener implements DialogInterface.OnClickListener {

    public final CheckedCallback callback;

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
        if (null != callback) {
            // Passes the Utils.multiChoiceChecked array itself, not a copy, so the callback shares the array
            // MultiChoiceListener writes.
            callback.onSelectionConfirmed(Utils.multiChoiceChecked);

        }

    }

    public ConfirmMultiClickListener(CheckedCallback callback) {
        this.callback = callback;
    }

}
