/*
 * Holds one static reference to the long-press menu currently shown, shared app-wide.
 */
package app.contextmenu2;

import app.contextmenu.LongPressMenu;

/**
 * 静态持有的listener
 */
public class MenuListenerHolder {
    public static LongPressMenu shownMenu;
}
