/*
 * Holds one tab's title, thumbnail and favicon, plus a selected flag that the deck copies onto its
 * card.
 */
package app.tabs;

import android.graphics.Bitmap;

public class TaskItem {

    public String title;
    public Bitmap thumbnail;
    public Bitmap favicon;

    public boolean selected = false;

    public TaskItem(String title, Bitmap thumbnail, Bitmap favicon) {
        this.title = title;
        this.thumbnail = thumbnail;
        this.favicon = favicon;
    }
}
