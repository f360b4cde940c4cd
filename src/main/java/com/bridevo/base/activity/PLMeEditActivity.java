/*
 * Hosts three profile-editing pages (basic, detail and condition) in a ViewPager, with three radio
 * buttons acting as tabs. Checking a button moves the pager to the matching page, and selecting a
 * page checks the matching button. Both directions use the TAB_* constants as page indexes, and
 * getItem builds the fragment for each index.
 */
package com.bridevo.base.activity;

import android.os.Bundle;
import android.support.v4.b.ah;
import android.support.v4.b.r;
import android.support.v4.view.ViewPager;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.c_2;
import com.bridevo.base.R;
import com.bridevo.base.fragment.BaseFragment;
import com.bridevo.base.fragment.PLMeEditBasicFragment;
import com.bridevo.base.fragment.PLMeEditConditionFragment;
import com.bridevo.base.fragment.PLMeEditDetailFragment;

public class PLMeEditActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * These values are both pager positions and the keys mapping each radio button to its page;
     * they must stay 0 to 2 to match the page count.
     */
    public static final int TAB_BASIC_INFO = 0;
    public static final int TAB_DETAIL_INFO = 1;
    public static final int TAB_CONDITION_INFO = 2;


    RadioButton basicInfoButton;

    RadioButton detailInfoButton;

    RadioButton conditionInfoButton;

    private ViewPager viewPager;

    private ah fragmentPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pl_me_edit);
        initHeaderView(getTitle().toString(), true);
        headerView.alphaShadowDivider(0);

        basicInfoButton = ac.a(PLMeEditActivity.this, R.id.basic_info);
        detailInfoButton = ac.a(PLMeEditActivity.this, R.id.detail_info);
        conditionInfoButton = ac.a(PLMeEditActivity.this, R.id.condition_info);
        viewPager = (ViewPager) ac.a(this, R.id.viewpager);
        basicInfoButton.setOnCheckedChangeListener(this);
        detailInfoButton.setOnCheckedChangeListener(this);
        conditionInfoButton.setOnCheckedChangeListener(this);

        // Must equal the number of TAB_* constants; getItem returns null for any other index.
        int count = 3;
        fragmentPagerAdapter = c_2.a(getSupportFragmentManager(), count, new c_2.b_2() {
            @Override
            public r getItem(int i) {
                BaseFragment fragment = null;
                if (i == TAB_BASIC_INFO) {
                    fragment = new PLMeEditBasicFragment();
                } else if (i == TAB_DETAIL_INFO) {
                    fragment = new PLMeEditDetailFragment();
                } else if (i == TAB_CONDITION_INFO) {
                    fragment = new PLMeEditConditionFragment();
                }
                return fragment;
            }
        });
        viewPager.setAdapter(fragmentPagerAdapter);
        // A limit far above the three pages keeps every page alive once it is created, so
        // switching tabs does not rebuild a page's fragment.
        viewPager.setOffscreenPageLimit(100);
        // Keeps the tab buttons in sync with the swiped page
        viewPager.addOnPageChangeListener(new ViewPager.f() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                if (i == TAB_BASIC_INFO) {
                    basicInfoButton.setChecked(true);
                } else if (i == TAB_DETAIL_INFO) {
                    detailInfoButton.setChecked(true);
                } else if (i == TAB_CONDITION_INFO) {
                    conditionInfoButton.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Only a newly checked button moves the pager. When onPageSelected checks a button that is
        // already checked, no change event fires, so the two listeners do not loop.
        if (b) {
            if (compoundButton.getId() == R.id.basic_info) {
                viewPager.setCurrentItem(TAB_BASIC_INFO);
            } else if (compoundButton.getId() == R.id.detail_info) {
                viewPager.setCurrentItem(TAB_DETAIL_INFO);
            } else if (compoundButton.getId() == R.id.condition_info) {
                viewPager.setCurrentItem(TAB_CONDITION_INFO);
            }
        }
    }
}
