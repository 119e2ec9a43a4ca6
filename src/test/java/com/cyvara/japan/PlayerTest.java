/*
 * Exercises the player activity under Robolectric against the stub HTTP server. Each test opens it
 * with a Station intent, either through the home list or directly through open(), then pumps the
 * loopers until the player reaches a state and checks the views and player fields. setUp resets
 * the app's statics before each test, and releasePlayers releases every activity recorded in
 * opened afterwards, so a player from one test does not keep running into the next. The helpers
 * read the loaded media URI and the resource entry name behind an ImageView's drawable, so the
 * icon checks compare names rather than ids.
 */
package com.cyvara.japan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import app.data.AppPrefs;
import app.model.Station;

import com.cyvara.japan.stub.Loopers;
import com.cyvara.japan.stub.StubServer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.hls.HlsManifest;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The HLS player, its overlay controls, its error retries and its new-intent rule. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * CH1 plays to ready in these tests; MISSING drives the error path, where each load reaches
     * onPlayerError.
     */
    static final String CH1 = "http://tv.example/live/ch1/index.m3u8";
    static final String MISSING = "http://tv.example/live/missing/index.m3u8";
    /**
     * Every activity a test opens must be added here, including ones reached through
     * Screens.follow, or releasePlayers will not release its player.
     */
    final List<NewPlayerActivity> opened = new ArrayList<>();

    @Before
    public void setUp() {
        // Clears the prefs and statics, such as isPIPEnabled or the channel lists, that an earlier
        // test may have left behind.
        Screens.reset();
    }

    @After
    public void releasePlayers() {
        for (NewPlayerActivity a : opened) a.releasePlayer();
    }

    /**
     * Only name, url and id vary; the other Station fields are fixed. The activity reads the
     * station from the "current_station" extra.
     */
    static Intent intent(String name, String url, String id) {
        return new Intent(RuntimeEnvironment.getApplication(), NewPlayerActivity.class)
                .putExtra("current_station", new Station(name, "", url, id, "logotv", "", false));
    }

    /**
     * The stub server must be up before setup(), because setup() runs the lifecycle through resume
     * and playback of the station's URL starts then.
     */
    ActivityController<NewPlayerActivity> open(String name, String url, String id) throws Exception {
        StubServer.ensureStarted();
        ActivityController<NewPlayerActivity> c = Robolectric.buildActivity(NewPlayerActivity.class, intent(name, url, id)).setup();
        opened.add(c.get());
        return c;
    }

    /**
     * Polls every 10 ms for up to 20 s through Screens.pumpUntil.
     */
    static void pumpToReady(NewPlayerActivity a) throws InterruptedException {
        Screens.pumpUntil(() -> a.player.getPlaybackState() == Player.STATE_READY);
    }

    /**
     * getCreatedFromResId gives the resource the drawable was inflated from, and its entry name
     * gives strings such as "anim_pause_to_play".
     */
    static String icon(ImageView view) {
        int id = shadowOf(view.getDrawable()).getCreatedFromResId();
        return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
    }

    /**
     * Reads the item the player actually loaded, not the intent, so an ignored new intent shows up
     * as an unchanged URI.
     */
    static String uri(NewPlayerActivity a) {
        return a.player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    /** A tap on 'Tokyo One' opens the player, which buffers its HLS stream behind the loading indicator and plays. */
    @Test
    public void homeRowPlaysHlsStreamToReady() throws Exception {
        MainActivity main = Screens.startToHome();
        // The first visible list's row 0 is the Tokyo One station; the click only queues the
        // player's start, which the next pump and follow pick up.
        Screens.firstList(main).findViewHolderForAdapterPosition(0).itemView.performClick();
        Screens.pumpFor(100);
        NewPlayerActivity a = Screens.follow(main, NewPlayerActivity.class).get();
        opened.add(a);
        assertEquals("Tokyo One", a.channelNameTextView.getText().toString());
        // This is checked before pumping to ready, while the stream is still buffering.
        assertTrue(a.progressBar.isShown());
        pumpToReady(a);
        assertTrue(a.player.isPlaying());
        assertTrue(a.player.getCurrentManifest() instanceof HlsManifest);
        assertEquals(CH1, uri(a));
        assertFalse(a.progressBar.isShown());
    }

    /** The overlay fades in on a tap and out 8 s later; play/pause, mute, zoom and close act on the player. */
    @Test
    public void overlayControlsActOnPlayer() throws Exception {
        NewPlayerActivity a = open("Tokyo One", CH1, "765").get();
        pumpToReady(a);
        // A tap on the root layout shows the overlay; 500 ms of pumping lets the fade-in finish,
        // so alpha reaches 1.
        a.findViewById(R.id.constrraint_layout).performClick();
        Screens.pumpFor(500);
        for (View v : List.of(a.topView, a.bottomView, a.pausePlayButton)) {
            assertEquals(View.VISIBLE, v.getVisibility());
            assertEquals(1f, v.getAlpha(), 0f);
        }

        a.pausePlayButton.performClick();
        Screens.pumpFor(100);
        assertFalse(a.player.getPlayWhenReady());
        assertEquals("anim_pause_to_play", icon(a.pausePlayButton));
        a.pausePlayButton.performClick();
        Screens.pumpFor(100);
        assertTrue(a.player.getPlayWhenReady());
        assertEquals("anim_play_to_pause", icon(a.pausePlayButton));

        // The speaker toggles the player's own volume between 0 and 1, separate from the music
        // stream volume that the seek bar sets.
        a.speakerImageView.performClick();
        assertEquals(0f, a.player.getVolume(), 0f);
        a.speakerImageView.performClick();
        assertEquals(1f, a.player.getVolume(), 0f);

        // The zoom button switches between two resize modes and swaps its icon to match.
        a.zoomButton.performClick();
        assertEquals(3, a.playerView.getResizeMode());
        assertEquals("ic_close_fullscreen_24", icon(a.zoomButton));
        a.zoomButton.performClick();
        assertEquals(0, a.playerView.getResizeMode());
        assertEquals("ic_open_in_full_24", icon(a.zoomButton));

        // About 7.7 s have now passed since the tap (500 + 100 + 100 + 7000), still short of the 8
        // s hide; 1.5 s more passes the hide and its fade.
        Screens.pumpFor(7000);
        assertEquals(View.VISIBLE, a.topView.getVisibility());
        Screens.pumpFor(1500);
        for (View v : List.of(a.topView, a.bottomView, a.pausePlayButton)) assertEquals(View.INVISIBLE, v.getVisibility());

        // Close must also stop the player, which leaves it idle.
        a.closeButtonContainer.performClick();
        assertTrue(a.isFinishing());
        assertEquals(Player.STATE_IDLE, a.player.getPlaybackState());
    }

    /** The volume bar sets the music volume in percent; the icon band is up from 60, down from 2, off below. */
    @Test
    public void volumeBarSetsMusicVolumeAndIconBand() throws Exception {
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        NewPlayerActivity a = open("Tokyo One", CH1, "765").get();
        // The listener is driven directly, with fromUser set to true, as a drag would.
        SeekBar.OnSeekBarChangeListener bar = shadowOf(a.volumeSeekBar).getOnSeekBarChangeListener();
        // Each pair is {progress, expected volumeState}: 59 against 60 finds the upper edge, 2
        // against 1 the lower one, and going back down from 60 shows the band follows the level
        // rather than the previous state.
        int[][] moves = {{59, 2}, {60, 1}, {2, 2}, {1, 3}, {100, 1}};
        for (int[] move : moves) {
            bar.onProgressChanged(a.volumeSeekBar, move[0], true);
            // The level is progress * max / 100 in integer division; with a max of 15, for
            // example, 59 gives 885 / 100 = 8.
            assertEquals(move[0] * max / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            assertEquals("at " + move[0], move[1], a.volumeState);
        }
        // Showing the overlay sets the bar from the volume keys' level and leaves that level as it is.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 3, 0);
        a.findViewById(R.id.constrraint_layout).performClick();
        // The bar gets the level back as a percent; with a max of 15, for example, 5 * 100 / 15 =
        // 33, which lies in band 2.
        assertEquals(max / 3 * 100 / max, a.volumeSeekBar.getProgress());
        assertEquals(max / 3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(2, a.volumeState);
    }

    /** The PiP button needs the device feature and the isPIPEnabled pref; it hides the overlay and enters PiP. */
    @Test
    public void pictureInPictureNeedsFeatureAndPref() throws Exception {
        // Robolectric reports no PiP feature by default, so the button is gone whatever the pref
        // says.
        assertEquals(View.GONE, open("Tokyo One", CH1, "765").get().pipButton.getVisibility());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        // commit() rather than apply() writes the value before the next activity reads it.
        AppPrefs.prefs.edit().putBoolean("isPIPEnabled", false).commit();
        assertEquals(View.GONE, open("Tokyo One", CH1, "765").get().pipButton.getVisibility());
        AppPrefs.prefs.edit().putBoolean("isPIPEnabled", true).commit();
        NewPlayerActivity a = open("Tokyo One", CH1, "765").get();
        a.findViewById(R.id.constrraint_layout).performClick();
        Screens.pumpFor(500);
        assertEquals(View.VISIBLE, a.pipButton.getVisibility());
        a.pipButton.performClick();
        assertTrue(a.isInPictureInPictureMode());
        // Entering PiP hides the overlay at once, with no fade.
        assertFalse(a.controlsVisible);
        assertEquals(View.INVISIBLE, a.topView.getVisibility());
    }

    /** A failing stream reaches onPlayerError and is retried; the 50th error releases the player, and the speaker tap then leaves it be. */
    @Test
    public void failingStreamIsRetriedUntilFiftyErrors() throws Exception {
        NewPlayerActivity a = open("Kyoto Kids", MISSING, "576").get();
        // Starting at 48 needs only two more errors to reach the limit; the 500 ms steps and 60 s
        // limit leave room for each network retry.
        a.errorCount = 48;
        Loopers.pumpUntil(() -> a.errorCount == 49, 500, 60_000);
        // After the 49th error the player is prepared again, so it plays when ready and is back to
        // buffering.
        assertTrue(a.player.getPlayWhenReady());
        assertEquals(Player.STATE_BUFFERING, a.player.getPlaybackState());
        // The 50th error releases the player and sets the field to null.
        Loopers.pumpUntil(() -> a.player == null, 500, 60_000);
        assertEquals(50, a.errorCount);
        // The test passes only if this click does not throw.
        a.speakerImageView.performClick(); // no player left to mute
    }

    /** A new intent with another station rebinds the player to it, which buffers behind the loader; the same station is ignored. */
    @Test
    public void newIntentRebindsOnlyAnotherStation() throws Exception {
        ActivityController<NewPlayerActivity> c = open("Tokyo One", CH1, "765");
        NewPlayerActivity a = c.get();
        pumpToReady(a);
        // Same name and id with another URL: the player keeps CH1.
        c.newIntent(intent("Tokyo One", MISSING, "765"));
        assertEquals(CH1, uri(a));
        pumpToReady(a);
        assertFalse(a.progressBar.isShown());
        // Another station: the title, the media item and the loader all switch, and MISSING keeps
        // it buffering.
        c.newIntent(intent("Kyoto Kids", MISSING, "576"));
        Screens.pumpFor(100);
        assertEquals("Kyoto Kids", a.channelNameTextView.getText().toString());
        assertEquals(MISSING, uri(a));
        assertTrue(a.progressBar.isShown());
    }
}
