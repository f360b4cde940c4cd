// Stand-in for support-v4 FragmentPagerAdapter (obfuscated as b.ah): each page is the fragment
// from getItem(position), added into the pager (by the pager's id) through the fragment manager
// and detached when the page leaves the pager's range.
package android.support.v4.b;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

public abstract class ah extends android.support.v4.view.ak {

    private final z manager;
    private FragmentTransaction pending;

    public ah(z fm) {
        this.manager = fm;
    }

    /** The fragment for a page. */
    public abstract r getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (container.getId() == View.NO_ID) {
            container.setId(View.generateViewId());
        }
        if (pending == null) {
            pending = manager.fm.beginTransaction();
        }
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment existing = manager.fm.findFragmentByTag(tag);
        r fragment = r.ownerOf(existing);
        if (fragment != null) {
            pending.attach(existing);
        } else {
            fragment = getItem(position);
            pending.add(container.getId(), fragment.host(), tag);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (pending == null) {
            pending = manager.fm.beginTransaction();
        }
        pending.detach(((r) object).host());
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (pending != null) {
            FragmentTransaction t = pending;
            pending = null;
            t.commitNowAllowingStateLoss();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((r) object).view() == view;
    }
}
