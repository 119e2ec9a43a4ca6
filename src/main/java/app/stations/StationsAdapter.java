/*
 * Binds the station list to RecyclerView rows and prepares interstitial ads. The constructor
 * shares its activity with the InterstitialHelper singleton and starts loading an ad for the
 * current policy. Each bound row gets a favorite toggle that rewrites the stored favorites, and a
 * cell listener that runs the interstitial logic before a station opens. It also gets the
 * station's name and description, plus a logo loaded through Glide from a web address or a named
 * drawable. updateStations refills the list and notifies the view of full removal and reinsertion.
 */
package app.stations;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.cyvara.japan.R;

import java.util.ArrayList;
import java.util.Objects;

import ads.NetworkAdPolicy;

import app.data.AppPrefs;
import app.data.InterstitialHelper;

import app.model.Station;

public class StationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for resources, toasts, Glide and the interstitial helper; it must be set before any row
     * is bound.
     */
    public Activity activity;
    /**
     * Rows index into this list; updateStations refills it in place rather than replacing it.
     */
    public ArrayList<Station> stations = new ArrayList<>();
    public String logTag = "StationsAdapter";

    /**
     * Written by InterstitialClickListener on every row tap; nothing in this adapter reads it.
     */
    public int lastClickedPosition;

    @Override
    public int getItemCount() {
        return stations.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        Log.i("cdmec,rel,cle", "onBindViewHolder");
        final StationViewHolder stationViewHolder = (StationViewHolder) holder;

        // Returning early on an empty list keeps get(pos) below from failing.
        if (stations.isEmpty())
            return;

        stationViewHolder.favoriteButton.setClickable(true);

        /*
        favoriteImageView changes its drawable based on whether the
        station is in favorites (active) or not (inactive).
        */
        setFavoriteIcon(AppPrefs.getFavorites().contains(stations.get(pos).id), stationViewHolder.favoriteButton);
        // The listener captures pos from this bind; when a holder is recycled and rebound, it gets
        // a new listener for its new position.
        stationViewHolder.favoriteButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {

                // Favorites are reread on each tap, so changes made since binding are seen.
                ArrayList<String> favorites = AppPrefs.getFavorites();
                Boolean hasFav= Boolean.FALSE;

                // hasFav stays false for an empty list; otherwise it tests membership of the
                // station id.
                if (!favorites.isEmpty()){
                    hasFav = favorites.contains(stations.get(pos).id);
                }

                if (hasFav) {

                    // station is already a favorite
                    Log.i("favoriteImageView", "favoriteImageView: has");
                    // Removes the first matching id, persists the list, then updates the
                    // icon.
                    favorites.remove(stations.get(pos).id);
                    AppPrefs.setFavorites(favorites);
                    setFavoriteIcon(false, stationViewHolder.favoriteButton);
                    Toast.makeText(activity,
                            stations.get(pos).name + " " + activity.getString(R.string.removed_from_favorites),
                            Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Log.i("favoriteImageView", "favoriteImageView: Does not have");
                    Toast.makeText(activity,
                            stations.get(pos).name + " " + activity.getString(R.string.added_to_favorites),
                            Toast.LENGTH_SHORT)
                            .show();
                    // The id is appended, so the stored list keeps the order in which stations
                    // were added.
                    favorites.add(stations.get(pos).id);
                    AppPrefs.setFavorites(favorites);
                    setFavoriteIcon(true, stationViewHolder.favoriteButton);
                }
            }
        });

        // A new listener per bind, tied to this adapter and the bound position.
        stationViewHolder.cellView.setOnClickListener(new InterstitialClickListener(this, pos));

        Station station = stations.get(pos);

        Log.i("stationInfo", "isFaSupportOnly: " + AppPrefs.isFaSupportOnly());
        Log.i("stationInfo", "getCode: " + AppPrefs.getCountryCode());
        Log.i("stationInfo", "getLaunchCount: " + AppPrefs.getLaunchCount());

        // All three branches set the same name and description and differ only in logging. The
        // outer test needs a country code other than "IR", no FA-only support, and at most 30
        // launches.
        if (!AppPrefs.getCountryCode().equals("IR") && !AppPrefs.isFaSupportOnly() && AppPrefs.getLaunchCount() <= 30) {
            Log.i("stationInfo", "enName: " + station.name);
            if (!AppPrefs.getCountryCode().equals("US") && !AppPrefs.getCountryCode().equals("IN") && !AppPrefs.getCountryCode().equals("UK") && !AppPrefs.getCountryCode().equals("EN")
                    && !AppPrefs.getCountryCode().equals("CA") && !AppPrefs.getCountryCode().equals("AU")) {
                stationViewHolder.stationName.setText(station.name);
                stationViewHolder.descriptionText.setText(station.description);
            } else {
                stationViewHolder.stationName.setText(station.name);
                stationViewHolder.descriptionText.setText(station.description);
            }
        } else {
            stationViewHolder.stationName.setText(station.name);
            stationViewHolder.descriptionText.setText(station.description);
            Log.i("stationInfo", "name: " + station.name);
            Log.i("stationInfo", "desc: " + station.description);
        }
        // Clearing first keeps a recycled row from showing the previous station's logo while the
        // new one loads.
        stationViewHolder.stationImage.setImageDrawable(null);

        // A logo string containing "http" is treated as a web address, and anything else as a
        // drawable resource name.
        if (station.logoUrl.contains("http")) {
            RequestOptions options = new RequestOptions();
            // The same logotv drawable shows while loading and when loading fails.
            options.placeholder(R.drawable.logotv);
            options.error(R.drawable.logotv);

            Activity context = activity;
            // Throws NullPointerException with this message when the adapter has no activity.
            Objects.requireNonNull(context, "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
            RequestManager requestManager = Glide.with(context);
            // Glide.with returns the request manager for this activity, so these defaults also
            // apply to its later loads; the lock keeps concurrent updates apart.
            synchronized(requestManager) {
                requestManager.setDefaultRequestOptions(options);
            }
            String url = station.logoUrl;

            RequestBuilder builder = requestManager.load(url);

            builder.into(stationViewHolder.stationImage);
        } else {
            // Empty options replace the placeholder defaults that an earlier web load may have set
            // on the same manager.
            RequestOptions options = new RequestOptions();
            Activity context = activity;
            Objects.requireNonNull(context, "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
            RequestManager requestManager = Glide.with(context);
            synchronized(requestManager) {
                requestManager.setDefaultRequestOptions(options);
            }
            String url = station.logoUrl;
            // getIdentifier returns 0 when no drawable has that name; for example, "station_logo"
            // resolves only if R.drawable.station_logo exists.
            requestManager.load(activity.getResources().getIdentifier(url, "drawable", activity.getPackageName())).into(stationViewHolder.stationImage);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        Log.i("cdmec,rel,cle", "onCreateViewHolder");
        // Inflates without attaching to the parent, because RecyclerView attaches item views
        // itself.
        View view = inflater.inflate(R.layout.station_cell_relative_layout, parent, false);

        return new StationViewHolder(view);

    }

    /*
    Changes the drawable of a favoriteImageView whether active or inactive.
    Additionally asks for target sdk condition changes to ensure it works
    across target sdks.
    */
    public void setFavoriteIcon(boolean active, AppCompatImageButton favoriteImageView) {
        if (active) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                favoriteImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_round_star_filled, activity.getApplicationContext().getTheme()));
            } else {
                favoriteImageView.setImageResource(R.drawable.ic_round_star_filled);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                favoriteImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_round_star_border, activity.getApplicationContext().getTheme()));
            } else {
                favoriteImageView.setImageResource(R.drawable.ic_round_star_border);
            }
        }
    }


    /**
     * Non-static, so each holder keeps a reference to its adapter; views are looked up once here
     * and reused on every bind.
     */
    public class StationViewHolder extends RecyclerView.ViewHolder {

        public ImageView stationImage;
        public TextView stationName;
        public TextView descriptionText;
        public AppCompatImageButton favoriteButton;
        public View cellView;

        public StationViewHolder(View itemView) {
            super(itemView);

            stationImage = itemView.findViewById(R.id.stationImageView);
            stationName = itemView.findViewById(R.id.stationTextView);
            favoriteButton = itemView.findViewById(R.id.favoriteImageView);
            descriptionText = itemView.findViewById(R.id.descriptionTextView);
            // The whole row is the click target for opening the station.
            cellView = itemView;
        }
    }

    /**
     * Ad policy 1 preloads an IronSource interstitial and policy 2 a Facebook one; other values
     * load nothing here.
     */
    public StationsAdapter(final Activity activity, Boolean isContainFbPlacement) {

        this.activity = activity;
        Log.i("cdmec,rel,cle", "StationsAdapter");
        Log.i("loadAds", "loadAds: ");
        if (InterstitialHelper.instance == null) {
            InterstitialHelper.instance = new InterstitialHelper();
        }
        // Points the shared helper at the newest adapter's activity, replacing any earlier one.
        InterstitialHelper.instance.activity = this.activity;
        switch (NetworkAdPolicy.getAdPolicy(AppPrefs.getAdType())) {
            case 1: {
                InterstitialHelper.instance.loadIronSourceAd();
                break;
            }
            case 2: {
                // Load fb interstitial
                InterstitialHelper.instance.loadFacebookAd(this.activity);
                break;
            }
        }

    }

    public void updateStations(ArrayList<Station> stations) {

        // The old size is read before clearing, since the removal notice needs the count that was
        // shown.
        int oldStationsSize = 0;
        if (this.stations != null) {
            oldStationsSize = this.stations.size();
            // The caller's items are copied into the existing list, so later changes to the
            // caller's list do not reach the adapter.
            this.stations.clear();
            this.stations.addAll(stations);
        }


        // Example: 5 old and 3 new stations notify removal of rows 0 to 4, then insertion of rows
        // 0 to 2.
        notifyItemRangeRemoved(0, oldStationsSize);
        notifyItemRangeInserted(0, stations.size());


    }
}
