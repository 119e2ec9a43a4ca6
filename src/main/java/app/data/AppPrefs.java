/*
 * Stores and reads app settings in the default shared preferences: the station-list address,
 * favorite station ids, country code, ad switches and ad type, geo-lookup status and launch count.
 * Every write goes through commit(), which saves synchronously before returning. initAds reads the
 * ad switches and starts the ad libraries, but only when MainActivity calls it.
 */
package app.data;

import android.content.SharedPreferences;

import com.facebook.ads.AudienceNetworkAds;
import com.ironsource.mediationsdk.IronSource;
import com.cyvara.japan.MainActivity;
import com.cyvara.japan.MyApplication;

import app.ads.AdTypeConfig;

import java.util.ArrayList;
import java.util.Arrays;

public class AppPrefs {

    /**
     * Built when the class first loads, so MyApplication.appContext must already be set by then.
     */
    public static SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);

    public static String getMainRouter() {
        return prefs.getString("mainRouter", "https://gist.example/raw/jpepg-stations-101.json");
    }

    public static void setFavorites(ArrayList<String> dataSet) {
        StringBuilder favs = new StringBuilder();
        for(int i = 0; i < dataSet.size(); i++) {
            // Each id is followed by ",,", so ["a","b"] is stored as "a,,b,,". Ids must not
            // contain ",," or they come back split.
            favs.append(dataSet.get(i)).append(",,");
        }
        prefs.edit().putString("favorites", favs.toString()).commit();
    }

    public static ArrayList<String> getFavorites() {
        ArrayList<String> resultList = new ArrayList<>();
        String favorites = prefs.getString("favorites", "");
        // split drops the trailing empty piece, so "a,,b,," reads back as ["a","b"]. A stored ""
        // or ",," gives an empty list.
        if(!favorites.equals("") && !favorites.equals(",,")) {
            resultList = new ArrayList<>(Arrays.asList(favorites.split(",,")));
        }
        return resultList;
    }


    //Country Code
    public static String getCountryCode() {
            return prefs.getString("countryCode", "");
    }
    public static void setCountryCode(String countryCode) {
        // An empty code leaves the stored one in place.
        if(!countryCode.isEmpty()) {
            prefs.edit().putString("countryCode", countryCode).commit();
        }
    }


    public static boolean isAdsEnabled() {
        return prefs.getBoolean("keyShowAds", true);
    }

    public static int getAdType() {
        int adType = prefs.getInt("keyAdType", 0);
        // An index past the end of adTypes() falls back to its first entry. With three types and a
        // stored 5, the first type is returned.
        return AdTypeConfig.adTypes().length > adType ? AdTypeConfig.adTypes()[adType] : AdTypeConfig.adTypes()[0];
    }

    public static void setGeoConfigSuccess(Boolean isSuccess) {
        // Once success is stored as true, later calls change nothing, even when they pass false.
        if(prefs.getBoolean("isGeoConfigSuccess", false)) return;
        prefs.edit().putBoolean("isGeoConfigSuccess", isSuccess).commit();
    }

    public static boolean isFaSupportOnly() {
        return prefs.getBoolean("faSupportOnly", false);
    }


    //Launch Count
    public static Long getLaunchCount() {
        return prefs.getLong("app_launch_count", 0L);
    }


    public static void initAds(androidx.appcompat.app.AppCompatActivity activity) {
        // Each library has its own preference switch, and both switches default to on.
        if (!(activity instanceof MainActivity)) return;

        if(!AppPrefs.isAdsEnabled()) return;
        if(prefs.getBoolean("KEY_INIT_FB_ADFS", true)) {
            String appKey = AdConfig.getIronSourceAppKey();
            IronSource.init(activity, appKey, IronSource.AD_UNIT.BANNER);
            IronSource.init(activity, AdConfig.getIronSourceAppKey(), IronSource.AD_UNIT.BANNER);
        }
        // Initialise the Audience Network SDK
        if(prefs.getBoolean("KEY_INIT_FB_ADS", true)) {
            try {
                // A failure while starting the Audience Network is caught and dropped, so the
                // activity keeps running.
                AudienceNetworkAds.initialize(activity);
            } catch (Exception exception) {
            }
        }
    }

    public static String getWelcomeButtonLink() {
        return prefs.getString("welcomeButtonLink", "");
    }
}
