/*
 * Shows full-screen ads before a tapped station opens, using IronSource and the Audience Network.
 * showInterstitial shows a ready IronSource ad; otherwise it opens the station at once and starts
 * a load. When an ad closes, or an IronSource ad fails to show, notifyInterstitialClosed opens the
 * station last clicked in the adapter. Failure counters limit reloads, and two Audience Network
 * load failures move loading to IronSource. The activity field is read by loadIronSourceAd and by
 * the Audience Network reload paths.
 */
package app.data;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import app.listeners.AdCloseListener;
import app.stations.InterstitialCallback;
import app.stations.StationOpenTask;
import app.stations.StationsAdapter;

public class InterstitialHelper implements
        InterstitialListener,
        InterstitialAdListener {

    public Activity activity;

    /**
     * One shared helper, so its counters, listener and loaded ad are shared by every caller.
     */
    public static InterstitialHelper instance = new InterstitialHelper();

    public int facebookAttempts = 0, ironSourceAttempts = 0;
    /**
     * Milliseconds since the epoch at the last IronSource show, or 0 before the first.
     */
    public long lastShownTime = 0;

    /**
     * Must be an InterstitialCallback, because notifyInterstitialClosed casts it to reach the
     * adapter.
     */
    public AdCloseListener callback;

    public InterstitialAd interstitialAd;

    /**
     * Registers this object as the IronSource listener on every call. After two IronSource
     * failures it opens the station without showing an ad.
     */
    public final void showInterstitial() {
        IronSource.setInterstitialListener(this);

        // After two IronSource load failures no ad is tried. This lasts until a reset in
        // onInterstitialAdReady, onInterstitialAdShowSucceeded, onInterstitialAdClosed or the
        // Audience Network fallback.
        if(ironSourceAttempts >= 2) {
            notifyInterstitialClosed();
            return;
        }

        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
            lastShownTime = System.currentTimeMillis();
        } else {
            // The station opens now, and the load prepares an ad for the next tap.
            notifyInterstitialClosed();
            loadIronSourceAd();
        }
    }

    public final void notifyInterstitialClosed() {
        if(callback != null) {
            StationsAdapter adapter = ((InterstitialCallback)callback).adapter;
            int pos = adapter.lastClickedPosition;
            Handler h = new Handler(Looper.getMainLooper());
            // Posting to the main looper runs StationOpenTask on the main thread, whatever thread
            // the ad callback came from. The position is read now, 100 ms before the station
            // opens.
            h.postDelayed(new StationOpenTask(adapter, pos), 100);
        } else {
            Log.i("InterstitialHelper", "interstitialADClosed is null");
        }
    }

    /**
     * FACEBOOK
     */

    public final void loadFacebookAd(Activity activity) {
        if(activity == null) return;
        // A loaded ad that is still valid is kept, so repeated calls do not reload.
        if(interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated()) return;

        AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE);

        Log.e("InterstitialHelper", "Interstitial ad loadFBAds.");

        // Create the interstitial unit with a placement ID
        interstitialAd = new InterstitialAd(activity, AdConfig.prefs.getString("fbInterstitialKey", "YOUR_FB_INTERSTITIAL_PLACEMENT_ID"));
        // load the ad
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(InterstitialHelper.this).build());
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        // Interstitial ad displayed callback
        Log.e("InterstitialHelper", "Interstitial ad displayed.");
        // Reset so the next run of failures gets two fresh attempts.
        facebookAttempts = 0;
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // Interstitial dismissed callback
        Log.e("InterstitialHelper", "Interstitial ad dismissed.");
        notifyInterstitialClosed();
        // Preloads the next ad through the activity field; a null field makes loadFacebookAd
        // return at once.
        loadFacebookAd(activity);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // Ad error callback
        Log.e("InterstitialHelper", "Interstitial ad failed to load: " + adError.getErrorMessage() + " fbInterstitialAtempts: " + facebookAttempts);
        Log.e("InterstitialHelper", "Interstitial ad failed to load: " + " fbInterstitialAtempts: " + facebookAttempts);

        // Trace: the first failure makes the count 1 and retries. The second makes it 2, resets
        // the IronSource counter and loads from IronSource instead. The count is not reset here,
        // so every later failure also goes straight to IronSource.
        ++facebookAttempts;
        if(activity == null) return;
        if(facebookAttempts < 2) {
            loadFacebookAd(activity);
        }  else {
            ironSourceAttempts = 0;
            loadIronSourceAd();
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Interstitial ad is loaded and ready to be displayed
        Log.d("InterstitialHelper", "Interstitial ad is loaded and ready to be displayed!");
    }

    @Override
    public void onAdClicked(Ad ad) {
        // Ad clicked callback
        Log.d("InterstitialHelper", "Interstitial ad clicked!");
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // Ad impression logged callback
        Log.d("InterstitialHelper", "Interstitial ad impression logged!");
    }

    /**
     * IRONSOURCE
     */

    public final void loadIronSourceAd() {
        if(!IronSource.isInterstitialReady()) {
            // Initialises the interstitial unit whenever no ad is ready, then requests a load.
            IronSource.init(activity, AdConfig.getIronSourceAppKey(), IronSource.AD_UNIT.INTERSTITIAL);
            IronSource.loadInterstitial();
        }
    }

    @Override
    public void onInterstitialAdReady() {
        ironSourceAttempts = 0;
    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
        ++ironSourceAttempts;
        // The first failure retries. The second leaves the count at 2, so showInterstitial skips
        // ads until a reset.
        if(ironSourceAttempts >= 2) return;
        loadIronSourceAd();
    }

    @Override
    public void onInterstitialAdOpened() {

    }

    @Override
    public void onInterstitialAdShowSucceeded() {
        Log.i("InterstitialHelper", "onInterstitialAdShowSucceeded");
        ironSourceAttempts = 0;
    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
        // No ad shows, so the tapped station opens now.
        notifyInterstitialClosed();
        ++ironSourceAttempts;
        // At counts 1 and 2 another load starts; from 3 on, nothing more is loaded.
        if(ironSourceAttempts > 2) return;
        loadIronSourceAd();
    }

    @Override
    public void onInterstitialAdClicked() {

    }

    @Override
    public void onInterstitialAdClosed() {
        Log.i("InterstitialHelper", "onInterstitialAdClosed");
        // The counter is reset, the station opens and the next ad is preloaded.
        ironSourceAttempts = 0;
        notifyInterstitialClosed();
        loadIronSourceAd();
    }
}
