/*
 * Draws a window of item texts from an ArrayWheelAdapter around currentItem, shifted by
 * scrollOffset while a drag is under way. As the drag crosses half-row boundaries, currentItem is
 * updated. Drags, taps and setCurrentItem all clamp the index to the item range, and each real
 * change calls every OnWheelChangedListener with the old and new index. scrollOffset stays within
 * half a row of zero and is reset to 0 when a gesture ends or an item is set, so the rows snap
 * back to rest. The height is fixed by the row count, and text sizes and colours are set once in
 * the constructor.
 */
package com.bridevo.base.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.bridevo.base.R;
import com.bridevo.base.widget.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: five rows, the middle one is the current item, framed by two lines.
 * Dragging moves it row by row, a tap above or below the middle moves one row. The post text
 * ("岁", "cm") is added after the current item's text.
 */
public class WheelView extends View {

    /**
     * Odd, so one row sits in the middle with two rows above it and two below.
     */
    private static final int VISIBLE_ITEMS = 5;

    private ArrayWheelAdapter adapter;
    /**
     * A valid index whenever the adapter has items; 0 when it has none.
     */
    private int currentItem = 0;
    private String postText;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * Row height in pixels, used for layout, for drawing and for converting drag distance into
     * rows.
     */
    private final int itemHeight;
    private final int touchSlop;

    private float downY;
    private float lastY;
    /**
     * Pixels the rows are shifted from their resting place during a drag; a positive value means
     * dragged down.
     */
    private float scrollOffset;
    /**
     * Set once the finger has moved more than touchSlop from downY; on ACTION_UP it decides
     * whether the gesture was a tap.
     */
    private boolean dragging;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemHeight = dp(40);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextSize(sp(16));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(getResources().getColor(R.color.global_secondary_text_color));
        centerPaint.setTextSize(sp(18));
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(getResources().getColor(R.color.global_primary_text_color));
        linePaint.setColor(getResources().getColor(R.color.global_primary_color));
        linePaint.setStrokeWidth(dp(1));
    }

    public void setViewAdapter(ArrayWheelAdapter viewAdapter) {
        this.adapter = viewAdapter;
        // Clamps a current index that no longer fits the new adapter, without notifying listeners;
        // an empty adapter gives 0.
        if (currentItem >= getItemsCount()) {
            currentItem = Math.max(0, getItemsCount() - 1);
        }
        scrollOffset = 0;
        invalidate();
    }

    public ArrayWheelAdapter getViewAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Selects an item (clamped to the adapter) and tells the changing listeners when it moved.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Out-of-range indices are clamped, so 12 with 10 items selects 9. Listeners hear of it
        // only when the index actually differs, but the offset is cleared and the view redrawn in
        // every case.
        index = Math.max(0, Math.min(index, count - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
        }
        scrollOffset = 0;
        invalidate();
    }

    public void setPostText(String postText) {
        this.postText = postText;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        // Iterates over a copy, so a listener may add or remove listeners from inside onChanged.
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = dp(120);
        }
        // The height ignores the height spec: five rows plus padding, e.g. 5*120 = 600 px with no
        // padding. The width falls back to 120dp only when the parent leaves it unspecified.
        setMeasuredDimension(width, itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        // Top of the middle row: the padding plus two rows, since VISIBLE_ITEMS / 2 is 2 in
        // integer division.
        float centerTop = getPaddingTop() + itemHeight * (VISIBLE_ITEMS / 2);
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);

        // Three rows on each side, one more than are visible, so a row sliding in during a drag is
        // already drawn.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            CharSequence text = adapter == null ? null : adapter.getItemText(index);
            // The adapter returns null outside its range, so near either end the missing rows are
            // left blank.
            if (text == null) {
                continue;
            }
            Paint paint = i == 0 ? centerPaint : textPaint;
            String shown = text.toString();
            if (i == 0 && postText != null) {
                shown += postText;
            }
            float top = centerTop + i * itemHeight + scrollOffset;
            // ascent is negative, so this centres the glyph box in the row. Example: with a row of
            // 120, ascent -40 and descent 10, the baseline is top + 75 and the text spans top+35
            // to top+85, centred on top+60.
            float baseline = top + (itemHeight - paint.ascent() - paint.descent()) / 2f;
            canvas.drawText(shown, centerX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when disabled or empty leaves the gesture to other views.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                dragging = false;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    scrollOffset += y - lastY;
                    // every whole row dragged moves the current item by one, against the drag
                    while (scrollOffset > itemHeight / 2f && currentItem > 0) {
                        scrollOffset -= itemHeight;
                        moveBy(-1);
                    }
                    while (scrollOffset < -itemHeight / 2f && currentItem < getItemsCount() - 1) {
                        scrollOffset += itemHeight;
                        moveBy(1);
                    }
                    scrollOffset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, scrollOffset));
                    invalidate();
                }
                // lastY is updated even before the slop is passed, so the first dragged step adds
                // only the movement since the previous event.
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    // Same middle-row top as in onDraw.
                    float centerTop = getPaddingTop() + itemHeight * (VISIBLE_ITEMS / 2);
                    if (event.getY() < centerTop) {
                        // A tap above the middle row moves back one item per row of distance,
                        // rounded up. With rows of 120 and centreTop 240, a tap at y=100 is 140 px
                        // above, and ceil(1.17) = 2 moves two items back. Taps inside the middle
                        // row move nothing.
                        moveBy(-(int) Math.ceil((centerTop - event.getY()) / itemHeight));
                    } else if (event.getY() > centerTop + itemHeight) {
                        moveBy((int) Math.ceil((event.getY() - centerTop - itemHeight) / itemHeight));
                    }
                    performClick();
                }
                // Whatever the gesture was, the rows snap back to rest on release.
                scrollOffset = 0;
                dragging = false;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                scrollOffset = 0;
                dragging = false;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        // Called for taps from onTouchEvent, so click listeners and accessibility see the tap.
        return super.performClick();
    }

    private void moveBy(int rows) {
        // Clamps to the item range, so a move past either end stops there and reports nothing if
        // the item is already current.
        int target = Math.max(0, Math.min(currentItem + rows, getItemsCount() - 1));
        if (target != currentItem) {
            int old = currentItem;
            currentItem = target;
            notifyChangingListeners(old, currentItem);
        }
    }

    private int dp(float value) {
        // The pixel value is truncated to an int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
