/*
 * Restores the fragment's full, unfiltered station list when its SearchView closes, without
 * stamping a new update time. Returning true marks the close as handled.
 */
package app.screens;

import android.widget.SearchView;

public class SearchCloseListener implements SearchView.OnCloseListener {

    public final StationsListFragment fragment;

    public SearchCloseListener(StationsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onClose() {
        fragment.updateStations(fragment.stations, false);
        return true;
    }
}
