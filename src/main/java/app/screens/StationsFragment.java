/*
 * Inflates fragment_stations, sends About clicks to a new AboutFragment, and fills a ViewPager
 * whose pages a FragmentPagerAdapter builds on demand from the enum's ordinals.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvara.japan.R;

import app.model.ChannelType;
import app.navigation.FragmentUtils;

/**
 * The home screen: the app name with an About button, and one tab of stations per ChannelType.
 */
public class StationsFragment extends BaseFragment {

    /**
     * Public, so HomeTest can switch tabs with setCurrentItem by ordinal.
     */
    public ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_stations, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        view.findViewById(R.id.about_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh AboutFragment is built on each click.
                FragmentUtils.replaceFragment(getHostActivity(), new AboutFragment(), "AboutFragment", true);
            }
        });

        // Read once; getPageTitle indexes this array by position, so it needs an entry for every
        // ChannelType value.
        final String[] titles = getResources().getStringArray(R.array.channel_types);
        viewPager = view.findViewById(R.id.stations_view_pager);
        // Pages live in the child fragment manager; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        // only the shown page is resumed, the state HomeTest's tab helper waits for.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return ChannelType.values().length;
            }

            @Override
            public Fragment getItem(int position) {
                // Position maps straight to the ordinal, e.g. 3 gives FAVORITES; the adapter asks
                // only for positions it has no fragment for yet.
                return StationsListFragment.newInstance(ChannelType.values()[position]);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
    }
}
