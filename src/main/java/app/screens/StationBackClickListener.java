/*
 * Click handler that closes the station detail screen by popping the top entry off the back stack
 * of its parent fragment manager.
 */
package app.screens;

import android.view.View;

public final class StationBackClickListener implements View.OnClickListener {

    public final StationFragment stationFragment;

    public StationBackClickListener(StationFragment stationFragment) {
        this.stationFragment = stationFragment;
    }

    @Override
    public final void onClick(View view) {
        stationFragment.getParentFragmentManager().popBackStack();
    }
}
