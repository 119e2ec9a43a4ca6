/*
 * Shows one tab's stations in a RecyclerView and keeps them in step with ChannelRepository.
 * setupData weighs the stored list, forceRefresh and lastUpdateTime to decide whether to reuse
 * repository data or to call loadChannels. Results go to updateStations, which stores the list and
 * passes it to showStations; showStations fills the adapter and sets the empty-state button,
 * progress overlay and toast. The stations field holds the tab's full list, and the search
 * listeners filter it through filterStations and showSearchResults without replacing it. Several
 * methods null-check views or the adapter because they can run before onViewCreated.
 */
package app.screens;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvara.japan.R;

import java.util.ArrayList;
import java.util.Iterator;

import app.listeners.ChannelCallback;
import app.data.ChannelRepository;
import app.model.ChannelType;
import app.model.Station;
import app.stations.StationsAdapter;

public class StationsListFragment extends BaseFragment {

    /**
     * Which tab this instance serves; it stays ALL unless the arguments from newInstance name
     * another type.
     */
    public ChannelType tabCategory = ChannelType.ALL;

    public StationsAdapter stationsAdapter;
    public RecyclerView stationsRecyclerView;
    public Button noItemsButton;
    public RelativeLayout progressLayout;

    // Search Variables
    public LinearLayout searchViewContainer;
    public SearchView searchView;
    public Button searchViewCancelButton;

    /**
     * Set by the load callbacks; true after onError, which makes the empty-state button offer a
     * retry on non-favorites tabs.
     */
    public boolean loadFailed = false;
    /**
     * Set by the retry button; showStations clears it and shows a toast once a refresh completes
     * without failure.
     */
    public boolean forceRefresh = false;
    /**
     * Time of the last stamped update in milliseconds; the starting value 0 makes the first
     * setupData call stale on every tab.
     */
    public long lastUpdateTime = 0L;

    /**
     * The tab's full list; search results are shown from it but never written back into it.
     */
    public ArrayList<Station> stations = new ArrayList<>();

    public StationsListFragment() {
    }

    /**
     * Stores the channel type under the key that onCreateView reads back.
     */
    public static StationsListFragment newInstance(ChannelType channelType) {
        Bundle args = new Bundle();
        StationsListFragment fragment = new StationsListFragment();
        args.putSerializable("com.fragments.tabCategory", channelType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The null check covers calls made before onViewCreated has looked up the container.
     */
    public void toggleSearchView() {
        if (searchViewContainer == null) {
            return;
        }

        if (searchViewContainer.getVisibility() == View.VISIBLE) {
            searchViewContainer.setVisibility(View.GONE);
            // The false argument sets the empty query without submitting it; iconifying then
            // collapses the field.
            searchView.setQuery("", false);
            searchView.setIconified(true);
        } else {
            searchViewContainer.setVisibility(View.VISIBLE);
            searchView.setIconified(false);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.i("StationsListFragment", "onCreate");
        setHasOptionsMenu(true);

        // The adapter is made once in onCreate, so it outlives view recreation; onViewCreated
        // attaches it to each new RecyclerView.
        stationsAdapter = new StationsAdapter(getHostActivity(), true);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Log.i("StationsListFragment", "onCreateView");
        Bundle arguments = this.getArguments();
        // Missing arguments or a missing key leave tabCategory at its ALL default.
        if (arguments != null && arguments.containsKey("com.fragments.tabCategory")) {
            this.tabCategory = (ChannelType) arguments.getSerializable("com.fragments.tabCategory");
        }

        return layoutInflater.inflate(R.layout.fragment_stations_list, viewGroup, false);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.i("StationsListFragment", "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("StationsListFragment", "onStart");

    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        stationsRecyclerView = view.findViewById(R.id.stations_recycler_view);
        noItemsButton = view.findViewById(R.id.noItemsTextView);
        TextView noFavoriteItemsTextView = view.findViewById(R.id.noFavoriteItemsTextView);
        progressLayout = view.findViewById(R.id.progressLayout);

        stationsRecyclerView.setHasFixedSize(true);
        // set a GridLayoutManager with 3 number of columns
        Context context = getSafeContext();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        stationsRecyclerView.setLayoutManager(gridLayoutManager);

        // Setup Search Variables
        searchViewContainer = view.findViewById(R.id.searchViewContainer);
        searchView = view.findViewById(R.id.searchView);
        searchViewCancelButton = view.findViewById(R.id.searchViewCancelButton);

        // Retry path: forceRefresh makes setupData skip its freshness check.
        noItemsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StationsListFragment.this.forceRefresh = true;
                setupData();
            }
        });

        // Data is requested before the adapter is attached below; anything already passed to the
        // adapter shows once it is set.
        setupData();

        searchView.setOnClickListener(new SearchViewClickListener(this));
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        searchView.setOnCloseListener(new SearchCloseListener(this));
        searchViewCancelButton.setOnClickListener(new SearchCancelClickListener(this));

        // This vertical linear manager replaces the three-column grid set above, so the list shows
        // a single column.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        stationsRecyclerView.setLayoutManager(linearLayoutManager);
        stationsRecyclerView.setHasFixedSize(true);
        stationsRecyclerView.setAdapter(stationsAdapter);
    }

    /**
     * Static, so the search listeners can call it with their fragment. Matching is a
     * case-insensitive substring test on station names.
     */
    public static void filterStations(StationsListFragment fragment, String query) {
        // A blank query shows the whole list again; because of trim, a query of only spaces also
        // counts as blank.
        if (query.trim().isEmpty()) {
            fragment.showSearchResults(fragment.stations);
        } else {
            ArrayList<Station> results = new ArrayList<>();
            Iterator<Station> iterator = fragment.stations.iterator();

            while (iterator.hasNext()) {
                Station station = iterator.next();
                Log.i("StationsListFragment", "updateSearchedData - searchedString: " + query);
                Log.i("StationsListFragment", "updateSearchedData - station name " + station.name);
                // Example: the query news matches a station named World News, since both sides are
                // lower-cased before contains.
                if (station.name.toLowerCase().contains(query.toLowerCase())) {
                    results.add(station);
                }
            }

            fragment.showSearchResults(results);
            Log.i("StationsListFragment", "updateSearchedData: " + results.size());
        }
    }

    /**
     * Passes the list to the adapter even when it is null or empty. It then sets the empty-state
     * button, hides the progress overlay and may show the refresh toast.
     */
    public final void showStations(ArrayList<Station> list) {
        if (list != null && !list.isEmpty()) {
            this.stationsAdapter.updateStations(list);
            this.noItemsButton.setVisibility(View.INVISIBLE);
        } else {
            this.stationsAdapter.updateStations(list);
            this.noItemsButton.setVisibility(View.VISIBLE);
            // Three empty cases: a failed load on a non-favorites tab turns the button into a
            // clickable retry, while favorites and other tabs show a non-clickable no-items label.
            if (this.loadFailed && this.tabCategory != ChannelType.FAVORITES) {
                this.noItemsButton.setText(this.getSafeContext().getString(R.string.try_again));
                this.noItemsButton.setClickable(true);
                this.noItemsButton.setBackgroundResource(R.drawable.white_oval);
            } else if (this.tabCategory == ChannelType.FAVORITES) {
                this.noItemsButton.setText(this.getSafeContext().getString(R.string.no_items));
                this.noItemsButton.setClickable(false);
                this.noItemsButton.setBackgroundResource(R.drawable.background_my_projects_item);
            } else {
                this.noItemsButton.setText(this.getSafeContext().getString(R.string.no_items));
                this.noItemsButton.setClickable(false);
                this.noItemsButton.setBackgroundResource(R.drawable.background_my_projects_item);
            }
        }

        RelativeLayout layout = this.progressLayout;
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }

        // forceRefresh is cleared only without a failure. After a failed forced refresh it stays
        // true, and the next showStations call with loadFailed false shows the toast and clears
        // it.
        if (this.forceRefresh && !loadFailed) {
            Toast.makeText(this.getSafeContext(), this.getSafeContext().getString(R.string.channels_are_updated), Toast.LENGTH_SHORT).show();
            this.forceRefresh = false;
        }

    }

    /**
     * Stores the list even when it is null. It shows the list only when the adapter exists and the
     * list is non-null, and it stamps lastUpdateTime only in that case and when updateTime is
     * true.
     */
    public final void updateStations(ArrayList<Station> stations, boolean updateTime) {
        this.stations = stations;
        if (stationsAdapter != null && stations != null) {
            showStations(stations);
            if (updateTime) {
                this.lastUpdateTime = System.currentTimeMillis();
            }
        }
    }

    public final void showSearchResults(ArrayList<Station> results) {
        // Clearing loadFailed first means an empty search result shows the no-items label rather
        // than the retry button.
        loadFailed = false;
        if (stationsAdapter != null) {
            // A collapsed search view or null results fall back to the full list, so filtered
            // results do not stay after the search is closed.
            if (searchView.isIconified() || results == null) {
                if (stations != null) {
                    showStations(stations);
                }
            } else {
                showStations(results);
            }
        }
    }

    /**
     * Decides whether this tab needs new data and, if so, where it comes from: the repository
     * cache, a loadChannels call or the favorites list. Nothing happens when the list is non-empty
     * and fresh and no refresh is forced.
     */
    public void setupData() {
        if (stations == null) {
            stations = new ArrayList<>();
        }
        // Hides the empty-state button while the data is settled; showStations sets it again.
        if (noItemsButton != null) {
            noItemsButton.setVisibility(View.GONE);
        }

        // Reload threshold is 2000 ms (2 s) for FAVORITES and 1800000 ms (30 min) for the rest.
        // Example: an update at time T makes other tabs stale from T + 1800001.
        boolean shouldUpdateBaseOnTime = lastUpdateTime + (tabCategory != ChannelType.FAVORITES ? 1800000 : 2000) < System.currentTimeMillis();
        Log.i("setupDatasetupData", "shouldUpdateBaseOnTime: " + shouldUpdateBaseOnTime);
        // Any one of three triggers is enough: an empty list, a forced refresh or a stale
        // timestamp.
        if (this.stations.isEmpty() || this.forceRefresh || shouldUpdateBaseOnTime) {
            Log.i("StationsListFragment", "setupData --- > " + "is updating" + " --- " + "tabCategory: " + tabCategory.name());
            // ALL reuses cached channels only when they exist, are fresh and no refresh is
            // forced. Otherwise it loads again.
            if (tabCategory != ChannelType.ALL) {
                if (tabCategory != ChannelType.FAVORITES) {
                    ChannelRepository repository = ChannelRepository.instance;
                    // A load starts only when the repository holds no channels of this type. The
                    // callbacks then read this type's channels back from the repository and do not
                    // use their channels argument.
                    if (repository.getChannelsByType(tabCategory).isEmpty()) {
                        RelativeLayout relativeLayout = this.progressLayout;
                        if (relativeLayout != null) {
                            relativeLayout.setVisibility(View.VISIBLE);
                        }
                        repository.loadChannels(getHostActivity(), new ChannelCallback() {
                            @Override
                            public void onSuccess(ArrayList<Station> channels) {
                                StationsListFragment.this.loadFailed = false;
                                StationsListFragment.this.updateStations(
                                        ChannelRepository.instance.getChannelsByType(tabCategory),
                                        true
                                );
                            }

                            @Override
                            public void onError(String error) {
                                // On error the current list is shown again with loadFailed set,
                                // which gives the retry button if that list is empty.
                                StationsListFragment.this.loadFailed = true;
                                StationsListFragment.this.updateStations(stations, false);
                            }
                        });
                    } else if (shouldUpdateBaseOnTime || this.forceRefresh) {
                        // When channels are cached, a stale or forced update reuses them without
                        // calling loadChannels and stamps the time.
                        stations = repository.getChannelsByType(tabCategory);
                        updateStations(repository.getChannelsByType(tabCategory), true);
                    }
                } else {
                    loadFailed = false;
                    // FAVORITES reads favorites from the repository each time and never starts a
                    // load.
                    stations = ChannelRepository.instance.getFavoriteChannels();
                    updateStations(stations, true);
                }
            } else {
                Log.i("StationsListFragment", "setupData --- default");
                ChannelRepository repository = ChannelRepository.instance;
                if (!repository.getChannelsByType(tabCategory).isEmpty()
                        && !shouldUpdateBaseOnTime
                        && !this.forceRefresh) {
                    // Reuse does not stamp lastUpdateTime, so the freshness window still counts
                    // from the last stamped update.
                    updateStations(repository.getChannelsByType(tabCategory), false);
                } else {
                    // The progress overlay stays until showStations hides it after either
                    // callback.
                    if (this.progressLayout != null) {
                        this.progressLayout.setVisibility(View.VISIBLE);
                    }
                    repository.loadChannels(getHostActivity(), new ChannelCallback() {
                        @Override
                        public void onSuccess(ArrayList<Station> channels) {
                            StationsListFragment.this.loadFailed = false;
                            StationsListFragment.this.updateStations(
                                    ChannelRepository.instance.getChannelsByType(tabCategory),
                                    true
                            );
                        }

                        @Override
                        public void onError(String error) {
                            StationsListFragment.this.loadFailed = true;
                            StationsListFragment.this.updateStations(stations, false);
                        }
                    });
                }
            }
        }
    }

}
