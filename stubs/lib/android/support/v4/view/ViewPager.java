// Stand-in for support-v4 ViewPager: lays the adapter's pages side by side and shows the current
// one; keeps the pages within the offscreen limit instantiated; a horizontal swipe or
// setCurrentItem switches the page and tells the page-change listeners.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Jumps between pages without animation, so setCurrentItem and the end of a swipe scroll straight
 * to the page, whereas the support ViewPager scrolls there smoothly and reports the motion through
 * onPageScrolled while it settles.
 */
public class ViewPager extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /** OnPageChangeListener (obfuscated name). */
    public interface f extends OnPageChangeListener {
    }

    /** SimpleOnPageChangeListener: every method does nothing. */
    public static class j implements f {
        public j() {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;
    private static final int SCROLL_STATE_SETTLING = 2;

    private static final class Item {
        final int position;
        final Object object;

        Item(int position, Object object) {
            this.position = position;
            this.object = object;
        }
    }

    private ak adapter;
    private final List<Item> items = new ArrayList<>();
    private int current;
    private int offscreenLimit = 1;
    private f listener;
    private final List<f> listeners = new ArrayList<>();

    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(ak newAdapter) {
        if (adapter != null) {
            adapter.startUpdate(this);
            for (Item item : items) {
                adapter.destroyItem(this, item.position, item.object);
            }
            adapter.finishUpdate(this);
            items.clear();
        }
        adapter = newAdapter;
        current = 0;
        scrollTo(0, 0);
        populate();
        requestLayout();
    }

    public ak getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == current) {
            scrollToCurrent();
            return;
        }
        current = item;
        populate();
        scrollToCurrent();
        for (OnPageChangeListener l : allListeners()) {
            l.onPageSelected(item);
        }
        for (OnPageChangeListener l : allListeners()) {
            l.onPageScrolled(item, 0f, 0);
        }
    }

    public void setOffscreenPageLimit(int limit) {
        offscreenLimit = Math.max(1, limit);
        populate();
    }

    public void setOnPageChangeListener(f l) {
        listener = l;
    }

    public void addOnPageChangeListener(f l) {
        listeners.add(l);
    }

    private List<OnPageChangeListener> allListeners() {
        List<OnPageChangeListener> all = new ArrayList<>();
        if (listener != null) {
            all.add(listener);
        }
        all.addAll(listeners);
        return all;
    }

    /** Instantiates the pages within the offscreen limit of the current one, destroys the rest. */
    private void populate() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        int start = Math.max(0, current - offscreenLimit);
        int end = Math.min(count - 1, current + offscreenLimit);
        adapter.startUpdate(this);
        for (int i = items.size() - 1; i >= 0; i--) {
            Item item = items.get(i);
            if (item.position < start || item.position > end) {
                items.remove(i);
                adapter.destroyItem(this, item.position, item.object);
            }
        }
        for (int pos = start; pos <= end; pos++) {
            if (itemAt(pos) == null) {
                items.add(new Item(pos, adapter.instantiateItem(this, pos)));
            }
        }
        // Never calls setPrimaryItem on the adapter; the support ViewPager calls it on each
        // populate for the current page.
        adapter.finishUpdate(this);
        requestLayout();
    }

    private Item itemAt(int position) {
        for (Item item : items) {
            if (item.position == position) {
                return item;
            }
        }
        return null;
    }

    private Item itemForChild(View child) {
        for (Item item : items) {
            if (adapter.isViewFromObject(child, item.object)) {
                return item;
            }
        }
        return null;
    }

    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void scrollToCurrent() {
        scrollTo(current * pageWidth(), 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int ws = MeasureSpec.makeMeasureSpec(Math.max(0, w), MeasureSpec.EXACTLY);
        int hs = MeasureSpec.makeMeasureSpec(Math.max(0, h), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(ws, hs);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = pageWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Item item = adapter == null ? null : itemForChild(child);
            int position = item == null ? current : item.position;
            int left = getPaddingLeft() + position * w;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
        }
        if (!dragging) {
            scrollToCurrent();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Children that can scroll horizontally are not checked here; the support
                // ViewPager leaves such a drag to the child.
                if (adapter != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    startDrag();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    private void startDrag() {
        dragging = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        for (OnPageChangeListener l : allListeners()) {
            l.onPageScrollStateChanged(SCROLL_STATE_DRAGGING);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        int w = Math.max(1, pageWidth());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop) {
                    startDrag();
                }
                if (dragging) {
                    int max = (adapter.getCount() - 1) * w;
                    int x = Math.max(0, Math.min(max, current * w - (int) dx));
                    scrollTo(x, 0);
                    for (OnPageChangeListener l : allListeners()) {
                        l.onPageScrolled(x / w, (x % w) / (float) w, x % w);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (dragging) {
                    dragging = false;
                    float dx = ev.getX() - downX;
                    int target = current;
                    // Only the distance decides: a release past a quarter of the page width moves
                    // one page, and velocity and flings are ignored, unlike the support ViewPager.
                    if (dx < -w / 4f) {
                        target = current + 1;
                    } else if (dx > w / 4f) {
                        target = current - 1;
                    }
                    // SETTLING and IDLE are sent back to back around an instant jump; the support
                    // ViewPager sends IDLE only after its settle animation ends.
                    for (OnPageChangeListener l : allListeners()) {
                        l.onPageScrollStateChanged(SCROLL_STATE_SETTLING);
                    }
                    setCurrentItem(target);
                    scrollToCurrent();
                    for (OnPageChangeListener l : allListeners()) {
                        l.onPageScrollStateChanged(SCROLL_STATE_IDLE);
                    }
                }
                return true;
            }
            default:
                return true;
        }
    }
}
