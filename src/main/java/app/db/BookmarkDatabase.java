/*
 * SQLite helper keeping bookmarks and home-screen icons in one database, shared through a lazily
 * created static instance. The writable handle is opened in the constructor and kept in a static
 * field, and getInstance checks that field to decide whether to rebuild the helper.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BookmarkDatabase extends SQLiteOpenHelper {
    public static BookmarkDatabase instance;
    public static SQLiteDatabase database;

    public BookmarkDatabase(Context context){
        // Passing the application context keeps the helper from holding on to an activity.
        super(context.getApplicationContext(), "bookmark_db", null, 1);
        database = getWritableDatabase();
    }

    public static BookmarkDatabase getInstance(Context context){
        // A missing or closed handle marks the cached helper as stale, so a new one is built.
        if (instance != null && !instance.isInstanceDead()){
            return instance;
        }
        instance = new BookmarkDatabase(context);
        return instance;
    }

    private boolean isInstanceDead() {
        return database == null || !database.isOpen();
    }

    @Override
    public synchronized void close() {
        if(database != null) {
            database.close();
        }
        super.close();
    }
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE bookmark(id INTEGER PRIMARY KEY,url TEXT,title TEXT,favicon TEXT,userId TEXT,time INTEGER)");
        db.execSQL("CREATE TABLE home_icon(id INTEGER PRIMARY KEY,url TEXT,title TEXT,favicon TEXT,iamgeid TEXT,userId TEXT,time INTEGER,extra TEXT)");
    }

    /**
     * Any version change drops both tables and recreates them, discarding every stored row.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        db.execSQL("DROP TABLE IF EXISTS home_icon");
        db.execSQL("DROP TABLE IF EXISTS bookmark");
        onCreate(db);
    }
}
