// Stand-in for recyclerview-v7 GridLayoutManager: places the items in rows of spanCount equal
// columns, each row as tall as its tallest item.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Every item takes one column, and every child is measured and placed whether visible or not; the
 * library GridLayoutManager also honours span sizes and lays out only the visible rows.
 */
public class GridLayoutManager extends RecyclerView.h {

    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        this.spanCount = Math.max(1, spanCount);
    }

    @Override
    int measureChildren(RecyclerView parent, int width) {
        int columnWidth = width / spanCount;
        int total = 0;
        int rowHeight = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            int hs = lp != null && lp.height >= 0
                    ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            child.measure(View.MeasureSpec.makeMeasureSpec(columnWidth, View.MeasureSpec.EXACTLY), hs);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            if (i % spanCount == spanCount - 1 || i == parent.getChildCount() - 1) {
                total += rowHeight;
                rowHeight = 0;
            }
        }
        return total;
    }

    @Override
    void layoutChildren(RecyclerView parent, int width) {
        int columnWidth = width / spanCount;
        int top = parent.getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int left = parent.getPaddingLeft() + (i % spanCount) * columnWidth;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            if (i % spanCount == spanCount - 1) {
                top += rowHeight;
                rowHeight = 0;
            }
        }
    }
}
