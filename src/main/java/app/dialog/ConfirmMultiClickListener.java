package app.dialog;

import android.content.DialogInterface;

import c.g.b.b.e.a.c12;

public final class ConfirmMultiClickListener implements DialogInterface.OnClickListener {

    public final CheckedCallback callback;

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
        if (null != callback) {
            // Passes the c12.e array itself, not a copy, so the callback shares the array
            // MultiChoiceListener writes.
            callback.onSelectionConfirmed(c12.e);

        }

    }

    public ConfirmMultiClickListener(CheckedCallback c) {
        callback = c;
    }

}
