package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): setting it up only
 * records that it was set up.
 */
public final class MobileAds {

    public static int initializeCount;

    private MobileAds() {
    }

    public static synchronized void initialize(Context context) {
        // This stub only counts calls; the SDK starts up.
        initializeCount++;
    }
}
