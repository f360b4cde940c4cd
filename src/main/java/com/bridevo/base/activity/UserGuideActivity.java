/*
 * Shows the guide pages in a ViewPager with a circle indicator, then writes h.b() to preferences
 * under PREFERENCE_KEY_USER_GUIDE. The int extra "user_guide" chooses the destination, defaulting
 * to TO_LOGIN, and is used when Config.getUserGuideDrawable() is empty to open the main or
 * registration activity directly.
 */
package com.bridevo.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.b_2;
import com.jayfeng.lesscode.core.h;
import com.jayfeng.lesscode.core.j;
import com.jayfeng.lesscode.core.v;
import com.viewpagerindicator.CirclePageIndicator;
import com.bridevo.base.R;
import com.bridevo.base.adapter.UserGuidePagerAdapter;
import com.bridevo.base.config.Config;

public class UserGuideActivity extends ExtendBaseActivity {

    public static final int TO_LOGIN = 0;
    public static final int TO_MAIN = 1;

    private UserGuidePagerAdapter pageAdapter = null;
    private ViewPager pager = null;
    private CirclePageIndicator indicator = null;

    /**
     * TO_MAIN opens the main activity; any other value opens the registration activity.
     */
    private int toActivity = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        b_2.a(this);
        toActivity = getIntent().getIntExtra("user_guide", TO_LOGIN);

        // With no guide drawables there are no pages to show, so the chosen destination opens
        // straight away.
        if (Config.getUserGuideDrawable().length == 0) {
            if (toActivity == TO_MAIN) {
                Intent i = new Intent();
                i.setClassName(getPackageName(), getString(R.string.class_main_activity));
                startActivity(i);
            } else {
                Intent i = new Intent();
                i.setClassName(getPackageName(), getString(R.string.class_regist_activity));
                startActivity(i);
            }
            finish();
        }

        setContentView(R.layout.activity_user_guide);

        pageAdapter = new UserGuidePagerAdapter(getSupportFragmentManager());
        pager = ac.a(this, R.id.pager);
        pager.setAdapter(pageAdapter);

        indicator = ac.a(this, R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setRadius(j.a(3.0F));
        // Unselected dots are semi-transparent white (alpha 0x88) and the current dot is opaque
        // white.
        indicator.setPageColor(0x88FFFFFF);
        indicator.setFillColor(0xFFFFFFFF);
        indicator.setStrokeWidth(j.a(0.0F));

        // update preference
        v.a((Context) this, Config.PREFERENCE_KEY_USER_GUIDE, (Object) h.b());
    }
}
