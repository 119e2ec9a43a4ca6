package app.data;

import android.content.Context;
import android.util.Log;

import app.listeners.SplashCallback;

import h8.q_2;

import java.util.Collections;
import java.util.Map;

import v1.p_2;
import v1.t_2;

/**
 * Marks geo config as failed, though this has no effect once success is stored. Notifies the
 * callback if one is set.
 */
public class GeoErrorListener implements p_2.a_2 {

    public final SplashCallback callback;

    public GeoErrorListener(ChannelRepository channelRepository, SplashCallback callback) {
        this.callback = callback;
    }

    @Override
    public void b(t_2 error) {
        AppPrefs.setGeoConfigSuccess(false);

        if(callback != null) {
            callback.onError("JSON ERROR");
        }

        // A null error skips crash reporting, but the callback has still been notified.
        if (error != null) {
            d8.e_2.a().b(error);
            // Attaches a "message" custom key to the crash report
            q_2 core = d8.e_2.a().a.f;
            try {
                core.d.b("message", "VolleyError in  Geo");
            } catch (IllegalArgumentException e) {
                Context context = core.a;
                // Rethrown only in debuggable builds
                if (context != null && (context.getApplicationInfo().flags & 2) != 0) {
                    throw e;
                }
                Log.e("FirebaseCrashlytics", "Attempting to set custom attribute with null key, ignoring.", null);
                return;
            }
            Map map = Collections.unmodifiableMap(core.d.a);
            core.e.b(new h8.t_2(core, map));
        }
    }
}
