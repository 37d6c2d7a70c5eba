/*
 * Supplies a two-page pager: position 0 builds a fresh job list fragment and position 1 a fresh
 * job map fragment.
 */
package app.driver.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.ui.fragments.JobListFragment;
import app.ui.fragments.JobMapFragment;

public class MainPagerAdapter extends FragmentStateAdapter {

  public MainPagerAdapter(FragmentManager fm, Lifecycle lifecycle) {
    super(fm, lifecycle);
  }

  @Override
  public Fragment createFragment(int position) {
    switch (position) {
      case 0:
        return JobListFragment.newInstance();
      case 1:
        return JobMapFragment.newInstance();
      // Any other position also gets the list page; with a count of 2 the pager asks only for 0
      // and 1.
      default:
        return JobListFragment.newInstance();
    }
  }

  @Override
  public int getItemCount() {
    return 2;
  }
}
