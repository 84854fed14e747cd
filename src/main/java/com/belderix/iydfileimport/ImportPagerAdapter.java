package com.belderix.iydfileimport;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The import screen's pages, one fragment each.
 */
public class ImportPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public ImportPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks only for positions it has no fragment for yet; the list must
        // hold an entry at position.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count follows the list's size, so setFragments can change it.
        return fragments.size();
    }
}
