package app.dialog;

import android.content.DialogInterface;

import c.g.b.b.e.a.c12;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final IndexCallback callback;

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Dismisses first. With a null callback the dialog just closes, and the button index which
        // is ignored.
        dialog.dismiss();
        if (null != callback) {
            callback.onIndexSelected(c12.d);

        }

    }

    public ConfirmClickListener(IndexCallback c) {
        callback = c;
    }

}
