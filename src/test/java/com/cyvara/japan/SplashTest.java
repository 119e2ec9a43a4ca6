/*
 * Tests SplashActivity's start-up against the stub server: a geo lookup, the settings config
 * fetched from the stub gist host, then either a start of MainActivity or, on failure, the retry
 * card and a toast. Some cases change the served files in a per-test copy of the stub root made by
 * stubCopy(), which redirects the server through the stub.root property until Screens.reset points
 * it back before the next test. The assertions read the values stored in AppPrefs and AdConfig,
 * the latest toast and the intent the splash started. One case calls the repository's settings
 * fetch directly on a background thread while the stub holds the config request unanswered.
 */
package com.cyvara.japan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.View;

import app.data.AdConfig;
import app.data.AppPrefs;
import app.data.ChannelRepository;

import com.cyvara.japan.stub.Loopers;
import com.cyvara.japan.stub.StubServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * GIST is the base the stored router and settings URLs are expected to start with; CONFIG is
     * the config's path under the stub root, used to rewrite, delete or stall that file.
     */
    private static final String GIST = "https://gist.example/raw/", CONFIG = "gist.example/raw/jpepg-main-101.json";

    /**
     * Each test gets its own directory for the stub copy, and the directory is removed after the
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        Screens.reset();
    }

    /** The launcher looks up the country, stores every config key the code reads, shows the version, opens home. */
    @Test
    public void launcherStoresGeoAndConfigThenOpensHome() throws Exception {
        SplashActivity splash = Screens.startSplash();
        // The geo result may land after the next screen is requested, so the test waits on its
        // success flag too.
        Screens.pumpUntil(() -> AppPrefs.prefs.getBoolean("isGeoConfigSuccess", false));
        // The expected version is read from the manifest so that it does not need to be written
        // into the test.
        Matcher version = Pattern.compile("versionName=\"([^\"]+)\"")
                .matcher(Files.readString(Path.of("src/main/AndroidManifest.xml")));
        assertTrue(version.find());
        assertEquals("Version: " + version.group(1), splash.versionText.getText().toString());

        SharedPreferences prefs = AppPrefs.prefs;
        assertEquals("JP", AppPrefs.getCountryCode());
        // lastGeoUpdated is stored in seconds; the 60 s window allows for the time the start-up
        // took.
        long seconds = System.currentTimeMillis() / 1000;
        long stored = prefs.getLong("lastGeoUpdated", 0);
        assertTrue(stored + " vs " + seconds, stored <= seconds && stored > seconds - 60);
        // Key and value pairs; because they are compared against getAll(), the stored type must
        // match as well, Integer against Boolean or String.
        Object[] expected = {"KEY_CURRENT_STRING", "JP", "KEY_C_STRING", "JP,KR",
                "Key_Setting_link", GIST + "jpepg-main-101.json", "mainRouter", GIST + "jpepg-stations-101.json",
                "KEY_EPG_URL", "", "otherRouter", GIST + "jpepg-stations-101.json", "isFirstInstall", true,
                "tamashaEnabled", false, "KEY_IS_SAFE", true, "keyShowAds", true, "keyAdType", 0,
                "KEY_AD_Interstitial_Interval", 60, "adBonesInterstitialInterval", 500, "KEY_INIT_FB_ADS", true,
                "KEY_INIT_FB_ADFS", true, "safeCountriesString", "JP", "adsJSONArray", "[]", "ourAppsPacks", "",
                "othersAgent", "Mozilla/5.0", "defaultAgent", "ExoPlayer", "isPIPEnabled", true};
        Map<String, ?> all = prefs.getAll();
        // The key serves as the assertion message, so a failure names the key.
        for (int i = 0; i < expected.length; i += 2) assertEquals((String) expected[i], expected[i + 1], all.get(expected[i]));
        // AdConfig must hold exactly these three keys and nothing else.
        assertEquals(Map.of("isAppKey", "stub-is-app-key", "fbInterstitialKey", "stub-fb-interstitial",
                "fbBannerKey", "stub-fb-banner"), AdConfig.prefs.getAll());

        Screens.follow(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    /**
     * ip-api.com down: the geo error reaches the SplashCallback, which stores the network country; the
     * config load fails: retry card and toast. Try Again with the host back opens home.
     */
    @Test
    public void geoHostDownFallsBackToNetworkCountryAndTryAgainOpensHome() throws Exception {
        // Without the geo file the lookup fails, and the config load fails with it.
        Files.delete(stubCopy().resolve("ip-api.com/geo.tsv"));
        StubServer.ensureStarted();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
        // The network country is set before setup() so onCreate sees it; it is stored upper-cased
        // as "DE".
        shadowOf(controller.get().getSystemService(TelephonyManager.class)).setNetworkCountryIso("de");
        SplashActivity splash = controller.setup().get();
        Screens.pumpUntil(() -> splash.tryAgainCard.getVisibility() == View.VISIBLE);

        assertEquals("DE", AppPrefs.getCountryCode());
        // The flag is stored as false rather than left absent.
        assertEquals(false, AppPrefs.prefs.getAll().get("isGeoConfigSuccess"));
        assertEquals(View.INVISIBLE, splash.logoImage.getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Try Again"));
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // The original root serves the geo and config files again for the retry.
        System.setProperty("stub.root", Screens.STUB_ROOT);
        splash.tryAgainCard.performClick();
        // The logo shows at once on the click, before any pumping.
        assertEquals(View.VISIBLE, splash.logoImage.getVisibility());
        Screens.pumpUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Screens.follow(splash, MainActivity.class);
    }

    /** An empty config object fails the load, as does a missing config: the retry card stays. */
    @Test
    public void emptyOrMissingConfigShowsRetry() throws Exception {
        Path root = stubCopy();
        // "{}" is valid JSON, yet an object with no keys still fails the load.
        Files.writeString(root.resolve(CONFIG), "{}");
        SplashActivity splash = Screens.startSplash();
        assertEquals(View.VISIBLE, splash.tryAgainCard.getVisibility());

        Files.delete(root.resolve(CONFIG));
        // The retry, with the file now deleted, ends on the retry card again and starts nothing.
        splash.tryAgainCard.performClick();
        Screens.pumpUntil(() -> splash.tryAgainCard.getVisibility() == View.VISIBLE);
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    /** A config host that never answers: each try times out, and the settings fetch gives up after its retries. */
    @Test
    public void settingsFetchGivesUpWhenHostNeverAnswers() throws Exception {
        StubServer.ensureStarted();
        // stub.stall names a path the stub server holds without answering; the fetch runs off the
        // main thread with a 30 s limit and is expected to return null.
        System.setProperty("stub.stall", CONFIG);
        assertNull(Loopers.onBackground(() -> ChannelRepository.instance.fetchSettings(RuntimeEnvironment.getApplication()), 30_000));
    }

    /** Keys the config lacks keep their stored values, later keys are still read, and an adType of 3 is ignored. */
    @Test
    public void missingKeysKeepStoredValuesAndAdTypeThreeIsIgnored() throws Exception {
        // These are values the trimmed config below does not carry, so they must survive the load.
        AppPrefs.prefs.edit().putString("mainRouter", "https://old.example/s.json").putInt("keyAdType", 1).commit();
        AdConfig.prefs.edit().putString("isAppKey", "old-key").commit();
        // Only adType 3 and isPIPEnabled are served; isPIPEnabled comes after adType, which shows
        // that reading continues past the ignored value.
        Files.writeString(stubCopy().resolve(CONFIG), "{\"adType\": 3, \"isPIPEnabled\": true}");
        SplashActivity splash = Screens.startSplash();

        // A config without the other keys still loads and opens home.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).peekNextStartedActivity().getComponent().getClassName());
        assertEquals("https://old.example/s.json", AppPrefs.getMainRouter());
        assertEquals(1, AppPrefs.prefs.getInt("keyAdType", 0));
        assertEquals("old-key", AdConfig.getIronSourceAppKey());
        assertTrue(AppPrefs.prefs.getBoolean("isPIPEnabled", false));
    }

    /** A lookup stored 40 s ago skips the geo request; one 51 s ago runs it. */
    @Test
    public void geoLookupIsSkippedWithin50Seconds() throws Exception {
        // 40 s is within the 50 s window, so no lookup runs and no country code is stored.
        AppPrefs.prefs.edit().putLong("lastGeoUpdated", System.currentTimeMillis() / 1000 - 40).commit();
        Screens.startSplash();
        Screens.pumpFor(500);
        assertEquals("", AppPrefs.getCountryCode());

        // 51 s is past the window, so the lookup runs and stores JP.
        AppPrefs.prefs.edit().putLong("lastGeoUpdated", System.currentTimeMillis() / 1000 - 51).commit();
        Screens.startSplash();
        Screens.pumpUntil(() -> AppPrefs.getCountryCode().equals("JP"));
    }

    /** A copy of the stub root that serves this test alone (Screens.reset() points back). */
    private Path stubCopy() throws Exception {
        // Screens.stubCopy makes the copy under this test's folder and points stub.root at it.
        return Screens.stubCopy(tmp.getRoot()).toPath();
    }
}
