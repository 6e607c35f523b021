/*
 * Gets search suggestions for a query from Google's toolbar completion endpoint on a background
 * AsyncTask and hands them to a callback. fetchSuggestions stores the query and callback, marks
 * the provider busy and starts GoogleXmlTask. The task downloads the XML reply into a per-query
 * cache file when that file is over a day old and the device is online. It then pulls up to five
 * suggestions from the file. onPostExecute delivers them with the stored query on the main thread
 * and then clears the busy flag.
 */
package app.search2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welrito.browserz.MainApp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import app.browser.search.SuggestionListener;

public class GoogleSuggestionProvider implements SuggestionProvider{

    public String query;
    public boolean running = false;
    public SuggestionCallback callback;
    @Override
    public boolean fetchSuggestions(String query, SuggestionCallback callback) {
        // A request made while a task is still running is refused with false, not queued.
        if (this.running) return false;
        this.query = query;
        this.callback = callback;
        // Set before the task starts and cleared in onPostExecute.
        this.running = true;

        new GoogleXmlTask().execute(query);

        return true;
    }

    public class GoogleXmlTask extends AsyncTask<String, Integer ,Object> {


        /**
         * These live on the task, and each fetchSuggestions call creates a new task, so they are
         * built once per request.
         */
        public XmlPullParserFactory parserFactory;
        public XmlPullParser        xmlParser;

        @Override
        public Object doInBackground(String... strings) {

            List<String> suggestions = new ArrayList<>();

            String str = strings[0];

            // An empty or null query yields an empty list, which is still delivered.
            if (!TextUtils.isEmpty(str)){
                try {
                    // The encoded form (a space as "+") feeds both the request URL and the cache file name.
                    str = URLEncoder.encode(str, "ISO-8859-1");
                }  catch (UnsupportedEncodingException e){
                    e.printStackTrace();
                }

                // Named by the engine and the query's hashCode: "a" gives 97, hence "google97.sgg".
                File cache = new File(MainApp.instance.getCacheDir(), "google" + str.hashCode() + ".sgg");

                // the cached answer is refreshed after one day
                long millis = System.currentTimeMillis() - 86400000;

                // A missing file reports lastModified 0, so it is always stale. When offline, any
                // existing file is still parsed below.
                if (millis >= cache.lastModified()) {

                    ConnectivityManager manager = (ConnectivityManager) MainApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
                    boolean isConnected = info != null && info.isConnected();

                    if (isConnected) {
                        try {
                            // The encoded query goes straight into the URL. hl=en asks for English
                            // results, and output=toolbar selects the XML form parsed below.
                            HttpURLConnection connection = (HttpURLConnection) new URL("https://google.com/complete/search?q=" + str + "&output=toolbar&hl=en").openConnection();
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


                if (cache.exists()) {

                    InputStream stream = null;
                    int count = 0;
                    try {
                        stream = new BufferedInputStream(new FileInputStream(cache));
                        if (this.parserFactory == null) {
                            this.parserFactory = XmlPullParserFactory.newInstance();
                            this.parserFactory.setNamespaceAware(true);
                        }

                        if (this.xmlParser == null) {
                            this.xmlParser = this.parserFactory.newPullParser();
                        }

                        // The cached bytes are decoded as ISO-8859-1, the encoding passed here.
                        this.xmlParser.setInput(stream, "ISO-8859-1");
                        for (int eventType = this.xmlParser.getEventType();
                             eventType != XmlPullParser.END_DOCUMENT;
                             eventType = this.xmlParser.next()) {
                            // Each suggestion element's data attribute becomes one entry, and all
                            // other events are skipped. A missing attribute makes
                            // getAttributeValue return null, which is added as is.
                            if (eventType == XmlPullParser.START_TAG && "suggestion".equals(this.xmlParser.getName())) {
                                suggestions.add(this.xmlParser.getAttributeValue(null, "data"));
                                // at most five suggestions
                                if(++count>4)
                                    break;
                            }
                        }
                    } catch (Exception ex) {
                        // the suggestions read so far are still returned
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            return suggestions;

        }
        @Override
        public void onPostExecute(Object o) {
            // The list is what doInBackground returned, so it holds String entries.
            List<String> result = (List<String>) o;
            GoogleSuggestionProvider provider = GoogleSuggestionProvider.this;

            if(provider.callback!=null){

                // The callback has to be a SuggestionListener, because it is cast to that type.
                SuggestionListener listener = (SuggestionListener) provider.callback;
                listener.onSuggestionsChanged(result, provider.query);
            }

            // Cleared after delivery, so a request made from inside the callback is still refused.
            provider.running = false;

        }


    }
}
