/*
 * Runs the stations filter on every typed change and on submit, so the list narrows as the user
 * types. Both callbacks return false, which leaves the SearchView's default handling in place.
 */
package app.screens;

import android.widget.SearchView;

public class SearchQueryListener implements SearchView.OnQueryTextListener {

    public final StationsListFragment fragment;

    public SearchQueryListener(StationsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        StationsListFragment.filterStations(fragment, query);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        StationsListFragment.filterStations(fragment, query);
        return false;
    }

}
