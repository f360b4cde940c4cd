/*
 * Lays the items out in a row of equal slots, itemWidth pixels each, placed relative to
 * selectedPosition and shifted by dragOffset while a finger is down. During a gesture only
 * dragOffset changes. On ACTION_UP the drag distance, or the tap position measured from the
 * centre, is rounded to whole slots and passed to selectIndex, which clamps it and clears the
 * offset. New items and a cancelled gesture also settle through selectIndex, so every path ends
 * with dragOffset at 0 and a redraw.
 */
package com.bridevo.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jayfeng.lesscode.core.j;
import com.bridevo.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal ruler wheel: the items sit side by side on a ruler, the one under the centre mark is
 * selected. Drag it sideways to move along the items, or tap an item to bring it to the centre.
 * The selected item is drawn larger with the centre mark's addition after it (e.g. "25岁").
 */
public class HWheelView extends View {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Slot width in pixels; a drag or tap distance is divided by it to get a number of items.
     */
    private final int itemWidth = j.a(48.0F);
    private List<String> items = new ArrayList<>();
    private String additionCenterMark = "";
    /**
     * Clamped by selectIndex to the list range; with an empty list it stays 0.
     */
    private int selectedPosition;
    /** How far the ruler is dragged from the selected item, in pixels. */
    private float dragOffset;
    private float downX;
    private boolean dragging;

    public HWheelView(Context context) {
        super(context);
        init();
    }

    public HWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        int textColor = getResources().getColor(R.color.global_secondary_text_color);
        int primaryColor = getResources().getColor(R.color.global_primary_color);
        textPaint.setColor(textColor);
        textPaint.setTextSize(j.a(14.0F));
        textPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setColor(primaryColor);
        selectedPaint.setTextSize(j.a(22.0F));
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        markPaint.setColor(primaryColor);
        markPaint.setStrokeWidth(j.a(2.0F));
    }

    public void setItems(ArrayList<String> items) {
        this.items = items == null ? new ArrayList<String>() : items;
        // Keeps the current position where it still fits, otherwise moves to the last item of the
        // new list.
        selectIndex(Math.min(selectedPosition, Math.max(0, this.items.size() - 1)));
    }

    public void setAdditionCenterMark(String additionCenterMark) {
        this.additionCenterMark = additionCenterMark == null ? "" : additionCenterMark;
        invalidate();
    }

    public void selectIndex(int index) {
        // Math.min with size - 1 gives -1 on an empty list, and Math.max lifts that back to 0.
        selectedPosition = Math.max(0, Math.min(index, items.size() - 1));
        dragOffset = 0;
        invalidate();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(j.a(80.0F), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragging = false;
                // Stops a scrolling parent from intercepting the horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset = event.getX() - downX;
                // Once the finger has gone more than a quarter slot from the start, the gesture
                // counts as a drag, and the |= keeps it one even if the finger comes back.
                dragging |= Math.abs(dragOffset) > itemWidth / 4f;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A drag to the left moves on to larger items; a tap brings the tapped item to the centre.
                float moved = dragging ? -(event.getX() - downX) : event.getX() - getWidth() / 2f;
                selectIndex(selectedPosition + Math.round(moved / itemWidth));
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture keeps the current item and only clears the offset.
                selectIndex(selectedPosition);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float baseline = getHeight() / 2f + j.a(8.0F);
        canvas.drawLine(centerX, getHeight() - j.a(16.0F), centerX, getHeight(), markPaint);
        for (int i = 0; i < items.size(); i++) {
            float x = centerX + (i - selectedPosition) * itemWidth + dragOffset;
            // Items more than a slot beyond either edge are skipped; the rest are drawn even when
            // partly off-screen.
            if (x < -itemWidth || x > getWidth() + itemWidth) {
                continue;
            }
            canvas.drawLine(x, getHeight() - j.a(8.0F), x, getHeight(), textPaint);
            // While the ruler is displaced, the selected item is drawn like the others, so the
            // larger text and the addition appear only at rest.
            if (i == selectedPosition && dragOffset == 0) {
                canvas.drawText(items.get(i) + additionCenterMark, x, baseline, selectedPaint);
            } else {
                canvas.drawText(items.get(i), x, baseline, textPaint);
            }
        }
    }
}
