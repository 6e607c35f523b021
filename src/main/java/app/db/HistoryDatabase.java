package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.text.TextUtils;

import app.util.Utils;

import com.welrito.browserz.MainApp;

/*
 *  this class used to save history
 * */
public class HistoryDatabase extends SQLiteOpenHelper {
    public static HistoryDatabase instance;
    public static SQLiteDatabase database;

    /*
     *  opens the database and removes history older than 60 days
     * */
    public HistoryDatabase(Context context, String databaseName){
        super(context.getApplicationContext(), databaseName, null, 1);

        database = getWritableDatabase();

        synchronized(this) {
            long time = System.currentTimeMillis();
            // 60 days in milliseconds is 1000*60*60*24*60 = 5,184,000,000, which is beyond int
            // range, so the 1000L keeps the arithmetic in long.
            long cutoff = time - 1000L*60*60*24* 60;
            // The cutoff is bound as text. The column's INTEGER affinity turns it back into a
            // number, so the comparison is numeric.
            database.delete("history", "time < ?",new String[]{cutoff + ""});
        }
    }

    public static HistoryDatabase getInstance(Context context){
        String databaseName;

        //checking instance is null or dead ?
        if (instance == null || instance.isInstanceDead()){

            // getting database name
            databaseName = Utils.getUserId();

            // An empty name returns null without creating or replacing an instance, so every
            // caller must handle null. Otherwise the file name gets a _browser suffix.
            if (TextUtils.isEmpty(databaseName))
                return null;
            else databaseName = databaseName + "_" + "browser";

            // init instance
            instance = new HistoryDatabase(context, databaseName);

        }

        return instance;
    }

    public static void closeInstance() {
        HistoryDatabase db = HistoryDatabase.getInstance(MainApp.appContext);
        if (db!=null){
            db.closeHelper();
            // The helper and the static handle are closed separately. Clearing instance makes the
            // next getInstance open a new one.
            if(database != null) {
                database.close();
            }
            instance = null;
        }
    }

    private boolean isInstanceDead() {
        return database == null || !database.isOpen();
    }

    /*
     *  saves a visited page, updating the entry if the url is already stored
     * */
    public void saveHistory(String userId,String url, String title, Bitmap favicon) {
        // Holding the lock keeps the lookup and the following insert or update from interleaving
        // with another call on this instance.
        synchronized (this) {

            // Add data
            ContentValues contentValues = new ContentValues();
            contentValues.put("title", title);

            // 得到当前系统时间
            long time = System.currentTimeMillis();
            contentValues.put("time", time);
            contentValues.put("userId", userId);

            // 查看本条数据,本数据是否存在
            Cursor cursor = database.query(false,
                    "history", new String[] { "url" }, "url = ? AND userId = ? ",
                    new String[] { url ,userId}, null, null, null, "1");

            /*
             *  this if statement is for avoiding duplications
             *  if url was saved before it is updated,
             *  otherwise a new row is inserted
             * */
            if (cursor.getCount() > 0) {
                database.update("history", contentValues, "url = ? AND userId = ? ",
                        new String[] { url ,userId});
            } else {

                String encodedFavicon = Utils.encodeFavicon(favicon);

                ContentValues cv = new ContentValues();
                cv.put("url", url);
                cv.put("title", title);
                cv.put("favicon", encodedFavicon);
                cv.put("userId", userId);
                time = System.currentTimeMillis();

                cv.put("time", time);
                database.insert("history", null, cv);

            }

            cursor.close();
        }
    }

    /*
     *  closing database
     * */
    @Override
    public synchronized void close() {
        if(database != null) {
            database.close();
        }
        super.close();
    }

    /*
     * creating database
     * */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history(id INTEGER PRIMARY KEY,url TEXT,title TEXT,favicon TEXT,userId TEXT,time INTEGER)");
    }

    /*
     * have not upgrade submitted for version 1
     * */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
    }

    // closes only the helper itself, bypassing the overriding close()
    private void closeHelper() {
        super.close();
    }

}
