// Stand-in for support-v4 PagerAdapter (obfuscated as view.ak): supplies the pages of a ViewPager.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class ak {

    public ak() {
    }

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    /** Called before the pager adds or removes pages. */
    public void startUpdate(ViewGroup container) {
    }

    /** Makes the page for a position; the adapter adds its view to the container. */
    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    /** Removes a page; subclasses remove its view from the container. */
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    /** Called after the pager has added or removed pages. */
    public void finishUpdate(ViewGroup container) {
    }
}
