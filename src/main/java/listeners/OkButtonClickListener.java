package listeners;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.data.AppPrefs;

/**
 * OK of the welcome dialog: opens the configured link, when there is one, and closes the dialog.
 */
public class OkButtonClickListener implements View.OnClickListener {

    public final Activity activity;
    public final Dialog dialog;

    public OkButtonClickListener(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        String link = AppPrefs.getWelcomeButtonLink();
        if (!link.isEmpty()) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
        dialog.dismiss();
    }
}
