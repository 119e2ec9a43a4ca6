package com.cyvara.japan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.data.AppPrefs;
import app.data.InterstitialHelper;
import app.model.Station;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Opening a station, its detail screen and interstitials: a tapped row opens its station. */
@RunWith(RobolectricTestRunner.class)
public class OpenStationTest {

    @Before
    public void setUp() {
        Screens.reset();
    }

    private static void tap(MainActivity main, int row) throws Exception {
        Screens.firstList(main).scrollToPosition(row);
        Screens.pumpUntil(() -> Screens.firstList(main).findViewHolderForAdapterPosition(row) != null);
        Screens.firstList(main).findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    /** Pumps until the tap's StationOpenTask started an activity, and returns its intent. */
    private static Intent started(MainActivity main) throws Exception {
        Screens.pumpUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    private static String playerStation(Intent intent) {
        assertEquals(NewPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return ((Station) intent.getSerializableExtra("current_station")).name;
    }

    private static Fragment detail(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("StationFragment");
    }

    private static void set(String key, Object value) {
        if (value instanceof String) AppPrefs.prefs.edit().putString(key, (String) value).commit();
        else if (value instanceof Boolean) AppPrefs.prefs.edit().putBoolean(key, (Boolean) value).commit();
        else AppPrefs.prefs.edit().putInt(key, (Integer) value).commit();
    }

    /** The country (JP) is in the config's c-string, so a tap opens the player, later on the main looper. */
    @Test
    public void tapOpensPlayerWithItsStation() throws Exception {
        MainActivity main = Screens.startToHome();
        tap(main, 1);
        assertNull(shadowOf(main).peekNextStartedActivity());
        assertEquals("Kanto Sports", playerStation(started(main)));
    }

    /** Outside the c-string on a first install the detail screen shows the station; back returns. */
    @Test
    public void detailShowsStationAndBackReturnsToList() throws Exception {
        MainActivity main = Screens.startToHome();
        set("KEY_CURRENT_STRING", "US");
        tap(main, 0);
        Screens.pumpUntil(() -> detail(main) != null && detail(main).isVisible());
        List<String> texts = Screens.shownTexts(detail(main).getView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Tokyo One Channel", "General news and drama",
                "For more information please visit channel's website.")));
        assertEquals("General news and drama", ((TextView) detail(main).getView().findViewById(R.id.stationTextView)).getText().toString());
        assertNull(shadowOf(main).peekNextStartedActivity());

        detail(main).getView().findViewById(R.id.back_button).performClick();
        Screens.pumpUntil(() -> detail(main) == null && Screens.firstList(main) != null);
        assertTrue(Screens.shownTexts(Screens.firstList(main)).contains("Tokyo One"));
    }

    /**
     * The choice: outside the c-string, the detail screen opens while the first-install rule holds
     * (an update within 8 days of installing, or the config's flag off); an update 9 days later
     * with the flag on opens the player.
     */
    @Test
    public void outsideCStringDetailOnlyWhileFirstInstall() throws Exception {
        MainActivity main = Screens.startToHome();
        set("KEY_CURRENT_STRING", "US");
        PackageInfo info = shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName());
        info.lastUpdateTime = info.firstInstallTime + 9 * 24 * 3600 * 1000L;
        tap(main, 2);
        assertEquals("Osaka Music", playerStation(started(main)));

        set("isFirstInstall", false);
        tap(main, 2);
        Screens.pumpUntil(() -> detail(main) != null);
        assertEquals("Osaka Music", detail(main).getArguments().getString("enName"));
    }

    /** A station marked isLink opens its url outside the app. */
    @Test
    public void linkStationOpensItsUrl() throws Exception {
        MainActivity main = Screens.startToHome();
        tap(main, 4);
        Intent intent = started(main);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://tv.example/radio/", intent.getDataString());
    }

    /**
     * With ads off, or on with each config adType, every tap opens its station, also after the
     * stand-in networks failed their loads; adType 1 (policy 2) asks Audience Network, the others
     * IronSource, which Audience Network also falls back to.
     */
    @Test
    public void everyTapOpensItsStationWithAdsOnOrOff() throws Exception {
        for (int type = 0; type < 4; type++) {
            Screens.reset();
            MainActivity main = Screens.startToHome();
            boolean adsOn = type < 3;
            set("keyShowAds", adsOn);
            set("keyAdType", adsOn ? type : 0);
            for (int i = 1; i <= 10; i++) {
                tap(main, i % 2);
                assertEquals("adType " + type + " tap " + i, i % 2 == 0 ? "Tokyo One" : "Kanto Sports",
                        playerStation(started(main)));
                Screens.pumpFor(200);
            }
            InterstitialHelper helper = InterstitialHelper.instance;
            assertEquals("adType " + type, adsOn && type == 1, helper.interstitialAd != null);
            assertEquals("adType " + type, adsOn ? 2 : 0, helper.ironSourceAttempts);
        }
    }

    /**
     * The interval after a shown ad (config 60 s) gains the bonus (500 s) only while every one of
     * ourAppsPacks is installed; within it a tap asks no network, after it IronSource is asked.
     */
    @Test
    public void adIntervalAndInstalledAppsBonus() throws Exception {
        MainActivity main = Screens.startToHome();
        InterstitialHelper helper = InterstitialHelper.instance;
        helper.lastShownTime = System.currentTimeMillis() - 30_000;
        tap(main, 0);
        assertEquals("Tokyo One", playerStation(started(main)));
        Screens.pumpFor(200);
        assertEquals(0, helper.ironSourceAttempts);

        helper.lastShownTime = System.currentTimeMillis() - 530_000;
        set("ourAppsPacks", main.getPackageName());
        tap(main, 0);
        assertEquals("Tokyo One", playerStation(started(main)));
        Screens.pumpFor(200);
        assertEquals(0, helper.ironSourceAttempts);

        set("ourAppsPacks", main.getPackageName() + ",com.example.absent");
        tap(main, 0);
        assertEquals("Tokyo One", playerStation(started(main)));
        Screens.pumpFor(200);
        assertEquals(2, helper.ironSourceAttempts);
    }
}
