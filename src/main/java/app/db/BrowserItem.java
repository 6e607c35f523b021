/*
 * Plain data holder for one browser entry. Items sort by title. Equality and hashing use type,
 * iconResId, icon, title and url, and leave out favicon, time, id and iconRes.
 */
package app.db;

import android.graphics.Bitmap;

// 浏览器项目bean
public class BrowserItem implements Comparable<Object> {
    public String url;
    public String title;
    public int type;
    public String favicon;
    public Bitmap icon;
    public int iconResId;
    public long time ;
    /** The row id in its table. */
    public int id;
    /** The drawable shown for the item when it has no icon. */
    public int iconRes;
    // Default
    public BrowserItem() {
        // Url and title start as empty strings so compareTo, equals and hashCode can call methods
        // on them without null checks.
        type = 0;
        url = "";
        title = "";
        icon = null;
        iconResId = 0;
        time = 0;
    }

    public int compareTo(Object item) {
        // An argument that is not a BrowserItem throws ClassCastException.
        BrowserItem other = (BrowserItem) item;
        return this.title.compareTo(other.title);
    }

    public void setTitle(String title) {
        // Null is stored as an empty string to keep the title non-null.
        this.title = (title == null) ? "" : title;
    }

    public void setUrl(String url) {
        this.url = (url == null) ? "" : url;
    }


    @Override
    public boolean equals(Object other) {
        if(this==other){
            return true;
        }
        if(other==null || BrowserItem.class!=other.getClass()){
            return false;
        }
        BrowserItem rhs = (BrowserItem) other;

        if(type != rhs.type){
            return false;
        }
        if(iconResId != rhs.iconResId){
            return false;
        }
        // A null icon matches only another null icon.
        if( this.icon != null ? ! this.icon.equals(rhs.icon) : rhs.icon != null){
            return false;
        }
        if(!this.title.equals(rhs.title)){
            return false;
        }
        if(!this.url.equals(rhs.url)){
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, multiplying by 31 at each step, so equal
        // items always hash equally.
        int hash = type;
        hash = 31 * hash + url.hashCode();
        hash = 31 * hash + title.hashCode();
        hash = 31 * hash + (icon != null ? icon.hashCode(): 0);
        hash = 31 * hash + iconResId;
        return hash;
    }

    @Override
    public String toString() {
        return title;
    }

}
