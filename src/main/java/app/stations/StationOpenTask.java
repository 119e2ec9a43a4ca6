/*
 * Opens a tapped station, choosing between an in-app StationFragment and playback. It checks
 * whether the stored "KEY_C_STRING" contains the current string and whether the install still
 * counts as a first install. Only when that string is absent and the install is first does it show
 * the fragment. Otherwise it starts NewPlayerActivity, or a view intent for external stations.
 */
package app.stations;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cyvara.japan.NewPlayerActivity;

import app.data.AppPrefs;
import app.screens.StationFragment;

import app.model.Station;

import app.navigation.FragmentUtils;

public class StationOpenTask implements Runnable {
    public final StationsAdapter adapter;
    public final int position;

    @Override
    public void run() {

        Boolean isCString;
        Boolean isFirstInstall;

        // The defaults differ on purpose for the check below: an empty stored string never
        // contains the default "XX", so with nothing saved the result is false.
        String cString = AppPrefs.prefs.getString("KEY_C_STRING", "");
        String currentCString = AppPrefs.prefs.getString("KEY_CURRENT_STRING", "XX");

        Log.i(adapter.logTag, "closeInterstitialAd cStrings: " + cString);
        Log.i(adapter.logTag, "closeInterstitialAd currentCString: " + currentCString);

        Context context = adapter.activity;

        // The date check runs only while the "isFirstInstall" flag is true, which is its default;
        // a false flag or a failed package lookup also yields true.
        if (AppPrefs.prefs.getBoolean("isFirstInstall", true)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                String packageName = context.getPackageName();

                // Get the first install time and last update time
                long firstInstallTime = packageManager.getPackageInfo(packageName, 0).firstInstallTime;
                long lastUpdateTime = packageManager.getPackageInfo(packageName, 0).lastUpdateTime;

                Log.i("isFirstInstall", "firstInstallTime: " + firstInstallTime);
                Log.i("isFirstInstall", "lastUpdateTime: " + lastUpdateTime);

                // Still counts as a first install while the last update is within eight days of installing
                long diff = lastUpdateTime - firstInstallTime;
                // 8 × 24 × 60 × 60 × 1000 = 691,200,000 ms, computed as a long because of the L
                // suffix.
                long eightDaysInMillis = 8 * 24 * 60 * 60 * 1000L;

                // Example: an update 700,000,000 ms after install exceeds the limit, so this is
                // false.
                isFirstInstall = diff <= eightDaysInMillis;

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                isFirstInstall = true;
            }
        } else {
            isFirstInstall = true;
        }

        isCString = cString.contains(currentCString);
        Log.i(adapter.logTag, "closeInterstitialAd isCString: " + isCString);
        Log.i(adapter.logTag, "closeInterstitialAd isFirstInstall: " + isFirstInstall);

        // Both wrappers are unboxed here, and every branch above assigns them, so neither is null.
        if (isCString == false && isFirstInstall == true) {
            Log.i(adapter.logTag, "closeInterstitialAd open StationFragment");
            Fragment stationFragment = new StationFragment();

            Bundle bundle = new Bundle();
            // The description goes under three keys and the name under "enName", alongside the
            // position and the station id.
            bundle.putString("stationDescription", adapter.stations.get(position).description);
            bundle.putString("enStationDescription", adapter.stations.get(position).description);
            bundle.putString("enName", adapter.stations.get(position).name);
            bundle.putString("desc", adapter.stations.get(position).description);
            bundle.putString("logoURL", adapter.stations.get(position).logoUrl);
            bundle.putInt("pos", position);
            bundle.putString("channel_id", adapter.stations.get(position).id);
            stationFragment.setArguments(bundle);

            // The cast requires the adapter's activity to be a FragmentActivity.
            FragmentUtils.replaceFragment((FragmentActivity) adapter.activity, stationFragment, "StationFragment", true);

        } else {

            Log.i(adapter.logTag, "closeInterstitialAd open !StationFragment");
            Station station = adapter.stations.get(position);

            Intent intent;

            // Internal stations pass the whole Station object to the player as an extra; external
            // ones open their url in whatever app handles ACTION_VIEW.
            if (!station.isExternal) {
                intent = new Intent(adapter.activity, NewPlayerActivity.class);
                intent.putExtra("current_station", adapter.stations.get(position));
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adapter.stations.get(position).url));
            }
            adapter.activity.startActivity(intent);
        }

    }

    public StationOpenTask(final StationsAdapter adapter, int position) {

        this.adapter = adapter;
        this.position = position;

    }
}
