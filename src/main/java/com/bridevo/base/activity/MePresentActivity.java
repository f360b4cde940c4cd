/*
 * Shows two pages of a ViewPager backed by PresentListPagerAdapter, with the radio buttons
 * unreceive_btn and receive_btn kept in step with the current page. Checking a button moves the
 * pager to that button's index, and selecting a page checks the matching button, so control flows
 * both ways between buttons and pager.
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
import com.bridevo.base.adapter.PresentListPagerAdapter;

public class MePresentActivity extends ExtendBaseActivity {

    /**
     * These page indices must match the order of the adapter's pages and the 0 and 1 checks in
     * onPageSelected.
     */
    public static final int TAB_UNRECIEVE = 0;
    public static final int TAB_RECIEVE = 1;
    private ImageView left;
    ViewPager viewPager;
    RadioButton unreceive_btn, receive_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_present);

        left = ac.a(this, R.id.left);
        Drawable image = k.a(getResources().getDrawable(R.mipmap.nav_btn_return_normal), getResources().getColorStateList(R.color.global_item_drawable_tint_color));
        left.setImageDrawable(image);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        unreceive_btn = ac.a(this, R.id.unreceive_btn);
        unreceive_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // viewPager is assigned only further down in onCreate; the listener can use it
                // because it runs after onCreate has set the field.
                if (isChecked) {
                    event("me_present_tab_unreceived");
                    viewPager.setCurrentItem(TAB_UNRECIEVE);
                }
            }
        });
        receive_btn = ac.a(this, R.id.receive_btn);
        receive_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    event("me_present_tab_received");
                    viewPager.setCurrentItem(TAB_RECIEVE);
                }
            }
        });

        unreceive_btn = ac.a(this, R.id.unreceive_btn);

        viewPager = ac.a(this, R.id.viewpager);
        viewPager.setAdapter(new PresentListPagerAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new ViewPager.f() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions other than 0 and 1 check no button. Checking one re-enters its
                // listener: swiping to page 1 checks receive_btn, which calls setCurrentItem(1) on
                // the page already shown and passes me_present_tab_received to event.
                if (position == 0) {
                    unreceive_btn.setChecked(true);
                } else if (position == 1) {
                    receive_btn.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
