/*
 * Gives MePresentActivity's pager a new PresentListFragment per page, with the state at that
 * page's index in STATES put under "state".
 */
package com.bridevo.base.adapter;

import android.os.Bundle;
import android.support.v4.b.ah;
import android.support.v4.b.r;
import android.support.v4.b.z;

import com.bridevo.base.fragment.PresentListFragment;

/**
 * The two pages of MePresentActivity: presents not yet received, then presents received.
 */
public class PresentListPagerAdapter extends ah {

    /**
     * Order here is page order, and getCount() is its length, so an added state becomes another
     * page; getItem indexes it by position.
     */
    private static final int[] STATES = {PresentListFragment.STATE_UNRECIEVED, PresentListFragment.STATE_RECIEVED};

    public PresentListPagerAdapter(z fm) {
        super(fm);
    }

    @Override
    public r getItem(int position) {
        PresentListFragment fragment = new PresentListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("state", STATES[position]);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return STATES.length;
    }
}
