package app.data;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * The back key closes the rate dialog without an answer, so it asks again on a later launch.
 */
public class RateDialogListener implements DialogInterface.OnKeyListener {

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
