package com.cyvara.japan;

import com.ironsource.mediationsdk.IronSource;

import app.data.AppPrefs;

/**
 * Interstitial on leaving an inner screen.
 */
public class AdHelper {

    /**
     * Shows the IronSource interstitial when ads are on and one is ready; otherwise nothing.
     */
    public static void show() {
        if (AppPrefs.isAdsEnabled() && IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        }
    }
}
