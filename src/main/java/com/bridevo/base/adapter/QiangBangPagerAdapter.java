package com.bridevo.base.adapter;

import android.support.v4.b.ah;
import android.support.v4.b.r;
import android.support.v4.b.z;

import com.bridevo.base.fragment.FocusListFragment;

/**
 * The two boards of QiangBangActivity. Page 0 is the board of the opposite sex, where a ranked
 * user can be greeted (照亮); page 1 is the board of the user's own sex, where a place can be
 * robbed (抢榜). FocusListFragment reads no arguments, so its public switchType is set here.
 */
public class QiangBangPagerAdapter extends ah {

    public QiangBangPagerAdapter(z fm) {
        super(fm);
    }

    @Override
    public r getItem(int position) {
        FocusListFragment fragment = new FocusListFragment();
        fragment.switchType = position == 0 ? FocusListFragment.SWITCH_TYPE_LIGHT : 1;
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
