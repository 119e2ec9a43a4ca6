// Stand-in for the IronSource mediation SDK: an ad network with no ads. Nothing is ever ready,
// and loads and shows report failures to the listener on the main looper.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class IronSource {

    private static final String TAG = "IronSource";

    public enum AD_UNIT {
        BANNER,
        INTERSTITIAL
    }

    private static InterstitialListener interstitialListener;

    private IronSource() {
    }

    /**
     * Only logs: the app key and ad units are ignored and no network is set up.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        Log.i(TAG, "init (no ad network available)");
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static boolean isInterstitialReady() {
        return false;
    }

    /**
     * Unlike IronSource, no ad is requested: a registered listener is always told on the main
     * looper that loading failed, and with none set nothing happens.
     */
    public static void loadInterstitial() {
        final InterstitialListener listener = interstitialListener;
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialAdLoadFailed(
                        new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show"));
            }
        });
    }

    public static void showInterstitial() {
        final InterstitialListener listener = interstitialListener;
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialAdShowFailed(
                        new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show"));
            }
        });
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }
}
