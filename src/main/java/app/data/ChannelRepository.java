/*
 * Downloads the station list with Volley and keeps it in memory, along with filtered lists of
 * primary, secondary, favorite and custom stations. loadChannels parses the JSON into Station
 * objects, replaces allChannels, rebuilds the filtered lists through refreshFilters and then
 * notifies the caller. The filtered lists are reused in place, so references handed out by
 * getChannelsByType and getFavoriteChannels see later refills. fetchSettings and fetchCountryCode
 * block the calling thread until their request completes or fails.
 */
package app.data;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.cyvara.japan.MainActivity;

import app.listeners.ChannelCallback;
import app.model.ChannelType;
import app.model.Station;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;

public class ChannelRepository {

    /**
     * Shared instance. The constructor is public, so other instances can exist, each with its own
     * lists.
     */
    public static final ChannelRepository instance = new ChannelRepository();

    public ArrayList<Station> allChannels;
    public ArrayList<Station> primaryChannels, secondaryChannels, favoriteChannels, customChannels;

    public ChannelRepository() {
        allChannels = new ArrayList<>();
        primaryChannels = new ArrayList<>();
        secondaryChannels = new ArrayList<>();
        favoriteChannels = new ArrayList<>();
        customChannels = new ArrayList<>();
    }

    public static void refreshFilters(ChannelRepository channelRepository) {
        // When nothing is loaded, the filtered lists keep their previous contents.
        if(channelRepository.allChannels == null || channelRepository.allChannels.isEmpty()) {
            return;
        }


        channelRepository.primaryChannels.clear();
        channelRepository.secondaryChannels.clear();
        // Stations keep allChannels order. A station is added once for each id it matches, so an
        // id listed twice in primaryStationIds adds it twice.
        for(Station c : channelRepository.allChannels) {
            for(int j = 0; j < MainActivity.primaryStationIds.length; j++) {
                if(c.id.equals(MainActivity.primaryStationIds[j])) {
                    channelRepository.primaryChannels.add(c);
                }
            }
            for(int j = 0; j < MainActivity.secondaryStationIds.length; j++) {
                if(c.id.equals(MainActivity.secondaryStationIds[j])) {
                    channelRepository.secondaryChannels.add(c);
                }
            }
        }

        channelRepository.favoriteChannels.clear();
        ArrayList<String> favChannelIds = AppPrefs.getFavorites();
        // Favorites follow the saved order of ids, not allChannels order, and ids with no loaded
        // station are skipped. Only allChannels is searched here, while getFavoriteChannels also
        // searches customChannels.
        for(int i = 0; i < favChannelIds.size(); i++) {
            for(Station ch : channelRepository.allChannels) {
                if(ch.id.equals(favChannelIds.get(i))) {
                    channelRepository.favoriteChannels.add(ch);
                }
            }
        }
    }

    public ArrayList<Station> getFavoriteChannels() {
        // Refills the same list object instead of creating a new one.
        favoriteChannels.clear();
        ArrayList<String> favChannelIds = AppPrefs.getFavorites();
        ArrayList<Station> allChannelsCopy = new ArrayList<>();
        // The merged copy lets custom stations count as favorites without adding them to
        // allChannels.
        allChannelsCopy.addAll(allChannels);
        allChannelsCopy.addAll(customChannels);
        for(int i = 0; i < favChannelIds.size(); i++) {
            for(Station ch : allChannelsCopy) {
                if(ch.id.equals(favChannelIds.get(i))) {
                    favoriteChannels.add(ch);
                }
            }
        }
        return favoriteChannels;
    }

    public JSONObject fetchSettings(Context context) {
        Log.i("Downloader", "getSettingsWithFuture: https://gist.example/raw/jpepg-main-101.json");

        RequestFuture<JSONObject> settingsFuture = RequestFuture.newFuture();
        // The future serves as both the listener and the error listener, so get() either returns
        // the parsed object or throws on failure.
        Request<JSONObject> settingsRequest = new JsonObjectRequest(Request.Method.GET, "https://gist.example/raw/jpepg-main-101.json", null, settingsFuture, settingsFuture);
        // Gives up at once on 401/403 responses, and on any error after 10 retries
        settingsRequest.setRetryPolicy(new RetryPolicy() {
            private int retries = 0;

            @Override
            public void retry(VolleyError error) throws VolleyError {
                if (retries++ >= getCurrentRetryCount()) {
                    throw error;
                }
                NetworkResponse response = error.networkResponse;
                if (response == null) {
                    return;
                }
                int statusCode = response.statusCode;
                if (statusCode == 401 || statusCode == 403) {
                    throw error;
                }
            }

            @Override
            public int getCurrentTimeout() {
                // Each attempt gets 1000 ms before Volley treats it as timed out.
                return 1000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10;
            }
        });

        // A new request queue is created on every call.
        Volley.newRequestQueue(context).add(settingsRequest);

        JSONObject json = null;
        try {
            // Any failure, including interruption or the final retry error, leaves json null, so
            // callers must handle a null result.
            json = settingsFuture.get(); // this will block
        } catch (Exception e) {
            //failed at getting config...
        }
        return json;
    }

    public void loadChannels(Activity activity, ChannelCallback callback) {

        String mainRouter = AppPrefs.getMainRouter();
        // An empty stored address falls back to the built-in station-list address.
        String stationUrl = !mainRouter.isEmpty() ? mainRouter : "https://gist.example/raw/jpepg-stations-101.json";

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing "channels" array throws here and ends in onError("Parse error"),
                    // with no list changed.
                    JSONArray jsonArray = response.getJSONArray("channels");
                    ArrayList<Station> stations = new ArrayList<>();

                    for(int i = 0; i < jsonArray.length(); i++) {
                        // An entry that is not an object also throws, and that aborts the whole
                        // parse.
                        JSONObject obj = jsonArray.getJSONObject(i);

                        // Defaults stand in for any missing field: empty strings, "logo" for the
                        // logo and false for isLink. A missing field is only logged, so the
                        // station is still added.
                        String name = "";
                        String id = "";
                        String logo = "logo";
                        String epg = "";
                        String desc = "";
                        String streamHq = "";
                        Boolean isLink = Boolean.FALSE;

                        try {
                            name = obj.getString("name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            id = obj.getString("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            logo = obj.getString("logo");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            epg = obj.getString("epg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            desc = obj.getString("desc");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            streamHq = obj.getString("stream_hq");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            isLink = obj.getBoolean("isLink");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        stations.add(new Station(name, epg, streamHq, id, logo, desc, isLink));
                    }

                    // allChannels is replaced before refreshFilters so the filtered lists are
                    // built from the new stations. Both steps run before the callback, so the
                    // callback can read the refreshed lists.
                    allChannels = stations;
                    refreshFilters(ChannelRepository.this);
                    callback.onSuccess(stations);

                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError("Parse error");
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley failure maps to the same message, and the error details are not
                // passed on.
                callback.onError("Network error");
            }
        };
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, stationUrl, null, listener, errorListener);
        Volley.newRequestQueue(activity).add(request);
    }

    public ArrayList<Station> getChannelsByType(ChannelType channelType) {
        // Ordinals 1 to 4 pick a filtered list, and ordinal 0 or any other value returns
        // allChannels. The live lists are returned, not copies.
        switch (channelType.ordinal()) {
            case 1:
                return primaryChannels;
            case 2:
                return secondaryChannels;
            case 3:
                return favoriteChannels;
            case 4:
                return customChannels;
        }
        return allChannels;
    }

    public String fetchCountryCode(Context context) {
        RequestFuture<JSONObject> countryCodeFuture = RequestFuture.newFuture();
        // Uses the same future-based blocking pattern and retry rules as fetchSettings.
        Request<JSONObject> countryCodeRequest = new JsonObjectRequest(Request.Method.GET, "http://ip-api.com/json/", null, countryCodeFuture, countryCodeFuture);
        // Gives up at once on 401/403 responses, and on any error after 10 retries
        countryCodeRequest.setRetryPolicy(new RetryPolicy() {
            private int retries = 0;

            @Override
            public void retry(VolleyError error) throws VolleyError {
                if (retries++ >= getCurrentRetryCount()) {
                    throw error;
                }
                NetworkResponse response = error.networkResponse;
                if (response == null) {
                    return;
                }
                int statusCode = response.statusCode;
                if (statusCode == 401 || statusCode == 403) {
                    throw error;
                }
            }

            @Override
            public int getCurrentTimeout() {
                return 1000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10;
            }
        });

        Volley.newRequestQueue(context).add(countryCodeRequest);

        JSONObject json = null;
        try {
            json = countryCodeFuture.get(); // this will block

            // A failed request, a null response or a missing countryCode all end in the catch, and
            // the method returns null.
            return json.getString("countryCode");
        } catch (Exception e) {
            //failed at getting config...
        }
        return null;
    }
}
