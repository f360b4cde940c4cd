/*
 * onMeasure and onLayout walk the visible children with the same wrapping rule, so the measured
 * height covers the rows that layout places. A child starts a new row when it is not first in its
 * row and would pass the inner width. GONE children are skipped in both passes and take no
 * spacing. Both gaps default to 6dp, and each setter requests a new layout.
 */
package com.bridevo.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps to a new row when a child no longer fits.
 * Children keep their measured size; rows and children are spaced by a fixed gap.
 */
public class FlowLayout extends ViewGroup {

    private int horizontalSpacing;
    private int verticalSpacing;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        // 6dp is rounded to whole pixels: at density 2.75 this gives 16.5 + 0.5 = 17 px.
        horizontalSpacing = (int) (6 * density + 0.5f);
        verticalSpacing = (int) (6 * density + 0.5f);
    }

    public void setHorizontalSpacing(int spacing) {
        horizontalSpacing = spacing;
        requestLayout();
    }

    public void setVerticalSpacing(int spacing) {
        verticalSpacing = spacing;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // UNSPECIFIED gives no width to wrap at, so every child stays in one row.
        int maxRowWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int rowWidth = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // A child always goes into an empty row even when it is wider than the row, so an
            // over-wide child gets a row of its own. Example: with width 100 and spacing 10,
            // children of 60 and 50 need 60 + 10 + 50 = 120, so the second child starts row two.
            if (rowWidth > 0 && rowWidth + horizontalSpacing + cw > maxRowWidth) {
                usedWidth = Math.max(usedWidth, rowWidth);
                totalHeight += rowHeight + verticalSpacing;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += (rowWidth > 0 ? horizontalSpacing : 0) + cw;
            rowHeight = Math.max(rowHeight, ch);
        }
        // The last row is closed here without trailing spacing. With no visible children both sums
        // stay 0, and only the padding is measured.
        usedWidth = Math.max(usedWidth, rowWidth);
        totalHeight += rowHeight;

        // EXACTLY keeps the parent's width. Otherwise the width shrinks to the widest row plus
        // padding, capped at the limit under AT_MOST. The height follows its spec through
        // resolveSize.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : usedWidth + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // This is the same test as in onMeasure, written with absolute x. Because x already
            // includes the spacing after the previous child, x + cw > maxRight matches rowWidth +
            // spacing + cw > the inner width.
            if (x > getPaddingLeft() && x + cw > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + verticalSpacing;
                rowHeight = 0;
            }
            // Each child is placed at its measured size from the row's top; shorter children in a
            // row are not centred.
            child.layout(x, y, x + cw, y + ch);
            x += cw + horizontalSpacing;
            rowHeight = Math.max(rowHeight, ch);
        }
    }
}
