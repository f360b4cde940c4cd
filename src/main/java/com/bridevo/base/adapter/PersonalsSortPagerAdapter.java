package com.bridevo.base.adapter;

import android.os.Bundle;
import android.support.v4.b.ah;
import android.support.v4.b.r;
import android.support.v4.b.z;

import com.bridevo.base.config.Config;
import com.bridevo.base.fragment.PersonalsSortListFragment;
import com.bridevo.base.fragment.TabNoticeFragment;

/**
 * The two pages of the personals ranking tab: the men's list (sex "1"), then the women's (sex
 * "0"), in the order of TabNoticeFragment.TAB_POS_BOY and TAB_POS_GIRL.
 */
public class PersonalsSortPagerAdapter extends ah {

    public PersonalsSortPagerAdapter(z fm) {
        super(fm);
    }

    @Override
    public r getItem(int position) {
        PersonalsSortListFragment fragment = new PersonalsSortListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sex", position == TabNoticeFragment.TAB_POS_BOY ? Config.SEX_MAN : Config.SEX_WOMAN);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
