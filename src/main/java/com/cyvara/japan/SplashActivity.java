/*
 * Shows the splash screen with logo, name and version, then loads a country code and a remote
 * settings object through ChannelRepository on a single-thread executor and copies each setting
 * into AppPrefs or AdConfig preferences. When no geo lookup has succeeded yet and none was started
 * in the last 50 seconds, onCreate also sends a Volley GET to ip-api.com whose error callback
 * falls back to the network country from TelephonyManager. Each launch also bumps a stored launch
 * counter. If the load yields both a country code and a non-empty settings object, the task opens
 * MainActivity and finishes; otherwise it hides the branding and shows a retry card whose click
 * reruns the same load.
 */
package com.cyvara.japan;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import app.listeners.SplashCallback;

import app.data.AdConfig;
import app.data.AppPrefs;
import app.data.ChannelRepository;
import app.data.GeoErrorListener;
import data.GeoRequest;
import app.data.GeoResponseListener;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.toolbox.Volley;

public class SplashActivity extends AppCompatActivity {
    /**
     * These four views are looked up in onCreate and toggled by showRetryState.
     */
    public CardView tryAgainCard;
    public ImageView logoImage;
    public TextView nameText;
    public TextView versionText;
    public static final int defaultCode;

    static {
        defaultCode = 0;
    }

    /**
     * Called from the click handler and from onPostExecute, both on the UI thread. INVISIBLE keeps
     * each view's layout space, so the screen does not shift when the states swap. The failure
     * state also shows a long toast asking the user to check the connection and press Try Again.
     */
    public static void showRetryState(SplashActivity act, boolean show) {
        if (show) {
            act.logoImage.setVisibility(View.INVISIBLE);
            act.nameText.setVisibility(View.INVISIBLE);
            act.versionText.setVisibility(View.INVISIBLE);
            act.tryAgainCard.setVisibility(View.VISIBLE);
            Toast.makeText(act, "インターネット接続を確認し、「Try Again」ボタンを押してください！", Toast.LENGTH_LONG).show();
        } else {
            act.tryAgainCard.setVisibility(View.INVISIBLE);
            act.logoImage.setVisibility(View.VISIBLE);
            act.nameText.setVisibility(View.VISIBLE);
            act.versionText.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // The views must be bound here, before the listener below or the version text can use
        // them.
        this.tryAgainCard = findViewById(R.id.tryAgainCardView);
        logoImage = findViewById(R.id.logoImageView);
        nameText = findViewById(R.id.nameTextView);
        versionText = findViewById(R.id.versionTextView);

        // A new ConfigLoadTask is made on each click because an AsyncTask instance can run only
        // once; the card is hidden first so it cannot be tapped again while a load is running.
        this.tryAgainCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRetryState(SplashActivity.this, false);

                // executeOnExecutor runs the load on its own thread instead of the shared serial
                // executor, and shutdown still lets the already queued task finish.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                new ConfigLoadTask().executeOnExecutor(executor);
                executor.shutdown(); // its thread ends once the load is done
            }
        });

        // Shows the installed versionName; a hard-coded string is used only when the package
        // lookup fails.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            versionText.setText("Version: " + version);
        } catch (PackageManager.NameNotFoundException e) {
            versionText.setText("Version: 1.0.1");
            e.printStackTrace();
        }

        // The geo lookup runs only while the isGeoConfigSuccess flag is false or unset.
        if (!AppPrefs.prefs.getBoolean("isGeoConfigSuccess", false)) {
            ChannelRepository repository = ChannelRepository.instance;
            // Only the error path is overridden: if no country code is stored yet, the network
            // country ISO is uppercased, e.g. "jp" becomes "JP". Any exception, such as a missing
            // telephony service, is swallowed so the splash carries on.
            SplashCallback callback = new SplashCallback() {
                @Override
                public void onError(String response) {
                    if (AppPrefs.getCountryCode().isEmpty()) {
                        try {
                            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                            String countryCode = tm.getNetworkCountryIso();
                            if (countryCode != null && !countryCode.isEmpty())
                                AppPrefs.setCountryCode(countryCode.toUpperCase());
                        } catch (Exception ignored) {
                        }
                    }
                }
            };
            // skip the geo lookup if it was refreshed within the last 50 seconds
            boolean recentlyUpdated = false;
            // The timestamp is in seconds. With a stored 1000, a current time of 1040 gives 1050
            // >= 1040, so the lookup is skipped; at 1060 the request is sent. A stored 0 means no
            // lookup has been recorded, so the lookup always runs.
            if (AppPrefs.prefs.getLong("lastGeoUpdated", 0L) != 0L) {
                long lastGeoUpdated = AppPrefs.prefs.getLong("lastGeoUpdated", 0L);
                recentlyUpdated = lastGeoUpdated + 50L >= System.currentTimeMillis() / 1000L;
            }
            if (!recentlyUpdated) {
                // Both listeners get the same repository and callback, so the response and error
                // paths report to the same place. A new request queue is created for each launch.
                GeoRequest request = new GeoRequest(repository, Request.Method.GET, "http://ip-api.com/json/", null,
                        new GeoResponseListener(repository, callback), new GeoErrorListener(repository, callback));
                Volley.newRequestQueue(this).add(request);
            }
        }

        // update app launch count
        Long launchCount = AppPrefs.getLaunchCount() + 1;
        // commit writes synchronously, so the new count is on disk before the load starts.
        // Example: a stored 4 becomes 5.
        AppPrefs.prefs.edit().putLong("app_launch_count", launchCount).commit();

        // The load starts right away. Nothing here waits for the geo request, which runs on
        // Volley's own threads.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        new ConfigLoadTask().executeOnExecutor(executor);
        executor.shutdown(); // its thread ends once the load is done
    }

    /**
     * The class is an inner class so it can use SplashActivity.this as a Context. isSucceeded is
     * written in doInBackground and read in onPostExecute on the UI thread.
     */
    public class ConfigLoadTask extends AsyncTask<Void, Void, Void> {
        public boolean isSucceeded = false;

        @Override
        public Void doInBackground(Void... params) {
            Log.i("SplashActivity", "MainAsyncTask --- doInBackground --- isSucceeded: " + isSucceeded);

            // An empty result is retried once after 300 ms. The code is stored under
            // KEY_CURRENT_STRING only when it is non-empty, so a failed fetch keeps the earlier
            // value.
            String countryCode = ChannelRepository.instance.fetchCountryCode(SplashActivity.this);
            Log.i("SplashActivity", "doInBackground " + countryCode);
            if (TextUtils.isEmpty(countryCode)) {
                try {
                    Thread.sleep(300);
                } catch (Exception e) {
                }
                countryCode = ChannelRepository.instance.fetchCountryCode(SplashActivity.this);
            }
            if (!TextUtils.isEmpty(countryCode))
                AppPrefs.prefs.edit().putString("KEY_CURRENT_STRING", countryCode).commit();

            // The settings fetch gets the same single retry after 300 ms when it returns null.
            JSONObject config = ChannelRepository.instance.fetchSettings(SplashActivity.this);
            Log.i("SplashActivity", "doInBackground " + config);
            if (config == null) {
                try {
                    Thread.sleep(300);
                } catch (Exception e) {
                }
                config = ChannelRepository.instance.fetchSettings(SplashActivity.this);
            }

            // Success needs both parts. For example, "JP" with a two-key object succeeds, while
            // "JP" with {} fails; an empty object still goes through the else branch below, where
            // every lookup throws and is caught.
            if (!TextUtils.isEmpty(countryCode) && config != null && config.length() > 0)
                isSucceeded = true;

            // Each key below sits in its own try block, so a missing or mistyped key leaves that
            // preference as it was and does not stop the later keys.
            if (config == null) {
                isSucceeded = false;
            } else {
                try {
                    // c-string is stored even when it is empty, unlike config-router, which is
                    // stored only when non-empty.
                    String c_string = config.getString("c-string");
                    AppPrefs.prefs.edit().putString("KEY_C_STRING", c_string).commit();
                } catch (Exception e) {
                }
                try {
                    String setting_link = config.getString("config-router");
                    if (!TextUtils.isEmpty(setting_link))
                        AppPrefs.prefs.edit().putString("Key_Setting_link", setting_link).commit();
                } catch (Exception e) {
                }
                try {
                    //Main Router

                    String stationsLink = config.getString("stations-list");
                    if (!TextUtils.isEmpty(stationsLink))
                        AppPrefs.prefs.edit().putString("mainRouter", stationsLink).commit();
                } catch (Exception e) {
                }
                try {
                    //epg Router
                    String epg = config.getString("main-epg");
                    AppPrefs.prefs.edit().putString("KEY_EPG_URL", epg).commit();
                } catch (Exception e) {
                }
                try {
                    //second Router

                    String setting_link_second = config.getString("second-link");
                    if (!TextUtils.isEmpty(setting_link_second))
                        AppPrefs.prefs.edit().putString("otherRouter", setting_link_second).commit();
                } catch (Exception e) {
                }
                try {

                    // old-install-enabled and force- both write isFirstInstall, and force- is
                    // written second, so it wins. For example, true and false store false.
                    Boolean isYourFirstInstall = config.getBoolean("old-install-enabled");
                    AppPrefs.prefs.edit().putBoolean("isFirstInstall", isYourFirstInstall).commit();
                } catch (JSONException e) {
                }
                try {

                    Boolean enabled = config.getBoolean("force-");
                    AppPrefs.prefs.edit().putBoolean("isFirstInstall", enabled).commit();
                } catch (JSONException e) {
                }

                try {
                    // tamashaEnabled must be stored before the next block, because that block
                    // reads it back.
                    boolean isTamashaEnabled = config.getBoolean("tamashaEnabled");
                    AppPrefs.prefs.edit().putBoolean("tamashaEnabled", isTamashaEnabled).commit();
                } catch (JSONException ignored) {
                }

                try {
                    // KEY_IS_SAFE stays true once set, and it is also set true when tamashaEnabled
                    // is true or unset (default true). Only when both are false does isSafeNewLogs
                    // decide; for example, false, false and true store true. If isSafeNewLogs is
                    // missing, the whole block is skipped.
                    boolean isSafeNewLogs = config.getBoolean("isSafeNewLogs");


                    if (AppPrefs.prefs.getBoolean("KEY_IS_SAFE", false)
                            || AppPrefs.prefs.getBoolean("tamashaEnabled", true)) {
                        AppPrefs.prefs.edit().putBoolean("KEY_IS_SAFE", true).commit();
                    } else {
                        AppPrefs.prefs.edit().putBoolean("KEY_IS_SAFE", isSafeNewLogs).commit();
                    }
                } catch (JSONException ignored) {
                }

                try {
                    boolean showAds = config.getBoolean("showAds");
                    AppPrefs.prefs.edit().putBoolean("keyShowAds", showAds).commit();
                } catch (JSONException ignored) {
                }

                try {
                    // Only values below 3 are accepted, negatives included. A change, e.g. a
                    // stored 0 and an incoming 2, is saved before initAds runs, so initAds sees
                    // the new type. An incoming 5 is ignored.
                    int adType = config.getInt("adType");
                    if (adType < 3) {
                        if (adType != AppPrefs.prefs.getInt("keyAdType", 0)) {
                            AppPrefs.prefs.edit().putInt("keyAdType", adType).commit();
                            AppPrefs.initAds(SplashActivity.this);
                        } else {
                            AppPrefs.prefs.edit().putInt("keyAdType", adType).commit();
                        }
                    }
                } catch (JSONException ignored) {
                }

                try {
                    int interstitialInterval = config.getInt("interstitialTimeInterval");
                    AppPrefs.prefs.edit().putInt("KEY_AD_Interstitial_Interval", interstitialInterval).commit();
                } catch (JSONException ignored) {
                }

                try {
                    int adBonesInterval = config.getInt("adBonesInterstitialInterval");
                    AppPrefs.prefs.edit().putInt("adBonesInterstitialInterval", adBonesInterval).commit();
                } catch (JSONException ignored) {
                }

                try {
                    boolean initFB = config.getBoolean("initFB");
                    // initAds runs only when this flag turns from false to true. The check reads
                    // the old value before the new one is saved. Because the default is true, a
                    // first run never triggers it.
                    if (!AppPrefs.prefs.getBoolean("KEY_INIT_FB_ADS", true) && initFB)
                        AppPrefs.initAds(SplashActivity.this);
                    AppPrefs.prefs.edit().putBoolean("KEY_INIT_FB_ADS", initFB).commit();
                } catch (JSONException ignored) {
                }

                try {
                    boolean initIS = config.getBoolean("initIS");
                    // Same false-to-true rule as initFB, using the KEY_INIT_FB_ADFS flag.
                    if (!AppPrefs.prefs.getBoolean("KEY_INIT_FB_ADFS", true) && initIS)
                        AppPrefs.initAds(SplashActivity.this);
                    AppPrefs.prefs.edit().putBoolean("KEY_INIT_FB_ADFS", initIS).commit();
                } catch (JSONException ignored) {
                }
                try {
                    String safeCountriesString = config.getString("safeCountriesString");
                    AppPrefs.prefs.edit().putString("safeCountriesString", safeCountriesString).commit();
                } catch (Exception e) {
                }
                try {
                    // This is the only key that clears its preference: a missing ads key, or one
                    // that is not an array, stores an empty string.
                    String adsJSONArray = config.getJSONArray("ads").toString();
                    AppPrefs.prefs.edit().putString("adsJSONArray", adsJSONArray).commit();
                    Log.i("setStringAds", "setStringAds: " + config.getJSONArray("ads").toString());
                } catch (Exception e) {
                    AppPrefs.prefs.edit().putString("adsJSONArray", "").commit();
                }
                try {

                    String ourAppsPacks = config.getString("ourAppsPacks");
                    AppPrefs.prefs.edit().putString("ourAppsPacks", ourAppsPacks).commit();
                } catch (Exception e) {
                }
                try {

                    // others-agent and default-agent are copied as given, under othersAgent and
                    // defaultAgent.
                    String othersAgent = config.getString("others-agent");
                    AppPrefs.prefs.edit().putString("othersAgent", othersAgent).commit();
                } catch (Exception e) {
                }
                try {

                    String defaultAgent = config.getString("default-agent");
                    AppPrefs.prefs.edit().putString("defaultAgent", defaultAgent).commit();
                } catch (Exception e) {
                }
                try {
                    String data = config.getString("isAppKey");
                    // The three ad keys go into AdConfig's preferences rather than AppPrefs, and
                    // only non-empty values overwrite what is stored.
                    SharedPreferences adPrefs = AdConfig.prefs;
                    if (data != null && !data.isEmpty())
                        adPrefs.edit().putString("isAppKey", data).commit();
                } catch (JSONException ignored) {
                }
                try {
                    String data = config.getString("fbInterstitialKey");
                    SharedPreferences adPrefs = AdConfig.prefs;
                    if (data != null && !data.isEmpty())
                        adPrefs.edit().putString("fbInterstitialKey", data).commit();
                } catch (JSONException ignored) {
                }
                try {
                    String data = config.getString("fbBannerKey");
                    SharedPreferences adPrefs = AdConfig.prefs;
                    if (data != null && !data.isEmpty())
                        adPrefs.edit().putString("fbBannerKey", data).commit();
                } catch (JSONException ignored) {
                }

                try {
                    // An absent or non-boolean isPIPEnabled leaves the stored flag unchanged.
                    boolean isPIPEnabled = config.getBoolean("isPIPEnabled");
                    Log.i("setPIPEnabled", "enabled: " + isPIPEnabled);
                    AppPrefs.prefs.edit().putBoolean("isPIPEnabled", isPIPEnabled).commit();
                } catch (Exception e) {
                }

                try {
                    // This 100 ms pause happens only when a settings object was received.
                    Thread.sleep(100);
                } catch (Exception e) {
                }
            }
            // The task returns no result; success is passed through isSucceeded.
            return null;
        }


        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.i("SplashActivity", "MainAsyncTask --- onPostExecute --- isSucceeded: " + isSucceeded);

            // The splash is finished after launching MainActivity, so Back does not return to it.
            // On failure the retry card is shown.
            if (isSucceeded) {
                Activity activity = SplashActivity.this;
                activity.startActivity(new Intent(activity, MainActivity.class));
                activity.finish();
            } else {
                showRetryState(SplashActivity.this, true);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Log.i("SplashActivity", "MainAsyncTask --- onPreExecute --- isSucceeded: " + isSucceeded);
        }
    }
}
