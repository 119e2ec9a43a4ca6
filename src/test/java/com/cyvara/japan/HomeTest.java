/*
 * Robolectric tests of the home screen: each test resets Screens, starts the app to MainActivity,
 * switches the ViewPager to a tab and pumps the main looper until that tab's StationsListFragment
 * is resumed, its progress layout gone and one row laid out per adapter item. Rows are read
 * through stationTextView, stars through favoriteImageView, and images through the shadow's
 * resource id or their bitmap. Several tests edit files in a per-test copy of the stub root before
 * launch; filtersFollowTheIdArrays instead drives ChannelRepository directly with built stations.
 */
package com.cyvara.japan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static app.model.ChannelType.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;


import app.data.AppPrefs;
import app.data.ChannelRepository;
import app.model.ChannelType;
import app.model.Station;
import app.screens.StationsFragment;
import app.screens.StationsListFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The h1200dp qualifier gives a tall screen, so all five rows of ALL lay out at once, which
 * settled needs to match child count with item count.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class HomeTest {
    /**
     * A fresh folder per test; stubCopy puts the served copy inside it, so edits stay within the
     * test.
     */
    @Rule public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() {
        // Clears the app's statics before each test; the mid-test call in starsFillTheFavoritesTab
        // uses the same reset as a restart.
        Screens.reset();
    }

    /** ALL lists the file, PRIMARY/SECONDARY the stations of MainActivity's id arrays; rows: name, text, logo, star. */
    @Test
    public void tabsListTheirStations() throws Exception {
        // Moving 765.png out of the copy makes the first binding's http logo fail, so row 0 shows
        // the logotv resource.
        File root = stubCopy(), logo = new File(root, "img.example/logo/765.png"), away = new File(temp.getRoot(), "765");
        File file = new File(root, "gist.example/raw/jpepg-stations-101.json");
        // Rows 1 and 2 now name different local drawables, which the bitmap comparison below
        // relies on.
        Files.writeString(file.toPath(), Files.readString(file.toPath()).replaceFirst("\"logotv", "\"ic_round_info")); // row 1
        // Asserted, since a failed move would leave the missing-logo check testing nothing.
        assertTrue(logo.renameTo(away));
        MainActivity main = Screens.startToHome();
        StationsListFragment all = tab(main, ALL);
        assertEquals(List.of("Tokyo One", "Kanto Sports", "Osaka Music", "Kyoto Kids", "Web Radio Japan"), names(all));
        assertTrue(Screens.shownTexts(row(all, 0)).contains("General news and drama"));
        assertEquals(R.drawable.ic_round_star_border, res(row(all, 0), R.id.favoriteImageView));
        assertEquals(R.drawable.logotv, res(row(all, 0), R.id.stationImageView)); // http logo missing: logotv
        assertFalse(bitmap(row(all, 1)).sameAs(bitmap(row(all, 2)))); // other names, other drawables
        // Moved back before the other tabs load, so the final ALL pass can download it.
        assertTrue(away.renameTo(logo));
        assertEquals(List.of("Tokyo One", "Kanto Sports"), names(tab(main, PRIMARY)));
        assertEquals(List.of("Osaka Music", "Kyoto Kids"), names(tab(main, SECONDARY)));
        StationsListFragment favorites = tab(main, FAVORITES);
        assertEquals(List.of(), names(favorites));
        // Nothing is starred in this test, so FAVORITES shows the plain, unclickable No items.
        assertNoItems(favorites);
        StationsListFragment again = tab(main, ALL); // bound anew: the http logo loads
        // res turns -1 once the shown drawable no longer comes from a resource, i.e. the
        // downloaded logo replaced logotv.
        Screens.pumpUntil(() -> res(row(again, 0), R.id.stationImageView) == -1);
        assertFalse(bitmap(row(again, 0)).sameAs(bitmap(row(again, 2))));
    }

    /** The toggle shows the field; typing filters names (any case), blank restores; toggling again restores all. */
    @Test
    public void searchFiltersByName() throws Exception {
        StationsListFragment all = tab(Screens.startToHome(), ALL);
        all.searchViewCancelButton.performClick();
        assertEquals(View.VISIBLE, all.searchViewContainer.getVisibility());
        // KYO matches "Tokyo One" and "Kyoto Kids" as substrings regardless of case, in file
        // order.
        assertEquals(List.of("Tokyo One", "Kyoto Kids"), search(all, "KYO"));
        assertEquals(5, search(all, "  ").size());
        assertEquals(List.of("Osaka Music"), search(all, "osaka"));
        all.searchViewCancelButton.performClick();
        assertEquals(View.GONE, all.searchViewContainer.getVisibility());
        assertEquals(5, settled(all).size()); // the toggle closes the search view too
    }

    /** The star adds/removes with toast and icon; FAVORITES lists exactly the starred, also after a restart. */
    @Test
    public void starsFillTheFavoritesTab() throws Exception {
        MainActivity main = Screens.startToHome();
        StationsListFragment all = tab(main, ALL);
        // Starring rows 1, 4, 0 in that order; FAVORITES keeps starring order, not file order,
        // hence Kanto Sports, Web Radio Japan, Tokyo One.
        for (int i : new int[] {1, 4, 0}) row(all, i).findViewById(R.id.favoriteImageView).performClick();
        // Only the latest toast, for row 0, is checked.
        assertEquals("Tokyo One added to favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_round_star_filled, res(row(all, 0), R.id.favoriteImageView));
        assertEquals(List.of("Kanto Sports", "Web Radio Japan", "Tokyo One"), names(tab(main, FAVORITES)));
        // Fetched again so the rows are those of the ALL page as shown after the switch away to
        // FAVORITES.
        all = tab(main, ALL);
        row(all, 1).findViewById(R.id.favoriteImageView).performClick();
        assertEquals("Kanto Sports removed from favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_round_star_border, res(row(all, 1), R.id.favoriteImageView));
        Screens.reset(); // a restart: statics gone, prefs kept
        // Unstarring Kanto Sports leaves Web Radio Japan then Tokyo One, read back from the kept
        // prefs.
        assertEquals(List.of("Web Radio Japan", "Tokyo One"), names(tab(Screens.startToHome(), FAVORITES)));
    }

    /** A stations file (at the configured mainRouter) without stations shows a plain "No items". */
    @Test
    public void emptyStationsFileShowsNoItems() throws Exception {
        File root = stubCopy();
        File config = new File(root, "gist.example/raw/jpepg-main-101.json");
        Files.writeString(config.toPath(), Files.readString(config.toPath()) // its stations-list comes first
                .replaceFirst("jpepg-stations-101", "empty"));
        // Same JSON shape with zero entries, so the load succeeds but lists nothing.
        Files.writeString(new File(root, "gist.example/raw/empty.json").toPath(), "{\"channels\": []}");
        StationsListFragment all = tab(Screens.follow(Screens.startSplash(), MainActivity.class).get(), ALL);
        assertEquals(List.of(), names(all));
        assertNoItems(all);
    }

    /** A failed load offers a "Try Again" that reloads with a toast; FAVORITES shows a plain "No items". */
    @Test
    public void failedLoadOffersTryAgain() throws Exception {
        File stations = new File(stubCopy(), "gist.example/raw/jpepg-stations-101.json");
        File away = new File(temp.getRoot(), "away.json");
        assertTrue(stations.renameTo(away));
        MainActivity main = Screens.follow(Screens.startSplash(), MainActivity.class).get();
        StationsListFragment all = tab(main, ALL);
        assertEquals("Try Again", all.noItemsButton.getText().toString());
        // Shown and clickable marks the error state; the empty state's No items is shown but not
        // clickable.
        assertTrue(all.noItemsButton.isShown() && all.noItemsButton.isClickable());
        assertNoItems(tab(main, FAVORITES));
        all = tab(main, ALL);
        Screens.pumpFor(1000); // the tabs' failed loads are all answered before the file comes back
        // The file returns only now, so the Try Again click is what loads the five stations.
        assertTrue(away.renameTo(stations));
        all.noItemsButton.performClick();
        // settled waits until the reload has filled five rows; Channels are updated is that
        // reload's toast.
        assertEquals(5, settled(all).size());
        assertEquals("Channels are updated", ShadowToast.getTextOfLatestToast());
        assertFalse(all.noItemsButton.isShown());
    }

    /** refreshFilters: a station once per matching id entry (primaryStationIds holds "" four times); favorites in stored order. */
    @Test
    public void filtersFollowTheIdArrays() {
        // The shared repository is driven without a screen; refreshFilters reads allChannels and
        // the stored favorites.
        ChannelRepository repository = ChannelRepository.instance;
        Station tokyo = station("765"), osaka = station("534"), blank = station(""), radio = station("900");
        // "gone" has no station and drops out; 900 then 765 keeps the stored order.
        AppPrefs.setFavorites(list("900", "gone", "765"));
        repository.allChannels = list(tokyo, osaka, blank, radio);
        ChannelRepository.refreshFilters(repository);
        // 765 matches one primary id and the blank station each of the four empty ids: tokyo then
        // blank four times.
        assertEquals(List.of(tokyo, blank, blank, blank, blank), repository.getChannelsByType(PRIMARY));
        assertEquals(List.of(osaka, blank), repository.getChannelsByType(SECONDARY));
        assertEquals(List.of(radio, tokyo), repository.getChannelsByType(FAVORITES));
    }

    /** setupData: ALL reloads the file once 30 min have passed, PRIMARY then rereads the repository, FAVORITES rereads after 2 s. */
    @Test
    public void reloadThresholdsPerTab() throws Exception {
        File root = stubCopy();
        MainActivity main = Screens.startToHome();
        StationsListFragment all = tab(main, ALL);
        // Rewritten after the first load to two stations, so only a real reload shows the change.
        Files.writeString(new File(root, "gist.example/raw/jpepg-stations-101.json").toPath(),
                "{\"channels\":[{\"id\":\"765\",\"name\":\"Tokyo One\"},{\"id\":\"534\",\"name\":\"Osaka Music\"}]}");
        long now = System.currentTimeMillis();
        all.lastUpdateTime = now - 1_799_000; // the clock is real: a second's margin
        // 1 799 000 ms is one second under 30 min (1 800 000), so no reload starts and the
        // progress layout stays gone.
        all.setupData();
        assertEquals(View.GONE, all.progressLayout.getVisibility());
        // 1 800 001 ms is past the threshold: setupData reloads, the progress layout shows, and
        // the two-station file arrives.
        all.lastUpdateTime = now - 1_800_001;
        all.setupData();
        assertEquals(View.VISIBLE, all.progressLayout.getVisibility());
        assertEquals(List.of("Tokyo One", "Osaka Music"), settled(all));

        StationsListFragment primary = tab(main, PRIMARY);
        // Zero passes any threshold, yet PRIMARY only rereads the repository, now holding the two
        // stations, of which only 765 is a primary id.
        primary.lastUpdateTime = 0;
        primary.setupData();
        assertEquals(View.GONE, primary.progressLayout.getVisibility());
        assertEquals(List.of("Tokyo One"), settled(primary));

        AppPrefs.setFavorites(list("765"));
        StationsListFragment favorites = tab(main, FAVORITES);
        // A second favorite is stored after the tab opened; only a reread after 2 s shows it.
        AppPrefs.setFavorites(list("765", "534"));
        now = System.currentTimeMillis();
        // 1500 ms is under 2000 ms, so the tab keeps its one station.
        favorites.lastUpdateTime = now - 1500;
        favorites.setupData();
        assertEquals(List.of("Tokyo One"), settled(favorites));
        // 2001 ms passes 2000: favorites reread without the progress layout, listing both in
        // stored order.
        favorites.lastUpdateTime = now - 2001;
        favorites.setupData();
        assertEquals(View.GONE, favorites.progressLayout.getVisibility());
        assertEquals(List.of("Tokyo One", "Osaka Music"), settled(favorites));
    }

    /** A copy of the stub root, served for this test. */
    private File stubCopy() throws Exception {
        return Screens.stubCopy(temp.getRoot());
    }

    /** Shows the tab of the given type and pumps until its load is done and its rows are laid out. */
    private static StationsListFragment tab(MainActivity main, ChannelType type) throws Exception {
        // The home fragment is found by its tag; setCurrentItem without smooth scroll jumps
        // straight to the ordinal.
        StationsFragment home = (StationsFragment) main.getSupportFragmentManager().findFragmentByTag("StationsFragment");
        home.viewPager.setCurrentItem(type.ordinal(), false);
        // A one-element array lets the lambda store what it finds, since a lambda cannot assign a
        // local.
        StationsListFragment[] found = {null};
        Screens.pumpUntil(() -> {
            // Several tab fragments can exist at once; only the resumed one of the wanted type
            // counts, which under BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT is the shown page.
            for (Fragment fragment : home.getChildFragmentManager().getFragments())
                if (fragment.isResumed() && ((StationsListFragment) fragment).tabCategory == type)
                    found[0] = (StationsListFragment) fragment;
            return found[0] != null && found[0].progressLayout.getVisibility() != View.VISIBLE;
        });
        // Also waits for layout, so callers see every row.
        settled(found[0]);
        return found[0];
    }

    /** Pumps until no load runs and the list shows a row per station, then returns the rows' names. */
    private static List<String> settled(StationsListFragment fragment) throws Exception {
        RecyclerView list = fragment.stationsRecyclerView;
        // The last condition holds only with every row on screen, which the tall qualifier allows.
        Screens.pumpUntil(() -> fragment.progressLayout.getVisibility() != View.VISIBLE && !list.isLayoutRequested()
                && !list.isAnimating() && list.getChildCount() == list.getAdapter().getItemCount());
        return names(fragment);
    }

    /**
     * Reads the rows laid out now, in child order, without waiting; callers use it after tab or
     * settled.
     */
    private static List<String> names(StationsListFragment fragment) {
        List<String> names = new ArrayList<>();
        RecyclerView list = fragment.stationsRecyclerView;
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.stationTextView)).getText().toString());
        return names;
    }

    private static List<String> search(StationsListFragment fragment, String query) throws Exception {
        // Submit false only updates the query text, and settled then waits for the filtered list.
        fragment.searchView.setQuery(query, false);
        return settled(fragment);
    }

    private static View row(StationsListFragment fragment, int position) {
        // findViewByPosition gives null for a position not laid out, so the row must be on screen.
        return fragment.stationsRecyclerView.getLayoutManager().findViewByPosition(position);
    }

    private static int res(View row, int id) {
        // The shadow reports the resource id the drawable was created from, -1 when it was not
        // built from one, as for a downloaded bitmap.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void assertNoItems(StationsListFragment fragment) {
        // No items is the empty state: shown but not clickable, unlike Try Again.
        assertEquals("No items", fragment.noItemsButton.getText().toString());
        assertTrue(fragment.noItemsButton.isShown());
        assertFalse(fragment.noItemsButton.isClickable());
    }

    private static Bitmap bitmap(View row) {
        // Expects a BitmapDrawable; callers compare with Bitmap.sameAs, which needs equal size,
        // config and pixels.
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.stationImageView)).getDrawable()).getBitmap();
    }

    private static <T> ArrayList<T> list(T... items) {
        // List.of rejects null items, so none may be passed; the copy into an ArrayList makes the
        // result mutable.
        return new ArrayList<>(List.of(items));
    }

    private static Station station(String id) {
        // Name "n" plus id keeps stations apart; the asserts compare by reference, as Station
        // defines no equals.
        return new Station("n" + id, "", "", id, "logotv", "", false);
    }
}
