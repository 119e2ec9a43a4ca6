/*
 * Decides, on each station tap, whether to show an interstitial ad first. It records the tapped
 * position and points the shared InterstitialHelper at this adapter's activity and a new
 * InterstitialCallback. It then computes the minimum gap between ads in seconds. That gap is
 * longer when every package in the "ourAppsPacks" list is installed and enabled. If ads are off or
 * the gap has not passed, it calls notifyInterstitialClosed. Otherwise the ad policy picks either
 * the generic showInterstitial path or the Facebook path.
 */
package app.stations;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;

import ads.NetworkAdPolicy;
import app.data.AppPrefs;
import app.data.InterstitialHelper;

public final class InterstitialClickListener implements android.view.View.OnClickListener {
    public final StationsAdapter adapter;
    public final int position;

    @Override
    public final void onClick(android.view.View view) {
        // Saved so later code can tell which station row was tapped.
        adapter.lastClickedPosition = position;
        // Lazily creates the shared helper; the adapter constructor does the same, so either may
        // run first.
        if (InterstitialHelper.instance == null) {
            InterstitialHelper.instance = new InterstitialHelper();
        }
        InterstitialHelper interstitialHelper = InterstitialHelper.instance;
        Activity activity = adapter.activity;
        interstitialHelper.callback = new InterstitialCallback(adapter);
        interstitialHelper.activity = activity;

        // Base gap in seconds; the default of 0 lets every tap qualify.
        int minInterval = AppPrefs.prefs.getInt("KEY_AD_Interstitial_Interval", 0);

        try {
            String ourAppsPacks = AppPrefs.prefs.getString("ourAppsPacks", "");
            // A value such as "a.b,c.d" becomes two package names; an empty or missing value gives
            // an empty list.
            ArrayList<String> packsList = (ourAppsPacks != null && !ourAppsPacks.isEmpty())
                    ? new ArrayList<>(Arrays.asList(ourAppsPacks.split(",")))
                    : new ArrayList<>();

            PackageManager packageManager = activity.getPackageManager();

            // An empty list counts as not all installed, so no bonus is added.
            boolean allAppsInstalled = !packsList.isEmpty();
            if (!packsList.isEmpty()) { // Check if list is empty
                for (String packageName : packsList) {
                    boolean isInstalled = true;
                    try {
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                        // A package that exists but is disabled counts as missing.
                        isInstalled = applicationInfo.enabled;
                    } catch (PackageManager.NameNotFoundException e) {
                        isInstalled = false;
                    }

                    if (!isInstalled) {
                        allAppsInstalled = false;
                        break; // Exit the loop when the first missing or disabled app is found
                    }
                }
            }

            if (allAppsInstalled) {
                // Example: base 60 plus the default bonus 500 gives 560 seconds. An exception
                // anywhere in this block is ignored and leaves the base gap.
                minInterval += AppPrefs.prefs.getInt("adBonesInterstitialInterval", 500);
            }
        } catch (Exception e) {
        }

        if (!AppPrefs.isAdsEnabled()) {
            interstitialHelper.notifyInterstitialClosed();
        } else if (interstitialHelper.lastShownTime + minInterval * 1000 <= System.currentTimeMillis() || interstitialHelper.lastShownTime == 0) {
            int adPolicy = NetworkAdPolicy.getAdPolicy(AppPrefs.getAdType());
            if (adPolicy == 1) {
                interstitialHelper.showInterstitial();
            } else if (adPolicy != 2) {
                interstitialHelper.showInterstitial();
            } else {
                // After two or more Facebook attempts, the generic path is used instead.
                if (interstitialHelper.facebookAttempts >= 2) {
                    interstitialHelper.showInterstitial();
                } else {
                    // With no usable Facebook ad, the closed notification is sent at once and a
                    // new Facebook ad starts loading.
                    if (interstitialHelper.interstitialAd == null || !interstitialHelper.interstitialAd.isAdLoaded() || interstitialHelper.interstitialAd.isAdInvalidated()) {
                        interstitialHelper.notifyInterstitialClosed();
                        interstitialHelper.loadFacebookAd(interstitialHelper.activity);
                    } else {
                        // Show FB interstitial
                        interstitialHelper.interstitialAd.show();
                        interstitialHelper.lastShownTime = System.currentTimeMillis();
                    }
                }
            }
        } else {
            interstitialHelper.notifyInterstitialClosed();
        }
    }

    public InterstitialClickListener(final StationsAdapter adapter, int position) {

        this.adapter = adapter;
        this.position = position;

    }
}
