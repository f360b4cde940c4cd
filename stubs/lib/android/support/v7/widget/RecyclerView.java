// Stand-in for recyclerview-v7 RecyclerView: binds every item of its adapter into a child view
// and lets its layout manager (here a grid) place them; scrolls vertically by dragging.
package android.support.v7.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one child view for every adapter item, with no recycling or view-type pooling; the library
 * RecyclerView binds only the visible items and reuses their holders.
 */
public class RecyclerView extends ViewGroup {

    /** RecyclerView.ViewHolder: holds one item's view. */
    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    /** RecyclerView.Adapter (obfuscated as a_2). */
    public abstract static class a_2<VH extends ViewHolder> {
        private final List<DataSetObserver> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            for (DataSetObserver o : new ArrayList<>(observers)) {
                o.onChanged();
            }
        }
    }

    /** RecyclerView.LayoutManager (obfuscated as h): measures and places the item views. */
    public abstract static class h {
        /** Measures the children for the given width and returns the height they need. */
        abstract int measureChildren(RecyclerView parent, int width);

        abstract void layoutChildren(RecyclerView parent, int width);
    }

    private a_2 adapter;
    private h layoutManager;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };
    private int contentHeight;
    private final int touchSlop;
    private float downY;
    private int downScrollY;
    private boolean dragging;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLayoutManager(h layout) {
        layoutManager = layout;
        requestLayout();
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(a_2 newAdapter) {
        if (adapter != null) {
            adapter.observers.remove(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.observers.add(observer);
        }
        scrollTo(0, 0);
        rebuild();
    }

    @SuppressWarnings("unchecked")
    private void rebuild() {
        removeAllViews();
        if (adapter != null) {
            for (int pos = 0; pos < adapter.getItemCount(); pos++) {
                // A new holder is made for every position on each rebuild, so notifyDataSetChanged
                // recreates all item views, whereas the library rebinds existing holders.
                ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(pos));
                adapter.onBindViewHolder(holder, pos);
                addView(holder.itemView);
            }
        }
        requestLayout();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int inner = width - getPaddingLeft() - getPaddingRight();
        contentHeight = layoutManager == null ? 0 : layoutManager.measureChildren(this, inner);
        int wanted = contentHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(wanted, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layoutManager != null) {
            layoutManager.layoutChildren(this, r - l - getPaddingLeft() - getPaddingRight());
        }
        scrollTo(0, clamp(getScrollY()));
    }

    private int clamp(int y) {
        int max = contentHeight + getPaddingTop() + getPaddingBottom() - getHeight();
        return Math.max(0, Math.min(y, Math.max(0, max)));
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return direction < 0 ? getScrollY() > 0 : getScrollY() < clamp(Integer.MAX_VALUE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            downScrollY = getScrollY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getY() - downY) > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downScrollY = getScrollY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // There is no fling after release and no nested scrolling, unlike the library
                // RecyclerView.
                scrollTo(0, clamp(downScrollY - (int) (ev.getY() - downY)));
                return true;
            default:
                dragging = false;
                return true;
        }
    }
}
