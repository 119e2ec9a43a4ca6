/*
 * Only dismisses the dialog, so no link opens and no preference changes, unlike the OK button's
 * listener, which starts the configured link first.
 */
package listeners;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * Cancel of the welcome dialog: closes it.
 */
public class CancelButtonClickListener implements View.OnClickListener {

    public final Activity activity;
    public final Dialog dialog;

    public CancelButtonClickListener(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
