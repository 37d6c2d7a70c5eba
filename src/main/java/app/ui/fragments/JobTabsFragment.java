/*
 * Hosts a two-tab pager, "JOBS" and "MAP", whose pages are child fragments supplied by
 * MainPagerAdapter. Swiping is turned off, so pages change only through the tabs.
 * refreshCurrentPage finds the page now shown and asks it to reload: a job list reloads its jobs,
 * and a map refreshes itself.
 */
package app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.driver.ui.LayoutIds;
import app.driver.ui.MainPagerAdapter;
import app.driver.ui.ViewIds;

public class JobTabsFragment extends BaseFragment {

    private ViewPager2 tabPager;

    public static JobTabsFragment newInstance() {
        return new JobTabsFragment();
    }

    public JobTabsFragment() {}

    @Override
    public void onResume() {
        super.onResume();
        applyActionBarState(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        final MainPagerAdapter adapter = new MainPagerAdapter(getChildFragmentManager(), getLifecycle());

        tabPager = view.findViewById(ViewIds.jobPager);
        tabPager.setAdapter(adapter);
        tabPager.setUserInputEnabled(false);

        final TabLayout layout = view.findViewById(ViewIds.tabLayout);
        new TabLayoutMediator(layout, tabPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // The title array has two entries, so the adapter must supply no more than two
                // pages.
                tab.setText(new String[]{"JOBS", "MAP"}[position]);
            }
        }).attach();

        tabPager.setCurrentItem(0);
    }

    public void refreshCurrentPage() {
        // Looks up the page fragment by the tag "f" plus the current position; this relies on each
        // page's item id equalling its position. tabPager is set in onViewCreated, so the method
        // must not run before it.
        final Fragment frag = getChildFragmentManager().findFragmentByTag("f"+tabPager.getCurrentItem());
        if (frag instanceof JobListFragment) {
            ((JobListFragment)frag).reloadJobs();
        } else if (frag instanceof JobMapFragment) {
            ((JobMapFragment)frag).refreshMap();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        return inflater.inflate(LayoutIds.jobTabs, container, false);
    }

}
