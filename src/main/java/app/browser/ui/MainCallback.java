package app.browser.ui;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.welrito.browserz.activity.BrowserMainActivity;

public class MainCallback implements OnSuccessListener<Object> {
    public final BrowserMainActivity activity;
    public MainCallback(BrowserMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object o) {
        // The cast assumes only AppUpdateInfo objects are delivered here; any other type throws
        // ClassCastException.
        AppUpdateInfo info = (AppUpdateInfo) o;
        // hands qualifying update info to the activity
        if(info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)){
            BrowserMainActivity.startUpdateFlow(activity, info);
        }
    }
}
