/*
 * Gets search suggestions for a query from Baidu on a background AsyncTask and hands them to a
 * callback. fetchSuggestions stores the query and callback, marks the provider busy and starts
 * BaiduTask. The task keeps the raw reply in a per-query file in the app cache and downloads it
 * again only when that file is over a day old and the device is online. It then parses the file
 * into a list. onPostExecute delivers the list and the stored query on the main thread and clears
 * the busy flag, so each provider runs one request at a time.
 */
package app.search2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welrito.browserz.MainApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.browser.search.SuggestionListener;

public class BaiduSuggestionProvider implements SuggestionProvider{


    public String          query;
    public boolean         running = false;
    public SuggestionCallback callback;


    @Override
    public boolean fetchSuggestions(String query, SuggestionCallback callback) {

        // While a task runs, a new request is refused with false rather than queued. The caller
        // has to ask again to get suggestions for newer text.
        if(running) return false;

        this.query = query;
        this.callback = callback;
        // The busy flag is set before the task starts and cleared in onPostExecute.
        this.running = true;


        new BaiduTask().execute(query);


        return true;
    }

    public class BaiduTask extends AsyncTask<String,Integer,Object>{

        @Override
        public Object doInBackground(String... params) {

            List<String> suggestions = new ArrayList<>();
            String str = params[0];
            // An empty or null query skips both the cache and the network and yields an empty
            // list, which is still delivered to the callback.
            if (!TextUtils.isEmpty(str)) {
                try {
                    // Encoded here (a space becomes "+"), and that text goes into both the URL and
                    // the cache file name.
                    str = URLEncoder.encode(str, "ISO-8859-1");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The file is named from the engine and the query's hashCode; "a" gives 97, so "baidu97.sgg".
                File cache = new File(MainApp.instance.getCacheDir(), "baidu" + str.hashCode() + ".sgg");

                // the cached answer is refreshed after one day
                long millis = System.currentTimeMillis() - 86400000;

                // A missing file reports lastModified 0, so it always counts as stale. With no
                // connection, an old file is still read below if one exists.
                if (millis >= cache.lastModified()) {
                    ConnectivityManager manager = (ConnectivityManager) MainApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
                    boolean isConnected = info != null && info.isConnected();

                    if (isConnected) {
                        try {
                            HttpURLConnection connection = (HttpURLConnection) new URL("https://www.baidu.com/sugrec?p=3&json=1&prod=pc&wd=" + str)
                                    .openConnection();

                            connection.setDoInput(true);
                            connection.connect();
                            InputStream inputStream = connection.getInputStream();
                            if (inputStream != null) {

                                // The reply is copied byte by byte into the cache file, replacing
                                // what it held.
                                FileOutputStream fos = new FileOutputStream(cache);


                                int n = -1;
                                while ((n = inputStream.read()) != -1) {
                                    fos.write(n);
                                }

                                fos.flush();
                                fos.close();
                                inputStream.close();
                            }
                            connection.disconnect();

                            cache.setLastModified(System.currentTimeMillis());
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A reply cut short is fetched again on the next call.
                            cache.setLastModified(0);
                        }
                    }
                }

                // The whole file goes into one buffer sized from its length and is decoded as
                // UTF-8. A reply cut short and marked stale is still read here.
                if (cache.exists()) {
                    String json;
                    String extension1 = null;

                    try {
                        byte[] buffer = new byte[(int) cache.length()];
                        FileInputStream fis = null;

                        fis = new FileInputStream(cache);

                        fis.read(buffer);
                        fis.close();
                        extension1 = new String(buffer,"UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(!TextUtils.isEmpty(extension1)){
                        json = extension1;
                        suggestions = new ArrayList<>();

                        try{
                            JSONObject object = new JSONObject(json);
                            JSONArray array = null;
                            // The reply is parsed as an object whose g array holds objects with a
                            // q string. Without g the list stays empty, and a parse error keeps
                            // only the items added before it.
                            if(object.has("g")) {
                                array = object.getJSONArray("g");
                                int index = 0;
                                for (; index < array.length(); index++)
                                    suggestions.add(  array.getJSONObject(index).getString("q") );
                            }


                        } catch (JSONException e){
                            e.printStackTrace();
                        }



                    }

                }
            }

            return suggestions;
        }

        @Override
        public void onPostExecute(Object o) {
            List<String> result = (List<String>) o;
            BaiduSuggestionProvider provider = BaiduSuggestionProvider.this;
            if(provider.callback!=null){
                // The callback has to be a SuggestionListener, because it is cast to that type
                // here.
                SuggestionListener listener = (SuggestionListener) provider.callback;
                listener.onSuggestionsChanged(result, provider.query);
            }
            // This is cleared only after delivery, so a fetchSuggestions call made from inside the
            // callback is still refused.
            provider.running = false;
        }
    }
}
