/*
 * Handles a successful geo-lookup response. It stores the returned country code, marks the lookup
 * successful and records when this happened. The splash callback is used only when this processing
 * fails.
 */
package app.data;

import app.listeners.SplashCallback;

import org.json.JSONObject;

import com.android.volley.Response;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class GeoResponseListener implements Response.Listener<JSONObject> {

    public final SplashCallback callback;

    public GeoResponseListener(ChannelRepository channelRepository, SplashCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            String countryCode = response.getString("countryCode");
            AppPrefs.setCountryCode(countryCode);
            // An empty code is not stored, yet the lookup is still marked successful.
            AppPrefs.setGeoConfigSuccess(true);

            // Stored in whole seconds, so 5250 ms becomes 5.
            long updatedSeconds = System.currentTimeMillis() / 1000;
            AppPrefs.prefs.edit().putLong("lastGeoUpdated", updatedSeconds).commit();
        } catch (Exception e) {
            // A missing countryCode, or any other exception, marks the lookup failed, notifies the
            // callback if present and reports to Crashlytics.
            AppPrefs.setGeoConfigSuccess(false);
            if(callback != null) {
                callback.onError("JSON ERROR");
            }
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
