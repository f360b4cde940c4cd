/*
 * Shows the favorites list fragment with favoriteType set to 1 inside this screen's fragment
 * container, under a standard header.
 */
package com.bridevo.base.activity;

import android.os.Bundle;
import android.support.v4.b.ak;

import com.bridevo.base.R;
import com.bridevo.base.config.Config;
import com.bridevo.base.fragment.FavoriteListFragment;

public class MeVisitActivity extends ExtendBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_visit);

        // finish does not return from onCreate, so the header and fragment are still set up when
        // no user is found.
        if(Config.getUser(true) == null) {
            finish();
        }

        // 初始化HeadView
        initHeaderView(getTitle().toString(), true);

        // 将FavoriteList添加到页面中
        ak ft = getSupportFragmentManager().a();
        FavoriteListFragment fragment = new FavoriteListFragment();
        Bundle bundle = new Bundle();
        // The list type is set directly on the fragment's field before the fragment is added, not
        // passed as arguments.
        fragment.favoriteType = 1;
        ft.a(R.id.fragment_container, fragment);
        ft.c();
    }
}
