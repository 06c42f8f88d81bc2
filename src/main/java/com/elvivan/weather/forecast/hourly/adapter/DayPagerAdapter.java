/*
 * Pages one HomeFragment per saved Address in a looping layout. With more than one address, an
 * extra page before the first mirrors the last address and an extra page after the last mirrors
 * the first, so n addresses give n + 2 pages. Fragments are created lazily in getItem and cached
 * by page index in fragments. updateFragment and refreshFragment use that cache to push a new
 * address into pages already created.
 */
package com.elvivan.weather.forecast.hourly.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.elvivan.weather.forecast.hourly.fragments.HomeFragment;
import com.elvivan.weather.forecast.hourly.models.location.Address;

import java.util.ArrayList;

public class DayPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Address> addresses = new ArrayList<>();
    SparseArray<Fragment> fragments = new SparseArray<Fragment>();
    private boolean looping = true;

    public DayPagerAdapter(FragmentManager fragmentManager, ArrayList<Address> addresses) {
        super(fragmentManager);
        this.addresses = addresses;
        if (this.addresses == null) {
            this.addresses = new ArrayList<>();
        }
        initFragments();
    }

    /**
     * Seeds one null slot per page, matching getCount, so getItem can tell which pages still need
     * a fragment.
     */
    private void initFragments() {
        fragments.clear();
        int positions = addresses.size();
        if (positions > 1)
            positions += 2;
        for (int i = 0; i < positions; i++) {
            fragments.put(i, null);
        }
    }

    @Override
    public Fragment getItem(int position) {
        int realPosition = getRealPosition(position);
        if (fragments.get(position) == null) {
            // The second argument is false only for page 1, the first real address page.
            fragments.put(position, HomeFragment.newInstance(addresses.get(realPosition), position == 1 ? false : true));
        }
        return fragments.get(position);
    }

    // The first page mirrors the last address and the page after the last address mirrors the first.
    public int getRealPosition(int position) {
        // For 3 addresses, pages 0 to 4 map to addresses 2, 0, 1, 2, 0. With a single address only
        // page 0 exists, and it maps to index 0.
        int count = addresses.size();
        int realPosition;
        if (position == 0) {
            realPosition = count - 1;
        } else if (position == count + 1) {
            realPosition = 0;
        } else {
            realPosition = position - 1;
        }
        return realPosition;
    }

    @Override
    public int getCount() {
        int count = addresses.size();
        if (count > 1)
            count += 2;
        return count;
    }

    public void updateFragment(int position) {
        int realPosition, count = addresses.size();
        // Mirror pages are skipped, except page 0 when it is the only page. Real pages get the new
        // address and an ad layout refresh.
        boolean isMiddlePage = true;

        if (position == 0) {
            realPosition = count - 1;
            isMiddlePage = count == 1; // a single address has no mirror pages
        } else if (position == count + 1) {
            realPosition = 0;
            isMiddlePage = false;
        } else {
            realPosition = position - 1;
        }

        if (fragments.get(position) != null && isMiddlePage) {
            HomeFragment fragment = (HomeFragment) fragments.get(position);
            fragment.updateAddress(addresses.get(realPosition), realPosition == 0);
            fragment.updateAdLayout();
        }
    }

    public void refreshFragment(int position) {
        int realPosition, count = addresses.size();
        if (position == 0) {
            realPosition = count - 1;
        } else if (position == count + 1) {
            realPosition = 0;
        } else {
            realPosition = position - 1;
        }
        // Unlike updateFragment, this also updates mirror pages and leaves the ad layout alone.
        if (fragments.get(position) != null) {
            ((HomeFragment) fragments.get(position)).updateAddress(addresses.get(realPosition), realPosition == 0);
        }
    }

    public void checkFragment(int position) {
        try {
            if (fragments.get(position) != null) {
                HomeFragment fragment = (HomeFragment) fragments.get(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts addresses without the two mirror pages.
     */
    public int getRealCount() {
        return addresses == null ? 0 : addresses.size();
    }
}
