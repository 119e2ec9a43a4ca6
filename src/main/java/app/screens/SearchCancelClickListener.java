/*
 * Cancel button handler for the stations search bar; each click shows or hides the search
 * container through toggleSearchView.
 */
package app.screens;

import android.view.View;

public class SearchCancelClickListener implements View.OnClickListener {

    public final StationsListFragment fragment;

    public SearchCancelClickListener(StationsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.toggleSearchView();
    }
}
