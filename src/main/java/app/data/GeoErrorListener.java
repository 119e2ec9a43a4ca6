/*
 * Handles Volley errors for the geo lookup. It marks the lookup failed in AppPrefs unless success
 * was already stored, tells the optional splash callback and reports the error to Crashlytics.
 */
package app.data;

import app.listeners.SplashCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class GeoErrorListener implements Response.ErrorListener {

    public final SplashCallback callback;

    public GeoErrorListener(ChannelRepository channelRepository, SplashCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        AppPrefs.setGeoConfigSuccess(false);

        if(callback != null) {
            // Network failures get the same "JSON ERROR" message that GeoResponseListener sends
            // for parse failures.
            callback.onError("JSON ERROR");
        }

        if (error != null) {
            FirebaseCrashlytics.getInstance().recordException(error);
            // Attaches a "message" custom key to the crash report
            FirebaseCrashlytics.getInstance().setCustomKey("message", "VolleyError in  Geo");
        }
    }
}
