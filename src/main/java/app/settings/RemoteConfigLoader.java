/*
 * Sets up Remote Config once, when the class is first loaded. An hour-long fetch interval is
 * applied, and defaults are read from an XML resource of entry elements with key and value
 * children. The resulting map is registered as the defaults, and then the banner key name is
 * stored.
 */
package app.settings;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.welrito.browserz.MainApp;
import com.welrito.browserz.R;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/*
 *  Firebase remote configurations based class.
 *  This class holds the keys.
 * */
public class RemoteConfigLoader {

    /* configuration object */
    public static FirebaseRemoteConfig remoteConfig;

    /*
     *  this key would be used to access advertisement toggle switch
     * */
    public static String adBannerShowKey;

    /*
     *  Initializing configurations and defaults
     * */
    static {

        remoteConfig = FirebaseRemoteConfig.getInstance();

        // With 3600 seconds, a fetch made less than an hour after the previous one is served from
        // cached values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);

        /* reading the defaults from remote_config_defaults.xml */
        Context context = MainApp.instance;
        // Values are kept as strings, exactly as read from the XML text.
        HashMap<String, Object> map = new HashMap<>();
        try {
            Resources resources = context.getResources();
            // Without resources no defaults are read, and the empty map is still registered below.
            if (resources == null) {
                Log.e("FirebaseRemoteConfig",
                        "Could not find the resources of the current context while trying to set defaults from an XML.");
            } else {
                XmlResourceParser xml = resources.getXml(R.xml.remote_config_defaults);
                int eventType = xml.getEventType();
                String tagName = null;
                String key = null;
                String value = null;
                // Each start tag records its name and each end tag clears it, so a text event is
                // credited to the most recently opened tag.
                for (; eventType != XmlPullParser.END_DOCUMENT; eventType = xml.next()) {
                    if (eventType == XmlPullParser.START_TAG) {
                        tagName = xml.getName();
                    } else if (eventType == XmlPullParser.END_TAG) {
                        // Closing an entry stores its pair only when both key and value were seen.
                        // Both are then reset so one entry's data cannot carry into the next.
                        if (xml.getName().equals("entry")) {
                            if (key != null && value != null) {
                                map.put(key, value);
                            } else {
                                Log.w("FirebaseRemoteConfig",
                                        "An entry in the defaults XML has an invalid key and/or value tag.");
                            }
                            key = null;
                            value = null;
                        }
                        tagName = null;
                    } else if (eventType == XmlPullParser.TEXT && tagName != null) {
                        switch (tagName) {
                            case "key":
                                key = xml.getText();
                                break;
                            case "value":
                                value = xml.getText();
                                break;
                            default:
                                Log.w("FirebaseRemoteConfig",
                                        "Encountered an unexpected tag while parsing the defaults XML.");
                                break;
                        }
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // A parse error stops reading, but pairs already collected stay in the map and are
            // still registered.
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e);
        }

        /* storing the defaults */
        remoteConfig.setDefaultsAsync(map);

        /* defining key */
        adBannerShowKey = "ad_banner_show";
    }
}
