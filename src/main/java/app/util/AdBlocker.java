/*
 * Keeps a shared set of blocked domains that a background loader fills after the first init call,
 * and answers host lookups against it from any thread. Until a domain has been added to the set,
 * lookups for it return false.
 */
package app.util;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The ad block list: the domains of assets/datalist, loaded once in the background by
 * BlocklistLoader.
 */
public class AdBlocker {

    public static final Set<String> blockedDomains = Collections.synchronizedSet(new HashSet<String>());
    public static final Locale locale = Locale.ROOT;
    public static AdBlocker instance;

    /**
     * Starts loading the list, the first time only.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new AdBlocker();
            new Thread(new BlocklistLoader(instance, context.getApplicationContext())).start();
        }
    }

    /**
     * Whether a host is a listed domain or one of its subdomains.
     */
    public static boolean isAdHost(String host) {
        if (host == null) {
            return false;
        }
        // Locale.ROOT keeps lowercasing the same whatever the device locale is.
        String name = host.toLowerCase(locale);
        while (true) {
            if (blockedDomains.contains(name)) {
                return true;
            }
            int dot = name.indexOf('.');
            if (dot < 0) {
                return false;
            }
            // Drops the leftmost label each round: a.b.c checks a.b.c, then b.c, then c. An empty
            // host misses and stops at once.
            name = name.substring(dot + 1);
        }
    }
}
