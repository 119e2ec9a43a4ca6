/*
 * Opens the search field when any part of the SearchView is tapped, not only its icon, by clearing
 * the iconified state.
 */
package app.screens;

import android.util.Log;
import android.view.View;

public class SearchViewClickListener implements View.OnClickListener {

    public final StationsListFragment fragment;

    public SearchViewClickListener(StationsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Log.i("StationsListFragment", "searchView tapped");
        fragment.searchView.setIconified(false);
    }
}
