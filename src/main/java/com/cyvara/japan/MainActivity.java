/*
 * Hosts the app's single screen, starting the stations list fragment inside the main frame and
 * wrapping it with the app-wide dialogs. On creation it takes audio focus, starts analytics and
 * ads, counts launches for a rating prompt, and may show a welcome dialog whose text comes from
 * AppPrefs.prefs. Back navigation uses the fragment back stack: the first fragment added here is
 * its bottom entry, so backing out of it asks to close the app instead of popping. Touches outside
 * a focused text field drop focus and close the keyboard, and pause and resume are forwarded to
 * IronSource.
 */
package com.cyvara.japan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.IronSource;

import base.BaseActivity;

import java.util.ArrayList;

import app.data.AppPrefs;
import app.data.RateDialogListener;
import app.data.RateNoClickListener;
import app.data.RateYesClickListener;
import listeners.CancelButtonClickListener;
import listeners.OkButtonClickListener;
import app.model.Station;
import app.screens.StationsFragment;

public class MainActivity extends BaseActivity {
    /**
     * Shared through the class rather than an instance, so its contents outlive the activity;
     * onCreate empties it on every creation, so each new activity starts with an empty list.
     */
    public static ArrayList<Station> stations = new ArrayList<>();
    public static String[] primaryStationIds = {"", "", "", "765", "679", "784", "680", ""};
    public static String[] secondaryStationIds = {"", "534", "576", "577", "764", "601", "460", "548", "454", "677", "708", "455", "681", "672", "481", "801", "748", "723", "766", "704", "715", "727", "712", "769", "673", "675", "508", "667", "740", "433", "724", "716", "705", "795", "777", "760", "796", "706", "682", "582", "553", "417", "746"};
    public static final String[] decodeCharTable = {""};
    public static final String[] decodeIndexTable = {""};
    public static final String[] decodeHeaderTable = {""};

    /**
     * On a press outside the focused EditText's on-screen bounds, clears its focus and hides the
     * keyboard before normal dispatch. Raw coordinates are used because getGlobalVisibleRect gives
     * screen-relative bounds.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        // Any exception from normal dispatch is swallowed and the event is reported as handled.
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Takes a View so it can be bound as a click handler from a layout, and runs the same logic as
     * the system back key.
     */
    public void navigateBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // A count of exactly one means only the StationsFragment added in onCreate is left;
        // popping it would leave the main frame empty, so the user is asked whether to finish the
        // activity instead, and "no" simply closes the dialog.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            new AlertDialog.Builder(this, R.style.CustomDialogTheme)
                    .setIcon(R.drawable.ic_round_logout)
                    .setTitle(R.string.app_exit_title)
                    .setMessage(R.string.app_exit_message)
                    .setPositiveButton(R.string.app_exit_exit, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.app_exit_no, null)
                    .show();
            return;
        }
        // For deeper entries AdHelper.show() runs first, then the top fragment is popped.
        AdHelper.show();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        FirebaseAnalytics.getInstance(this);

        AppPrefs.initAds(this);

        // Setup Feedback System
        stations.clear();
        SharedPreferences prefs = getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Once "dontshowagain" is true, launch counting and the rate prompt are skipped for good.
        if (!prefs.getBoolean("dontshowagain", false)) {
            SharedPreferences.Editor editor = prefs.edit();
            // The count is raised before the check, so a stored value of 4 becomes 5 on this
            // launch and the prompt appears; a fresh install stores 1.
            long launch_count = prefs.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launch_count);
            // Zero means no first-launch time was stored yet, so the current time is recorded once
            // and kept on later launches.
            long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch);
            }
            // With an offset of zero the time test passes whenever the clock is at or after the
            // first launch, so in practice the launch count decides.
            if (launch_count >= 5 && System.currentTimeMillis() >= (date_firstLaunch + 0)) {
                androidx.appcompat.app.AlertDialog.Builder rateDialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.CustomDialogTheme);
                rateDialog.setTitle(R.string.rate_TV_title);
                rateDialog.setMessage(R.string.can_you_rate_us);
                // The same editor is handed to both button listeners, so their changes go to the
                // "apprater" preferences.
                rateDialog.setPositiveButton(R.string.yes_yes, new RateYesClickListener(editor, this));
                rateDialog.setNegativeButton(R.string.no_no, new RateNoClickListener(editor));
                rateDialog.setOnKeyListener(new RateDialogListener());
                androidx.appcompat.app.AlertDialog alertDialog = rateDialog.create();
                alertDialog.show();
                // The button exists only after show(), so its colour is set afterwards.
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_light));
            }
            // show() does not block, so this saves the count and first-launch time while the
            // dialog is still open.
            editor.commit();
        }

        // Implement Fragments; a recreated activity gets its fragments back from the saved state
        if (savedInstanceState == null) {
            StationsFragment stationsFragment = new StationsFragment();
            FragmentManager myFragmentManager = getSupportFragmentManager();
            FragmentTransaction myTransaction = myFragmentManager.beginTransaction();
            myTransaction.add(R.id.main_frame, stationsFragment, "StationsFragment");
            // Adding to the back stack makes this the single entry that onBackPressed checks for.
            myTransaction.addToBackStack("StationsFragment").commit();
        }

        // Welcome Dialog Config
        if (AppPrefs.prefs.getBoolean("welcomeEnabled", false)) {
            Dialog myDialog = new Dialog(this);
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so back or an outside tap cannot close it; only the two buttons,
            // whose listeners get the dialog, can.
            myDialog.setCancelable(false);
            myDialog.setContentView(R.layout.welcome_dialog);
            // A transparent window background lets the welcome_dialog layout's own shape show
            // instead of the default dialog frame.
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView myTitle = myDialog.findViewById(R.id.titleTextView);//Finds the TextView from the Dialog// 
            TextView myMessage = myDialog.findViewById(R.id.messageTextView);//Finds the Message TextView from the Dialog// 
            myTitle.setText(AppPrefs.prefs.getString("welcomeTitle", "No Title"));//Sets the Title// 
            myMessage.setText(AppPrefs.prefs.getString("welcomeText", "No Text"));//Sets the Message// 
            Button okButton = myDialog.findViewById(R.id.okButton);//Finds the OK Button from the Dialog// 
            okButton.setText(AppPrefs.prefs.getString("welcomeButton", ""));//Sets the text for the OK Button// 
            okButton.setOnClickListener(new OkButtonClickListener(this, myDialog));//Sets the onClickListener for the OK Button// 
            Button cancelButton = myDialog.findViewById(R.id.cancelButton);//Finds the Cancel Button from the Dialog// 
            cancelButton.setText(AppPrefs.prefs.getString("welcomeCancelButton", ""));//Sets the text for the Cancel Button// 
            cancelButton.setOnClickListener(new CancelButtonClickListener(this, myDialog));//Sets the onClickListener for the Cancel Button// 
            if (AppPrefs.prefs.getString("welcomeCancelButton", "").isEmpty()) {
                cancelButton.setVisibility(View.GONE);//Hides the Cancel Button if no label is specified// 
            }
            myDialog.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the IronSource SDK in step with this activity's lifecycle; onResume below is its
        // matching call.
        IronSource.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        IronSource.onResume(this);
    }
}
