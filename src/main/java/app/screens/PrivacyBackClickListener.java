/*
 * Click handler that closes the privacy screen by popping the top entry off the back stack of its
 * parent fragment manager.
 */
package app.screens;

import android.view.View;

public final class PrivacyBackClickListener implements View.OnClickListener {

    public final PrivacyFragment privacyFragment;

    public PrivacyBackClickListener(PrivacyFragment privacyFragment) {
        this.privacyFragment = privacyFragment;
    }

    @Override
    public final void onClick(View view) {
        privacyFragment.getParentFragmentManager().popBackStack();
    }
}
