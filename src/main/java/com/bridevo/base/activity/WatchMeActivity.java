/*
 * Two-tab screen where a ViewPager backed by WatchListPagerAdapter and two radio buttons stay in
 * sync both ways. Checking a button logs an event and moves the pager; selecting a page checks the
 * matching button, whose listener then calls setCurrentItem again for the page already shown. The
 * back icon, tinted with the global item colour state list, finishes the activity.
 */
package com.bridevo.base.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.k;
import com.bridevo.base.R;
import com.bridevo.base.adapter.WatchListPagerAdapter;
import com.bridevo.base.fragment.WatchListFragment;

public class WatchMeActivity extends ExtendBaseActivity{
    /**
     * Same values as the literal page indexes 0 and 1 that the buttons select.
     */
    public final static int TAB_UNRECIEVE =0;
    public final static int TAB_RECIEVE =1;
    ViewPager viewPager;
    private ImageView left;
    RadioButton unreceive_btn,receive_btn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_watchme);

        left = ac.a(this, R.id.left);
        Drawable drawable = k.a(getResources().getDrawable(R.mipmap.nav_btn_return_normal),getResources().getColorStateList(R.color.global_item_drawable_tint_color));
        left.setImageDrawable(drawable);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        unreceive_btn = ac.a(this, R.id.unreceive_btn);
        unreceive_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only the newly checked state acts; an uncheck is ignored, so each change logs
                // one event.
                if(b){
                    event("me_present_tab_unreceived");
                    viewPager.setCurrentItem(0);
                }
            }
        });
        receive_btn = ac.a(this,R.id.receive_btn);
        receive_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    event("me_present_tab_received");
                    viewPager.setCurrentItem(1);
                }
            }
        });
        unreceive_btn = ac.a(this, R.id.unreceive_btn);
        // viewPager is assigned only here, after the button listeners are set, and those listeners
        // use it when they fire.
        viewPager = ac.a(this, R.id.viewpager);
        viewPager.setAdapter(new WatchListPagerAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new ViewPager.f() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Pages are compared with WatchListFragment.STATE_Watchme and STATE_MeWatch while
                // the buttons select the literal indexes 0 and 1, so both pairs must keep the same
                // values for the tabs to stay in step.
                if(i== WatchListFragment.STATE_Watchme){
                    unreceive_btn.setChecked(true);
                }else if(i == WatchListFragment.STATE_MeWatch){
                    receive_btn.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

}
