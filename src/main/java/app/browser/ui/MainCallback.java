package app.browser.ui;

import c.g.b.d.a.a.a_2;
import c.g.b.d.a.a.c_2;
import c.g.b.d.a.a.s;
import c.g.b.d.a.h.b_2;

import com.welrito.browserz.activity.BrowserMainActivity;

public class MainCallback implements b_2 {
    public final BrowserMainActivity activity;
    public MainCallback(BrowserMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object o) {
        // The cast assumes only a_2 objects are delivered here; any other type throws
        // ClassCastException.
        a_2 info = (a_2) o;
        // hands qualifying update info to the activity
        if(((s) info).c_4 == 2 && info.a(c_2.a(0))!=null){
            BrowserMainActivity.startUpdateFlow(activity, info);
        }
    }
}
