/*
 * Builds the guide pages from the names Config.getUserGuideDrawable() returns, one fragment per
 * name in array order.
 */
package com.bridevo.base.adapter;

import android.os.Bundle;
import android.support.v4.b.ah;
import android.support.v4.b.r;
import android.support.v4.b.z;

import com.jayfeng.lesscode.core.t;
import com.bridevo.base.config.Config;
import com.bridevo.base.fragment.UserGuideFragment;

/**
 * 引导页: one UserGuideFragment per drawable name of Config.getUserGuideDrawable(), each given
 * the mipmap's id under UserGuideFragment.KEY.
 */
public class UserGuidePagerAdapter extends ah {

    /**
     * Read once when the adapter is made; getCount() is its length, so an empty array gives no
     * pages and a changed config needs a new adapter.
     */
    private final String[] drawables = Config.getUserGuideDrawable();

    public UserGuidePagerAdapter(z fm) {
        super(fm);
    }

    @Override
    public r getItem(int position) {
        UserGuideFragment fragment = new UserGuideFragment();
        Bundle args = new Bundle();
        args.putInt(UserGuideFragment.KEY, t.a(Config.getContext(), drawables[position], t.a_2.MIPMAP));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return drawables.length;
    }
}
