/*
 * Builds context-menu entries, each pairing a title read from the app's string resources with the
 * MenuAction it triggers. The shared entries are built when the class first loads and read
 * MainApp.instance's resources, so that instance must exist before first use.
 */
package app.contextmenu2;

import com.welrito.browserz.MainApp;
import com.welrito.browserz.R;

/**
 * 就是菜单项
 */
public class MenuItem2 {

    static {
        MainApp.instance.getResources().getString(R.string.open_link);
    }

    /**
     * Titles are resolved once, when the class loads, so a later language change does not update
     * these shared entries.
     */
    public static final MenuItem2
            newTab = new MenuItem2(MainApp.instance.getResources().getString(R.string.open_new_tab), MenuAction.new_tab),
            newTabNoShow = new MenuItem2(MainApp.instance.getResources().getString(R.string.open_without_show), MenuAction.new_tab_noshow),
            openImage = new MenuItem2(MainApp.instance.getResources().getString(R.string.open_image), MenuAction.open_image),
            shareLink = new MenuItem2(MainApp.instance.getResources().getString(R.string.share_link), MenuAction.share_link),
            shareImage = new MenuItem2(MainApp.instance.getResources().getString(R.string.share_image), MenuAction.share_image),
            saveImage = new MenuItem2(MainApp.instance.getResources().getString(R.string.save_image), MenuAction.save),
            copyLink = new MenuItem2(MainApp.instance.getResources().getString(R.string.copy_link), MenuAction.copy),
            openLink = new MenuItem2(MainApp.instance.getResources().getString(R.string.open_link), MenuAction.open_link);
    /**
     * Public and mutable: changing title or action on a shared entry changes it for every menu
     * using it.
     */
    public String title;
    public MenuAction action;

    public MenuItem2(String title, MenuAction action){
        this.title = title;
        this.action = action;
    }

}
