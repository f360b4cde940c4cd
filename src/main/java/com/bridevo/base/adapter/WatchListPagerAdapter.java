/*
 * Makes a new WatchListFragment for each of WatchMeActivity's two pages, with its list state put
 * under "state".
 */
package com.bridevo.base.adapter;

import android.os.Bundle;
import android.support.v4.b.ah;
import android.support.v4.b.r;
import android.support.v4.b.z;

import com.bridevo.base.fragment.WatchListFragment;

/**
 * The two pages of WatchMeActivity: who follows me, then whom I follow.
 */
public class WatchListPagerAdapter extends ah {

    public WatchListPagerAdapter(z fm) {
        super(fm);
    }

    @Override
    public r getItem(int position) {
        WatchListFragment fragment = new WatchListFragment();
        Bundle bundle = new Bundle();
        // Position 0 gets STATE_Watchme and any other position gets STATE_MeWatch, which, with
        // getCount() of 2, means page 1.
        bundle.putInt("state", position == 0 ? WatchListFragment.STATE_Watchme : WatchListFragment.STATE_MeWatch);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
