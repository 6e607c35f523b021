/*
 * Handles a tap on one of the add-favorite dialog's buttons. It reads the trimmed name and URL
 * from two text fields and passes them to a FavoriteAddCallback, with a type chosen by which
 * button was tapped. It then logs an analytics event and closes the dialog.
 */
package app.bookmark;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.Analytics;

import com.welrito.browserz.R;

public final class AddFavoriteClickListener implements View.OnClickListener {

    public final EditText nameInput;
    public final EditText urlInput;
    public final FavoriteAddCallback callback;
    public final Dialog dialog;

    public AddFavoriteClickListener(EditText nameInput, EditText urlInput,
                                    FavoriteAddCallback callback,
                                    Dialog dialog) {
        this.nameInput = nameInput;
        this.urlInput = urlInput;
        this.callback = callback;
        this.dialog = dialog;
    }

    /**
     * Any view other than the two named buttons falls through to type 2. The dialog is cancelled
     * even when the name or URL is blank, so blank input closes it without adding anything; e.g. a
     * name of "  " trims to empty and nothing is passed on.
     */
    @Override public void onClick(View v) {
        String name = nameInput.getText().toString().trim();
        String url = urlInput.getText().toString().trim();
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(url)) {
            // type 0: bookmark, 1: home page, 2: launcher shortcut
            if (v.getId() == R.id.add_to_bookmark) {
                callback.addFavorite(0, name, url);
                Analytics.instance.logEvent("Add to favorites", "bookmark");
            } else if (v.getId() == R.id.add_to_home) {
                callback.addFavorite(1, name, url);
                Analytics.instance.logEvent("Add to favorites", "home favorites");
            } else {
                callback.addFavorite(2, name, url);
                Analytics.instance.logEvent("Add to favorites", "launcher shortcuts");
            }
        }
        dialog.cancel();
    }
}
