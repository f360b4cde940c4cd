/*
 * Hands out a fixed list of prebuilt page views by position: instantiateItem adds the page to the
 * container and returns the view itself as its key, destroyItem removes it, and isViewFromObject
 * matches the two by identity.
 */
package com.bridevo.base.widget.emoji;

import android.support.v4.view.ak;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 表情面板的分页: one prepared view (a grid of emojis) per page.
 */
public class EmojiPagerAdapter extends ak {

    private List<View> pages;

    public EmojiPagerAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        // A page that still has a parent is returned without being added again, because adding a
        // view that already has a parent throws.
        if (page.getParent() == null) {
            container.addView(page);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
