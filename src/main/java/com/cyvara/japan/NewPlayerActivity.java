/*
 * Plays a single HLS live stream full screen under a tappable overlay for volume, play/pause,
 * zoom, picture-in-picture and close. A Station arrives as an intent extra, and bindStation copies
 * its URL and name into the views and then calls initializePlayer. initializePlayer builds the
 * player, the bandwidth meter and the HLS source, and attaches the listeners that drive the
 * spinner, the play/pause icon and error restarts. The player, the overlay flag and the video size
 * live in fields shared by the click handlers, the lifecycle callbacks and the player listeners.
 * Lifecycle callbacks release the player and rebuild it on resume. A single main-thread handler
 * holds the pending hide of the overlay.
 */
package com.cyvara.japan;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Rational;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import controls.BottomFadeInListener;
import controls.BottomFadeOutListener;
import controls.ButtonFadeInListener;
import controls.ButtonFadeOutListener;
import controls.HideControlsTask;
import controls.TopFadeInListener;
import controls.TopFadeOutListener;
import controls.VolumeSeekBarListener;

import app.model.Station;

import app.data.AppPrefs;

/**
 * Full-screen player for one live stream at a time, with a fading overlay for volume, play/pause,
 * zoom and picture-in-picture. A new SimpleExoPlayer is built for every start and resume, and it is
 * released whenever the activity stops or is closed.
 */
public class NewPlayerActivity extends Activity {

    public String TAG = "NewPlayerActivity";
    public TextView channelNameTextView;
    public TextView descriptionTextView;
    public AppCompatImageView speakerImageView;
    public SeekBar volumeSeekBar;
    public AppCompatImageView pausePlayButton;
    public AppCompatImageView zoomButton;
    public AppCompatImageView pipButton;

    public ConstraintLayout topView;
    public ConstraintLayout bottomView;
    /**
     * Current channel; replaced by onNewIntent when a different name arrives, and read by
     * bindStation.
     */
    public Station station;
    /**
     * Written by bindStation and parsed by initializePlayer, so bindStation must run before any
     * player is built.
     */
    public String streamUrl;

    public PlayerView playerView;

    public AVLoadingIndicatorView progressBar;

    /**
     * Set true on STATE_BUFFERING and false on STATE_READY by the player listener.
     */
    public boolean isBuffering = true;
    public int volumeState = 1; // 1:up 2:down 3:off
    /**
     * True from the moment a tap starts the fade-in until hideControls or the picture-in-picture
     * button clears it; the layout tap handler reads it to pick fade in or fade out.
     */
    public boolean controlsVisible = false;
    public ConstraintLayout closeButtonContainer;
    /**
     * Bound to the main looper so HideControlsTask runs on the UI thread; every scheduling path
     * first clears all its messages, so at most one hide is pending.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counted by onPlayerError; at 50 the player is released instead of restarted.
     */
    public int errorCount = 0;
    /**
     * Both stay 0 until the player reports a video size; enterPictureInPicture uses the view's
     * size until then.
     */
    public int videoHeight = 0;
    public int videoWidth = 0;
    /**
     * Null after releasePlayer, so click handlers check it before use.
     */
    public SimpleExoPlayer player;

    /**
     * Runs in view order: views are found first, then the station is bound, because bindStation
     * starts the player and its listeners touch progressBar, topView and pausePlayButton.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_player);
        // Keeps the display on while the stream plays.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ConstraintLayout constraintLayoutView = findViewById(R.id.constrraint_layout);
        progressBar = findViewById(R.id.aviProgressBar);
        playerView = findViewById(R.id.new_player_view);
         pausePlayButton = findViewById(R.id.pause_play_button);
         closeButtonContainer = findViewById(R.id.close_button_container);
         topView = findViewById(R.id.top_view);
         bottomView = findViewById(R.id.bottom_view);
         volumeSeekBar = findViewById(R.id.volume_seek_bar);
         pipButton = findViewById(R.id.pipButton);
         zoomButton = findViewById(R.id.zoomButton);
         speakerImageView = findViewById(R.id.speakerImageView);
         // Mute toggle. It only acts when the player volume is exactly 1.0 or 0.0; muting forces
         // the off icon, unmuting restores the icon that matches the seek bar value.
         speakerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduleControlsHide(NewPlayerActivity.this);
                SimpleExoPlayer currentPlayer = player;
                // After 50 errors the player is released until the next resume.
                if (currentPlayer == null) return;
                float currentVolume = currentPlayer.getVolume();
                // Exact float comparison works here because the only volumes this code ever sets
                // are the literals 1.0 and 0.0.
                if(currentVolume == 1.0F){
                    currentPlayer.setVolume(0.0F);
                    updateVolumeIcon(0);
                    volumeState = 3;
                }else if(currentVolume == 0.0F){
                    currentPlayer.setVolume(1.0F);
                    updateVolumeIcon(volumeSeekBar.getProgress());
                }

            }
        });
        // Hides the button when the OS version, the device feature or the user setting rules
        // picture-in-picture out.
        if(!isPictureInPictureAvailable()){
             pipButton.setVisibility(View.GONE);
        }

        // Toggles between letterboxed FIT and cropped FILL, and swaps the icon to show which
        // action the next tap will take.
        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerView != null && zoomButton != null) {
                    if (playerView.getResizeMode() == AspectRatioFrameLayout.RESIZE_MODE_FIT) {
                        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                        setButtonImage(NewPlayerActivity.this, zoomButton, R.drawable.ic_close_fullscreen_24);

                    } else {
                        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                        setButtonImage(NewPlayerActivity.this, zoomButton, R.drawable.ic_open_in_full_24);
                    }
                }
            }
        });

        pipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    handler.removeCallbacksAndMessages(null); // Clear any previous callbacks
                    // Hides the overlay and spinner at once rather than fading them, so the small
                    // window shows only video and no hide task fires while in picture-in-picture.
                    pausePlayButton.setVisibility(View.INVISIBLE);
                    topView.setVisibility(View.INVISIBLE);
                    bottomView.setVisibility(View.INVISIBLE);
                    controlsVisible = false;
                    progressBar.hide();
                    enterPictureInPicture();
                }
            }
        });

        // Animated vector drawables exist only from API 21; older devices get a static pause icon
        // through Glide with a cross-fade.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pausePlayButton.setImageResource(R.drawable.anim_play_to_pause);
        } else {
            RequestBuilder<Drawable> request = Glide.with(getApplicationContext())
                    .load(R.drawable.ic_round_pause_circle)
                    .skipMemoryCache(true);
            request.transition(DrawableTransitionOptions.withCrossFade());
            request.into(pausePlayButton);
        }
        // The Station is read as a Serializable extra under the key "current_station"; a missing
        // extra leaves station null, which bindStation then dereferences.
        Intent intent = getIntent();
        station  = (Station) intent.getSerializableExtra("current_station");
        channelNameTextView = findViewById(R.id.channel_name_textView);
        descriptionTextView = findViewById(R.id.description_textView);
        bindStation();
        // Immersive sticky hides the navigation bar and lets a swipe bring it back only briefly.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // Tapping the background toggles the overlay. Showing it fades three views from 0 to 1
        // over 400 ms, refreshes the volume bar from the system and schedules a hide after 8
        // seconds.
        constraintLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlsVisible) {
                    hideControls(NewPlayerActivity.this);
                } else {
                    // Alpha is zeroed before the views are made visible so they don't flash at
                    // full opacity for a frame before the fade starts.
                    topView.setAlpha(0);
                    bottomView.setAlpha(0);
                    pausePlayButton.setAlpha(0);

                    topView.setVisibility(View.VISIBLE);
                    bottomView.setVisibility(View.VISIBLE);
                    pausePlayButton.setVisibility(View.VISIBLE);

                    topView.animate().setDuration(400).alpha(1).setListener(new TopFadeInListener(NewPlayerActivity.this));

                    bottomView.animate().setDuration(400).alpha(1).setListener(new BottomFadeInListener(NewPlayerActivity.this));

                    pausePlayButton.animate().setDuration(400).alpha(1).setListener(new ButtonFadeInListener(NewPlayerActivity.this));
                    if(!isPictureInPictureAvailable()){
                        pipButton.setVisibility(View.INVISIBLE);
                    }
                    // While the spinner shows, the play/pause button is kept hidden; the
                    // STATE_READY branch of the player listener shows it again if the overlay is
                    // still up.
                    if (progressBar.isShown()) {
                        pausePlayButton.setVisibility(View.INVISIBLE);
                    }

                    // The system music stream volume is read on every show, so changes made with
                    // the hardware keys appear on the bar.
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    // Scales the stream volume to 0–100 with integer division, for example 7 of 15
                    // gives 700 / 15 = 46, which updateVolumeIcon maps to the "down" icon.
                    int volume = (currentVolume * 100) / maxVolume;
                    volumeSeekBar.setProgress(volume);
                    updateVolumeIcon(volume);

                    controlsVisible = true;

                    handler.removeCallbacksAndMessages(null); // Clear any previous callbacks
                    // Replaces any earlier pending hide, so the overlay always hides 8 seconds
                    // after the latest show.
                    handler.postDelayed(new HideControlsTask(NewPlayerActivity.this), 8000);
                }
            }
        });

        // Flips playWhenReady; the icon does not change here but in onPlayerStateChanged when the
        // player reports STATE_READY with the new flag.
        pausePlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null) {

                    scheduleControlsHide(NewPlayerActivity.this);

                    try {
                        if (player.getPlayWhenReady()) {
                                player.setPlayWhenReady(false);

                        } else {

                            player.setPlayWhenReady(true);
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });

        // Stops and releases the player, then ends the activity. finishAndRemoveTask, available
        // from API 21, also drops the task from recents, which matters when the activity runs in
        // its own picture-in-picture task.
        closeButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null) {
                    player.stop(false);
                    player.release();
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    NewPlayerActivity.this.finish();
                } else {
                    NewPlayerActivity.this.finishAndRemoveTask();
                }
            }
        });
    }

    /**
     * Delivered when the activity is already running and receives another intent. The player is
     * rebuilt only when the new station's name differs from the current one; a same-name or
     * missing station is ignored.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Station newStation = (Station) intent.getSerializableExtra("current_station");
        if (newStation != null && newStation.name.equals(this.station.name) == false) {
            // The body runs through runOnUiThread because bindStation touches views and rebuilds
            // the player.
            this.runOnUiThread(new Runnable() {
                public void run() {
                    if (newStation != null && newStation.name.equals(station.name) == false) {
                        station = newStation;
                        bindStation();
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    }
                }
            });
        }

    }
    /**
     * Any interaction that should keep the overlay up calls this; removing all handler messages
     * first means the 8-second countdown restarts from the latest call.
     */
    public static void scheduleControlsHide(NewPlayerActivity newPlayerActivity) {
        // Clear any previous callbacks
        newPlayerActivity.handler.removeCallbacksAndMessages(null);

        // Schedule the controls to hide after 8 seconds
        newPlayerActivity.handler.postDelayed(new HideControlsTask(newPlayerActivity), 8000);
    }
    /**
     * Fades the three overlay views to 0 over 400 ms; the fade-out listeners receive the activity
     * and run when each animation ends.
     */
    public static void hideControls(NewPlayerActivity newPlayerActivity) {
        newPlayerActivity.topView.animate().setDuration(400).alpha(0).setListener(new TopFadeOutListener(newPlayerActivity));
        newPlayerActivity.bottomView.animate().setDuration(400).alpha(0).setListener(new BottomFadeOutListener(newPlayerActivity));
        newPlayerActivity.pausePlayButton.animate().setDuration(400).alpha(0).setListener(new ButtonFadeOutListener(newPlayerActivity));
        // Cleared immediately, not when the fade ends, so a tap during the fade-out starts a
        // fade-in.
        newPlayerActivity.controlsVisible = false;
    }

    /**
     * Sets an icon on any image view, not only the zoom button; the Theme overload of getDrawable
     * exists only from API 21, so older devices use setImageResource.
     */
    public static void setButtonImage(NewPlayerActivity newPlayerActivity, AppCompatImageView zoomButton, int zoomInButtonResourceId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            zoomButton.setImageDrawable(newPlayerActivity.getResources().getDrawable(zoomInButtonResourceId, newPlayerActivity.getApplicationContext().getTheme()));
        } else {
            zoomButton.setImageResource(zoomInButtonResourceId);
        }
    }

    /**
     * Enters picture-in-picture only when isPictureInPictureAvailable allows it. From API 26 it
     * passes an aspect ratio, using the video's size when known and the view's size otherwise; on
     * API 24–25 it uses the call that takes no parameters.
     */
    public final void enterPictureInPicture() {
        try {
            if (isPictureInPictureAvailable()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        PictureInPictureParams.Builder pipBuilder = new PictureInPictureParams.Builder();
                        // Built from the view's current pixel size, for example 2340 x 1080 in
                        // landscape, and used only when no video size has been reported yet.
                        Rational ratio = new Rational(this.playerView.getWidth(), this.playerView.getHeight());
                        pipBuilder.setAspectRatio(ratio);
                        PictureInPictureParams params= pipBuilder.build();
                        // Prefer the video's own aspect ratio once it is known
                        if(videoHeight != 0 && videoWidth != 0 ){
                            PictureInPictureParams.Builder pipBuilder2 = new PictureInPictureParams.Builder();
                            Rational ratio2 = new Rational(this.videoWidth, this.videoHeight);
                            pipBuilder2.setAspectRatio(ratio2);
                            PictureInPictureParams params2= pipBuilder2.build();
                            this.enterPictureInPictureMode(params2);
                        }else{
                            this.enterPictureInPictureMode(params);
                        }

                    } else {
                        // For systems without aspect ratio support
                        this.enterPictureInPictureMode();
                    }
                }
            }

        } catch (Exception e) {
            // Any exception from the platform call, including a rejected aspect ratio, ends here
            // and only shows this toast.
            Toast toast = Toast.makeText(this, "Picture in Picture not available!", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * All three must hold: API 24 or later, the device's picture-in-picture system feature, and
     * the "isPIPEnabled" preference, which counts as true when unset.
     */
    public final boolean isPictureInPictureAvailable() {

        boolean hasPipApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

        boolean hasPipFeature = getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);

        boolean prefsPIP = AppPrefs.prefs.getBoolean("isPIPEnabled", true);

        return prefsPIP && hasPipApi && hasPipFeature;
    }

    /**
     * Releases the player and nulls the field, so every later null check skips it. Stop is called
     * only while playing, release always runs, and any exception is printed, not rethrown.
     */
    public final void releasePlayer() {
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    player.setPlayWhenReady(false);
                    player.stop(false);
                }
                player.release();
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the player before finishing so playback stops at once rather than waiting for
     * onStop.
     */
    @Override
    public void onBackPressed() {
        releasePlayer();
        finish();
    }

    /**
     * Always rebuilds the player when the activity comes to the front. The releasePlayer call here
     * is repeated inside initializePlayer, so it is safe to call more than once.
     */
    @Override
    public void onResume() {
        super.onResume();
        releasePlayer();
        initializePlayer();
    }

    /**
     * Before API 24 the activity is released on pause. From API 24 a paused activity can still be
     * visible in multi-window or picture-in-picture, so release waits for onStop.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            releasePlayer();
        }
    }

    /**
     * Pairs with onPause: from API 24 the player is released only once the activity is fully
     * hidden.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            releasePlayer();
        }
    }



    /**
     * Whenever picture-in-picture ends, whether the window was dismissed or expanded, the player
     * is released and the whole task finished.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);

        if (!isInPictureInPictureMode) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                releasePlayer();
                this.finishAndRemoveTask();
            }
        }


    }



    /**
     * Called when the user leaves with Home or a similar action, so the stream moves into
     * picture-in-picture if allowed; enterPictureInPicture already catches its own errors.
     */
    @Override
    public void onUserLeaveHint() {
        try {
            enterPictureInPicture();
        } catch (Exception e) {
        }

        super.onUserLeaveHint();

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * Picks one of three speaker icons from a 0–100 volume. volumeState records the icon already
     * shown, so a repeat value in the same band loads nothing; for example 46 while in state 1
     * loads "down" and sets 2, then 30 does nothing.
     */
    public final void updateVolumeIcon(int volume) {
        // 60 and above shows "up", 2 to 59 shows "down", 1 or less shows "off"; the two lower
        // bands fall back to the "up" icon if their image fails to load.
        if (volume >= 60 && volumeState != 1) {
            RequestBuilder<Drawable> request = Glide.with(getApplicationContext())
                    .load(R.drawable.ic_volume_up)
                    .skipMemoryCache(true);
            request.transition(DrawableTransitionOptions.withCrossFade());
            request.into(speakerImageView);
            volumeState = 1;
        } else if (volume < 60 && volume >= 2 && volumeState != 2) {
            RequestBuilder<Drawable> request = Glide.with(getApplicationContext())
                    .load(R.drawable.ic_volume_down)
                    .skipMemoryCache(true)
                    .error(R.drawable.ic_volume_up);
            request.transition(DrawableTransitionOptions.withCrossFade());
            request.into(speakerImageView);
            volumeState = 2;
        } else if (volume <= 1 && volumeState != 3) {
            RequestBuilder<Drawable> request = Glide.with(getApplicationContext())
                    .load(R.drawable.ic_volume_off)
                    .skipMemoryCache(true)
                    .error(R.drawable.ic_volume_up);
            request.transition(DrawableTransitionOptions.withCrossFade());
            request.into(speakerImageView);
            volumeState = 3;
        }
    }

    /**
     * Builds a fresh player for streamUrl and starts playback. It releases any old player first,
     * creates a bandwidth meter seeded by country, wraps the URL in an HLS media source, prepares
     * it and adds the listeners.
     */
    public final void initializePlayer() {
        releasePlayer();
        Context context = getApplicationContext();

        // Country code from the mobile network, falling back to the device locale
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode;
        // The assignment inside the condition stores the network country; an empty or missing
        // value falls through to the locale's country. Either way it is upper-cased, for example
        // "jp" becomes "JP".
        if (telephonyManager != null && !TextUtils.isEmpty(countryCode = telephonyManager.getNetworkCountryIso())) {
            if (countryCode != null) {
                countryCode = countryCode.toUpperCase(Locale.US);
            }
        } else {
            countryCode = Locale.getDefault().getCountry();
            if (countryCode != null) {
                countryCode = countryCode.toUpperCase(Locale.US);
            }
        }
        boolean resetOnNetworkTypeChange = true;
        // Maximum total weight of the meter's sliding window of bandwidth samples;
        // resetOnNetworkTypeChange makes it restart its estimate when the connection type changes.
        int slidingWindowMaxWeight = 2000;
        Clock clock = Clock.DEFAULT;
        // The initial bitrate estimates come from the country's network group.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(context)
                .setInitialBitrateEstimate(countryCode)
                .setSlidingWindowMaxWeight(slidingWindowMaxWeight)
                .setClock(clock)
                .setResetOnNetworkTypeChange(resetOnNetworkTypeChange)
                .build();

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(NewPlayerActivity.this);

        SimpleExoPlayer.Builder playerBuilder = new SimpleExoPlayer.Builder(this, renderersFactory);
        player = playerBuilder.build();
        // The built-in controller is turned off and the view is made non-clickable, so taps reach
        // the layout's click handler that runs the custom overlay.
        playerView.setClickable(false);
        playerView.setUseController(false);
        playerView.setPlayer(player);
        // Parsed once per build; onNewIntent changes streamUrl through bindStation, which then
        // calls this method again.
        Uri uri = Uri.parse(streamUrl);

        // Util.getUserAgent combines the given application name with platform and library version
        // details; the result is sent on every HTTP request the data source makes.
        String userAgent = Util.getUserAgent(NewPlayerActivity.this, "oxoo");
        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
        mediaItemBuilder.setUri(uri);
        MediaItem mediaItem = mediaItemBuilder.build();
        DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(this, userAgent, bandwidthMeter);

            HlsMediaSource.Factory hlsFactory =
                    new HlsMediaSource.Factory(mediaDataSourceFactory);
            // Chunkless preparation lets the player prepare from playlist information without
            // first downloading media segments; session keys let it load keys declared in the
            // master playlist ahead of time.
            hlsFactory.setAllowChunklessPreparation(true);
            hlsFactory.setUseSessionKeys(true);
            // 22 is the minimum number of times a failed load is retried before the error reaches
            // onPlayerError.
            hlsFactory.setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(22));
            HlsMediaSource mediaSource = hlsFactory.createMediaSource(mediaItem);

        player.setMediaSource(mediaSource);

        // Prepared before the listeners are added, so any events raised before they are registered
        // are not seen by them.
        player.prepare();

        // Only the size callback does anything: it stores the decoded video dimensions for the
        // picture-in-picture aspect ratio.
        player.addVideoListener(new VideoListener() {
            @Override
            public void onRenderedFirstFrame() {

            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {

            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unAppliedRotationDegrees, float pixelWidthHeightRatio) {
                // Written on each size report, so a change of stream resolution also changes the
                // ratio of the next picture-in-picture window.
                videoHeight = height;
                videoWidth = width;
            }
        });
       // All callbacks here have empty bodies; the listener added next handles errors, buffering
       // and the play/pause icon.
       player.addListener(new Player.EventListener() {
            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int reason) {

            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onStaticMetadataChanged(List metadata) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
            }

            @Override
            public void onPlaybackStateChanged(int state) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onEvents(Player player, Player.Events events) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int reason) {

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {

            }

            @Override
            public void onIsLoadingChanged(boolean playing) {

            }


        });

       // Handles playback events for the current player; it is attached to each new player, so
       // each rebuild starts with exactly one of these.
       player.addListener(new Player.EventListener() {
            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int reason) {

            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Log.i("EventListener", "onTracksChanged");
            }

            @Override
            public void onStaticMetadataChanged(List metadata) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.i("EventListener", "onLoadingChanged, isLoading: " + isLoading);
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
            }

            @Override
            public void onPlaybackStateChanged(int state) {

                Log.i("onPlaybackStateChanged", "state: " + state);

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {

            }

            // Logs the cause for source, renderer and unexpected errors, then counts the error.
            // Below 50 it restarts the same media source; at 50 it releases the player instead.
            @Override
            public void onPlayerError(ExoPlaybackException error) {

                String TAG ="NewPlayerActivity";

                // Each branch reads the cause of the type expected for that error type. Other
                // types (remote) are not logged, but they are still counted and retried.
                switch (error.type) {
                    case ExoPlaybackException.TYPE_SOURCE:
                        TAG = NewPlayerActivity.this.TAG;
                        StringBuilder sb = new StringBuilder("TYPE_SOURCE: ");
                        IOException sourceException = error.getSourceException();
                        // Log the error message
                        Log.e(TAG, sb.append(sourceException.getMessage()).toString());
                        break;
                    case ExoPlaybackException.TYPE_RENDERER:
                        TAG = NewPlayerActivity.this.TAG;
                        sb = new StringBuilder("TYPE_RENDERER: ");
                        Exception rendererException = error.getRendererException();
                        Log.e(TAG, sb.append(rendererException.getMessage()).toString());
                        break;
                    case ExoPlaybackException.TYPE_UNEXPECTED:
                        TAG = NewPlayerActivity.this.TAG;
                        sb = new StringBuilder("TYPE_UNEXPECTED: ");
                        RuntimeException unexpectedException = error.getUnexpectedException();
                        Log.e(TAG, sb.append(unexpectedException.getMessage()).toString());
                        break;
                }
                // Give up after too many errors, otherwise restart playback
                errorCount++;
                // releasePlayer nulls the field, so the return is needed; the restart lines below
                // would fail on a null player.
                if (errorCount >= 50) {
                    releasePlayer();
                    return;
                }

                // stop(false) keeps the media source set, so prepare reloads the same stream and
                // playWhenReady resumes it.
                player.stop(false);
                player.prepare();
                player.setPlayWhenReady(true);

            }


            // Drives the buffering spinner and the play/pause icon from the combined playWhenReady
            // and playback-state callback.
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.i("EventListener", "onPlayerStateChanged: state: " + playbackState);
                // Buffering only shows the spinner; the play/pause button stays as it is.
                if (playbackState == Player.STATE_BUFFERING) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.show();
                    isBuffering = true;
                    Log.i("EventListener", "STATE_BUFFERING");
                }
                // On ready the spinner goes away, and the button hidden by the tap handler while
                // buffering is shown at full opacity if the overlay is still up.
                if (playbackState == Player.STATE_READY) {
                    progressBar.setVisibility(View.INVISIBLE);
                    progressBar.hide();
                    isBuffering = false;
                    if (topView.getVisibility() == View.VISIBLE) {
                        pausePlayButton.setVisibility(View.VISIBLE);
                        pausePlayButton.setAlpha(1);
                    }
                    Log.i("EventListener", "STATE_READY");
                }

                // Playing and ready: the icon animates from play to pause, or the static pause
                // icon is loaded before API 21.
                if (playWhenReady && playbackState == Player.STATE_READY) {

                    // active

                    pausePlayButton.setImageDrawable(null);
                    // The drawable is mutated so starting its animation does not change other
                    // drawables loaded from the same resource, which share its state otherwise.
                    AnimatedVectorDrawable drawable = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        drawable = (AnimatedVectorDrawable) ContextCompat.getDrawable(NewPlayerActivity.this, R.drawable.anim_play_to_pause);
                        drawable.mutate();
                        pausePlayButton.setImageDrawable(drawable);
                    } else {
                        RequestBuilder<Drawable> request = Glide.with(getApplicationContext())
                                .load(R.drawable.ic_round_pause_circle)
                                .skipMemoryCache(true);
                        request.transition(DrawableTransitionOptions.withCrossFade());
                        request.into(pausePlayButton);
                    }
                    if (drawable != null) {
                        drawable.start();
                    }

                }
                // Paused and ready: the reverse animation, ending on the play icon.
                if (!playWhenReady && playbackState == Player.STATE_READY) {
                    // inactive

                    pausePlayButton.setImageDrawable(null);
                    AnimatedVectorDrawable drawable = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        drawable = (AnimatedVectorDrawable) ContextCompat.getDrawable(NewPlayerActivity.this, R.drawable.anim_pause_to_play);
                        drawable.mutate();
                        pausePlayButton.setImageDrawable(drawable);
                    } else {
                        RequestBuilder<Drawable> request = Glide.with(getApplicationContext())
                                .load(R.drawable.ic_round_play_circle)
                                .skipMemoryCache(true);
                        request.transition(DrawableTransitionOptions.withCrossFade());
                        request.into(pausePlayButton);
                    }
                    if (drawable != null) {
                        drawable.start();
                    }

                }
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onEvents(Player player, Player.Events events) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int reason) {

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {

            }

            @Override
            public void onIsLoadingChanged(boolean playing) {

            }

        });


        // Playback starts as soon as preparation completes; the pause button later flips this
        // flag.
        player.setPlayWhenReady(true);

    }

    /**
     * Copies the station into the stream URL and text views, syncs the volume bar with the system
     * music volume, attaches the seek bar listener and then starts a new player. It runs from
     * onCreate and from onNewIntent.
     */
    public final void bindStation(){

        streamUrl = station.url;

        String channelName = station.name;
        channelNameTextView.setText(channelName);

        // A fixed string; the station's own fields are not used for the description.
        String description = "Japan TV App";
        descriptionTextView.setText(description);

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Same 0–100 scaling as the tap handler, for example 15 of 15 gives 100.
        int volume = (currentVolume * 100) / maxVolume;
        volumeSeekBar.setProgress(volume);

        volumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekBarListener(this,audioManager));
        // Starts playback for the bound station, replacing any player already running.
        initializePlayer();
    }

}
