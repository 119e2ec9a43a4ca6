// Stand-in for the Audience Network ads SDK: initialisation does nothing but log.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
        Log.i("AudienceNetworkAds", "initialize (no ad network available)");
    }
}
