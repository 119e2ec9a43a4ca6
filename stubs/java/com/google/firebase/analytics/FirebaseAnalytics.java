// Stand-in for Firebase Analytics: logs only, nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    /**
     * Returns one shared instance as Firebase does, but that object records and sends nothing.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            Log.i("FirebaseAnalytics", "analytics stand-in created (nothing is sent)");
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
