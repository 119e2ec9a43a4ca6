/*
 * Commits the same "dontshowagain" flag as the "No" listener before any launch, then builds both
 * store addresses from the running package name, so the pages opened are always this app's own.
 */
package app.data;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * "Yes" of the rate dialog: stops asking and opens the app's store page (the web page when no
 * store app takes it).
 */
public class RateYesClickListener implements DialogInterface.OnClickListener {

    public final SharedPreferences.Editor editor;
    public final Activity activity;

    public RateYesClickListener(SharedPreferences.Editor editor, Activity activity) {
        this.editor = editor;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        editor.putBoolean("dontshowagain", true).commit();
        String packageName = activity.getPackageName();
        try {
            // The market: scheme is tried first; a device with no app for it throws
            // ActivityNotFoundException, which sends control to the http page of the same id.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
        dialog.dismiss();
    }
}
