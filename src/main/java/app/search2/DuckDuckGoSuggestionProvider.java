/*
 * Gets search suggestions for a query from DuckDuckGo's autocomplete endpoint on a background
 * AsyncTask and hands them to a callback. fetchSuggestions stores the query and callback, marks
 * the provider busy and starts DuckDuckGoTask. The task downloads the reply into a per-query cache
 * file when that file is over a day old and the device is online, then reads the file and parses
 * it into a list. onPostExecute delivers the list with the stored query on the main thread and
 * then clears the busy flag.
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

import app.browser.search.SuggestionListener;

public class DuckDuckGoSuggestionProvider implements SuggestionProvider{

    public String query;
    public boolean running = false;
    public SuggestionCallback callback;
    @Override
    public boolean fetchSuggestions(String query, SuggestionCallback callback) {
        // A request made while a task is running is refused with false and not queued.
        if (this.running) return false;
        this.query = query;
        this.callback = callback;
        // Set before the task starts and cleared only in onPostExecute.
        this.running = true;

        new DuckDuckGoTask().execute(query);

        return true;
    }

    public class DuckDuckGoTask extends AsyncTask<String, Integer ,Object> {


        @Override
        public Object doInBackground(String... strings) {

            List<String> suggestions = new ArrayList<>();

            String str = strings[0];

            // An empty or null query skips the cache and network, and the empty list still reaches
            // the callback.
            if (!TextUtils.isEmpty(str)){
                try {
                    // The encoded form (a space as "+") is used in both the URL and the cache file name.
                    str = URLEncoder.encode(str, "ISO-8859-1");
                }  catch (UnsupportedEncodingException e){
                    e.printStackTrace();
                }

                // The file name depends on the engine and the query text, e.g. "a" gives "duckduckgo97.sgg".
                File cache = new File(MainApp.instance.getCacheDir(), "duckduckgo" + str.hashCode() + ".sgg");

                // the cached answer is refreshed after one day
                long millis = System.currentTimeMillis() - 86400000;

                // A missing file reports lastModified 0, so it is always stale. When offline, any
                // existing file is still used below, however old it is.
                if (millis >= cache.lastModified()) {

                    ConnectivityManager manager = (ConnectivityManager) MainApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
                    boolean isConnected = info != null && info.isConnected();

                    // The device is treated as online only if an active network exists and reports
                    // itself connected.
                    if (isConnected) {
                        try {
                            HttpURLConnection connection = (HttpURLConnection) new URL("https://duckduckgo.com/ac/?q=" + str).openConnection();
                            connection.setDoInput(true);
                            connection.connect();
                            InputStream inputStream = connection.getInputStream();

                            if (inputStream != null) {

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


                // The file is read whole into a buffer sized from its length and decoded as UTF-8.
                // A reply cut short and marked stale is still read here.
                if (cache.exists()) {

                    String json         = null;

                    byte[] buffer;
                    try{
                        buffer = new byte[(int)cache.length()];
                        FileInputStream is = new FileInputStream(cache);
                        is.read(buffer);
                        is.close();
                        json = new String(buffer, "UTF-8");
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    if(!TextUtils.isEmpty(json)){
                        suggestions = new ArrayList<>();

                        try{
                            // The reply is parsed as a top-level array of objects, each carrying a
                            // phrase string. A parse error keeps only the phrases added before it.
                            JSONArray arr = new JSONArray(json);
                            int index = 0;
                            for(;index < arr.length(); index++)
                                suggestions.add( arr.getJSONObject(index).getString("phrase") );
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
            DuckDuckGoSuggestionProvider provider = DuckDuckGoSuggestionProvider.this;

            // The callback has to be a SuggestionListener, because it is cast to that type.
            if(provider.callback!=null){

                SuggestionListener listener = (SuggestionListener) provider.callback;
                listener.onSuggestionsChanged(result, provider.query);
            }

            // Cleared after delivery, so a new request made from inside the callback is still
            // refused.
            provider.running = false;

        }


    }
}
