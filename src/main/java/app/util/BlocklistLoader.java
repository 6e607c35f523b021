package app.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Background runnable that reads the "datalist" asset file containing a blocklist
 * with domain names and adds its trimmed, lower-cased lines to the
 * AdBlocker#blockedDomains set. This runnable can be wrapped in a {@link Thread} in
 * order to run it in the background.
 */
// 作用：添加广告屏蔽网址（列表在assets里面）
public class BlocklistLoader implements Runnable {

    public final Context context;

    public BlocklistLoader(AdBlocker adBlocker, Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        final AssetManager assetsManager = context.getAssets();

        // A missing asset or read error is only logged. Lines added before the failure stay
        // added.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(assetsManager.open("datalist")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are trimmed and lower-cased with AdBlocker.locale, so a blank line adds an
                // empty string.
                AdBlocker.blockedDomains.add(line.trim().toLowerCase(AdBlocker.locale));
            }
        } catch (IOException e) {
            Log.e("AdBlock",
                    "Reading blocked domains list from file 'datalist' failed.", e);
        }
    }
}
