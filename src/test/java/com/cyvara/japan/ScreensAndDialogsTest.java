/*
 * Covers MainActivity's inner screens, its dialogs and the push-message service, each case
 * starting from a fresh install. Most cases reach home through Screens.startToHome, then click
 * views and read the started intents, the fragment in main_frame and the dialogs Robolectric's
 * ShadowDialog recorded. The rate-dialog cases seed "launch_count" in the "apprater" prefs before
 * the launch, and launch() builds another MainActivity on the same prefs to act as a later start,
 * so launch counts and stored answers carry over. press() idles the main looper after a click
 * because alert-dialog buttons deliver their action through a posted message. The welcome cases
 * write their keys through welcome() before home starts.
 */
package com.cyvara.japan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.data.AppPrefs;
import app.screens.AboutFragment;
import app.screens.PrivacyFragment;
import app.screens.StationsFragment;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** About, privacy, the back key, the rate and welcome dialogs, and the push-message service. */
@RunWith(RobolectricTestRunner.class)
public class ScreensAndDialogsTest {
    /**
     * STORE is the market: URI used while a store app can take it; WEB_STORE is the http page used
     * when nothing handles market:.
     */
    static final String STORE = "market://details?id=com.cyvara.japan";
    static final String WEB_STORE = "http://play.google.com/store/apps/details?id=com.cyvara.japan";

    Application app;
    /**
     * Holds the rate dialog's launch_count; each test seeds it before starting home.
     */
    SharedPreferences rater;

    @Before
    public void setUp() {
        Screens.reset();
        app = RuntimeEnvironment.getApplication();
        // Mode 0 is MODE_PRIVATE; this is the same file the app reads, so the seeded counts reach
        // it.
        rater = app.getSharedPreferences("apprater", 0);
    }

    /** About from home: email opens a SEND chooser to the address, rate us the store page, privacy its screen; back returns home. */
    @Test
    public void aboutFromHome() throws Exception {
        MainActivity main = Screens.startToHome();
        AboutFragment about = openAbout(main);
        about.emailButton.performClick();
        // getNextStartedActivity consumes the intent it returns, so each later call sees only
        // starts made after it.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"feedback@mail.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        about.rateUsButton.performClick();
        assertEquals(STORE, shadowOf(main).getNextStartedActivity().getDataString());
        // Privacy's back returns to About, and About's back returns to the stations list.
        openPrivacy(about, main).backButton.performClick();
        assertTrue(shown(main) instanceof AboutFragment);
        about.backButton.performClick();
        assertTrue(shown(main) instanceof StationsFragment);
    }

    /** Privacy shows KEY_PRIVACY_URL in the WebView; back returns to About; without a URL that parses, the scrolling text. */
    @Test
    public void privacyShowsWebPageElseText() throws Exception {
        // A URL with a scheme loads in the WebView, and the fallback text stays hidden.
        AppPrefs.prefs.edit().putString("KEY_PRIVACY_URL", "https://policy.example/privacy").commit();
        MainActivity main = Screens.startToHome();
        PrivacyFragment privacy = openPrivacy(openAbout(main), main);
        assertEquals(View.VISIBLE, privacy.webView.getVisibility());
        assertEquals("https://policy.example/privacy", shadowOf(privacy.webView).getLastLoadedUrl());
        assertFalse(privacy.getView().findViewById(R.id.privacyTextView).isShown());
        privacy.backButton.performClick();
        AboutFragment about = (AboutFragment) shown(main);

        // Without a scheme the value does not parse as a URL here, so the WebView is gone and the
        // text is shown, scrolling.
        AppPrefs.prefs.edit().putString("KEY_PRIVACY_URL", "policy.example/privacy").commit();
        privacy = openPrivacy(about, main);
        TextView text = privacy.getView().findViewById(R.id.privacyTextView);
        assertTrue(text.isShown());
        assertTrue(text.getMovementMethod() instanceof ScrollingMovementMethod);
        assertEquals(View.GONE, privacy.webView.getVisibility());
    }

    /** Back leaves an inner screen; at home it asks: No stays, Exit finishes. */
    @Test
    public void backKey() throws Exception {
        MainActivity main = Screens.startToHome();
        openAbout(main);
        // The first back only pops About, and no dialog is shown for it.
        main.onBackPressed();
        assertTrue(shown(main) instanceof StationsFragment);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // No closes the dialog and leaves the activity running, so the next back asks again.
        press(exit, NO);
        assertFalse(exit.isShowing() || main.isFinishing());
        main.onBackPressed();
        exit = ShadowDialog.getLatestDialog();
        // The title tells this dialog apart from the others the app may show.
        assertEquals(app.getString(R.string.app_exit_title), shadowOf((android.app.AlertDialog) exit).getTitle().toString());
        press(exit, YES);
        assertTrue(main.isFinishing());
    }

    /** After a rotation: home is restored, not added again, so back at home still asks. */
    @Test
    public void backAtHomeAsksAfterRecreate() throws Exception {
        // recreate() between follow and get stands in for a rotation; one back-stack entry shows
        // home was restored rather than added a second time.
        MainActivity main = Screens.follow(Screens.startSplash(), MainActivity.class).recreate().get();
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        main.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The 5th launch asks; Yes opens the store page and later launches don't ask. */
    @Test
    public void rateDialogYesOpensStore() throws Exception {
        // A stored count of 4 makes this start the 5th launch.
        rater.edit().putLong("launch_count", 4).commit();
        MainActivity main = Screens.startToHome();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        press(rate, YES);
        // Yes starts the store page and closes the dialog.
        assertEquals(STORE, shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(rate.isShowing());
        launch();
        // ShadowDialog counts every dialog shown in this test, so a count still at 1 means the
        // later launch asked nothing.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /** Rules: no dialog before the 5th launch; the back key closes it unanswered; No stops asking. */
    @Test
    public void rateDialogCountsLaunchesAndRemembersNo() throws Exception {
        // A count of 3 makes this start the 4th launch, with no dialog; the launch() after it is
        // the 5th.
        rater.edit().putLong("launch_count", 3).commit();
        Screens.startToHome();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        launch();
        Dialog rate = ShadowDialog.getLatestDialog();
        // A full back key press, down then up, closes the dialog unanswered, so the next launch
        // asks again and the count reaches 2.
        rate.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        rate.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(rate.isShowing());
        launch();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // After No, a further launch adds no dialog, so the count stays at 2.
        press(ShadowDialog.getLatestDialog(), NO);
        launch();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    /** Rule: with no store app, rate us and the rate dialog's Yes open the store's web page. */
    @Test
    public void storeWebPageWithoutStoreApp() throws Exception {
        rater.edit().putLong("launch_count", 4).commit();
        MainActivity main = Screens.startToHome();
        // checkActivities(true) makes starts that nothing resolves fail, so the market: intent has
        // no handler; the browser and its http filter give the web fallback a target.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("web.browser", "web.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        // This rate dialog is the one shown by startToHome, because the seeded count of 4 made it
        // the 5th launch.
        press(ShadowDialog.getLatestDialog(), YES);
        assertEquals(WEB_STORE, shadowOf(main).getNextStartedActivity().getDataString());
        openAbout(main).rateUsButton.performClick();
        assertEquals(WEB_STORE, shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** The welcome dialog shows the prefs' texts; OK opens the link and closes. */
    @Test
    public void welcomeDialogOkOpensLink() throws Exception {
        // The keys are written before home starts; the link is set only in this case.
        welcome("Later").putString("welcomeButtonLink", "https://news.example/welcome").commit();
        MainActivity main = Screens.startToHome();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Title, text, cancel label and OK label, in layout order.
        assertEquals(List.of("Hello", "News inside", "Later", "Open"), Screens.shownTexts(dialog.getWindow().getDecorView()));
        dialog.findViewById(R.id.okButton).performClick();
        assertEquals("https://news.example/welcome", shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
    }

    /** Rules: Cancel closes; without a label Cancel is hidden; OK without a link only closes. */
    @Test
    public void welcomeCancelAndNoLink() throws Exception {
        // Without a welcomeButtonLink key, OK has no link to open.
        welcome("Later").commit();
        Screens.startToHome();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cancelButton).performClick();
        assertFalse(dialog.isShowing());
        // An empty cancel label hides the Cancel button on the next launch.
        welcome("").commit();
        MainActivity main = launch();
        dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog.findViewById(R.id.cancelButton).isShown());
        dialog.findViewById(R.id.okButton).performClick();
        assertFalse(dialog.isShowing());
        // A null start means OK opened nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The manifest routes MESSAGING_EVENT to the service, which takes a message and a token. */
    @Test
    public void messagingServiceReceives() {
        // The package is set so the lookup checks this app's manifest routing.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        assertEquals(MyFirebaseMessagingService.class.getName(), app.getPackageManager().resolveService(event, 0).serviceInfo.name);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class, event).create().get();
        Bundle data = new Bundle();
        data.putString("title", "Hi");
        // A message whose data holds only a title; the test passes if neither call throws.
        service.onMessageReceived(new RemoteMessage(data));
        service.onNewToken("token-1");
    }

    /**
     * button1 and button2 are AlertDialog's positive and negative buttons.
     */
    static final int YES = android.R.id.button1, NO = android.R.id.button2;

    /** Presses a dialog button; alert dialogs deliver the click through the main looper. */
    static void press(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the editor uncommitted, so a caller can add keys such as the link before commit().
     */
    SharedPreferences.Editor welcome(String cancel) {
        return AppPrefs.prefs.edit().putBoolean("welcomeEnabled", true).putString("welcomeTitle", "Hello")
                .putString("welcomeText", "News inside").putString("welcomeButton", "Open").putString("welcomeCancelButton", cancel);
    }

    /** A later launch: a new MainActivity on the same prefs. */
    static MainActivity launch() {
        // No intent extras, like a launcher start; the prefs, including launch_count and stored
        // answers, persist from the earlier activity.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Fragment shown(MainActivity main) throws InterruptedException {
        // 100 ms lets pending fragment transactions commit before main_frame is read.
        Screens.pumpFor(100);
        return main.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    static AboutFragment openAbout(MainActivity main) throws InterruptedException {
        // The cast fails the test if the button did not put About in main_frame.
        main.findViewById(R.id.about_button).performClick();
        return (AboutFragment) shown(main);
    }

    static PrivacyFragment openPrivacy(AboutFragment about, MainActivity main) throws InterruptedException {
        // The cast fails the test if the button did not put Privacy in main_frame.
        about.privacyPolicyButton.performClick();
        return (PrivacyFragment) shown(main);
    }
}
