/*
 * Click handler that closes the About screen by popping the top entry off the back stack of its
 * parent fragment manager.
 */
package app.screens;

import android.view.View;

public final class AboutBackClickListener implements View.OnClickListener {

    public final AboutFragment aboutFragment;

    public AboutBackClickListener(AboutFragment aboutFragment) {
        this.aboutFragment = aboutFragment;
    }

    @Override
    public final void onClick(View view) {
        aboutFragment.getParentFragmentManager().popBackStack();
    }
}
