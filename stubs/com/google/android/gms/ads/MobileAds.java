/*
 * Stand-in for the ads SDK's MobileAds, which no registry serves with this API. No ad service is
 * reachable here: initialize only logs the app id it was given.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
        Log.i("MobileAds", "initialize " + applicationCode);
    }
}
