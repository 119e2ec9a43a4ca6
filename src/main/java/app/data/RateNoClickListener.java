/*
 * Writes the "dontshowagain" flag through the editor the caller hands in, and commits it
 * synchronously before dismissing, so a later launch already reads it.
 */
package app.data;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * "No" of the rate dialog: stops asking.
 */
public class RateNoClickListener implements DialogInterface.OnClickListener {

    public final SharedPreferences.Editor editor;

    public RateNoClickListener(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        editor.putBoolean("dontshowagain", true).commit();
        dialog.dismiss();
    }
}
