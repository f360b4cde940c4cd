/*
 * Wraps the caller's adapter so each row becomes a MenuLayout holding the row view and a strip of
 * buttons built by the SwipeMenuCreator, then drives a horizontal drag that slides the row left to
 * uncover them. Touch handling is a small state machine in touchState: startTouch records the row
 * under the finger on each down, a mostly horizontal move past the touch slop switches to swiping,
 * and the release snaps the row open or shut. At most one row is tracked as open in openView, and
 * a touch elsewhere first closes it and swallows that gesture.
 */
package com.bridevo.base.widget.swipemenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A ListView whose rows can be swiped left to show a menu of buttons (e.g. "删除"). Without a
 * menu creator it is a plain ListView. A tap on a button tells the OnMenuItemClickListener the
 * row's position and the button's index; the menu closes unless the listener returns true, and
 * always closes when the row is bound again.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * NONE leaves events to the list, SWIPE means this class moves touchView, and CONSUMED marks a
     * gesture that only closed a menu and is ignored until up or cancel.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SWIPE = 1;
    private static final int TOUCH_CONSUMED = 2;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    /**
     * Kept unwrapped so setMenuCreator can wrap it again.
     */
    private ListAdapter innerAdapter;

    private final int touchSlop;
    private float downX;
    private float downY;
    private int touchState = TOUCH_NONE;
    /**
     * The row's offset at the down, so dragging an already open row goes on from its open
     * position.
     */
    private int touchStartOffset;
    private MenuLayout touchView;
    private MenuLayout openView;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * May come before or after setAdapter; an adapter already set is wrapped again.
     */
    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
        // setAdapter builds a new MenuAdapter, so rows are rebuilt with menus from the new
        // creator.
        if (innerAdapter != null) {
            setAdapter(innerAdapter);
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        innerAdapter = adapter;
        // Row views from the previous adapter are no longer valid targets.
        openView = null;
        touchView = null;
        // Wrapping needs both a creator and an adapter; otherwise the adapter, or null, goes to
        // the list as it is.
        super.setAdapter(menuCreator == null || adapter == null ? adapter : new MenuAdapter(adapter));
    }

    /** Closes the open menu, if any. */
    public void closeMenu() {
        if (openView != null) {
            openView.setOffset(0);
            openView = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (menuCreator == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Intercepting the down that closes a menu keeps the row under the finger from
                // ever seeing it.
                if (startTouch(ev)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Intercepting here takes the rest of the gesture from the row child, which the
                // framework sends a cancel, and later events arrive in onTouchEvent.
                if (touchState == TOUCH_NONE && isHorizontalSwipe(ev)) {
                    touchState = TOUCH_SWIPE;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (menuCreator == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // the down already went through onInterceptTouchEvent
                if (touchState == TOUCH_CONSUMED) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Needed when the list itself rather than a row child took the down: later moves
                // then skip onInterceptTouchEvent and arrive only here.
                if (touchState == TOUCH_NONE && isHorizontalSwipe(ev)) {
                    touchState = TOUCH_SWIPE;
                    // the list's own pending click and long press are dropped
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (touchState == TOUCH_SWIPE) {
                    // The offset grows as the finger moves left: a closed row dragged 80 px left
                    // gets 0 - (-80) = 80, and an open 200 px row dragged 50 px right gets 150;
                    // setOffset clamps both.
                    touchView.setOffset(touchStartOffset - (int) (ev.getX() - downX));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchState == TOUCH_SWIPE) {
                    // A row more than half open snaps fully open: with a 200 px menu, 101 opens to
                    // 200 and 100 closes to 0.
                    if (touchView.getOffset() > touchView.getMenuWidth() / 2) {
                        touchView.setOffset(touchView.getMenuWidth());
                        // Any other open row was already closed in startTouch, so only one row is
                        // ever open.
                        openView = touchView;
                    } else {
                        touchView.setOffset(0);
                        // openView is cleared only when it is this row, since another row's state
                        // is not touched here.
                        if (openView == touchView) {
                            openView = null;
                        }
                    }
                    touchState = TOUCH_NONE;
                    return true;
                }
                if (touchState == TOUCH_CONSUMED) {
                    // The closing gesture ends here, so the next down starts fresh.
                    touchState = TOUCH_NONE;
                    return true;
                }
                break;
            default:
                break;
        }
        // Moves in a closing gesture are swallowed, so the list neither scrolls nor clicks.
        if (touchState == TOUCH_CONSUMED) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Notes the row under the finger. A touch that only closes an open menu is consumed (true).
     */
    private boolean startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        touchState = TOUCH_NONE;
        // pointToPosition gives an adapter position and getChildAt needs a child index, hence the
        // subtraction: position 12 with first visible position 10 is child 2.
        int position = pointToPosition((int) downX, (int) downY);
        View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        // Any child not built by MenuAdapter is not a MenuLayout, so touchView stays null and
        // isHorizontalSwipe never starts a swipe on it.
        touchView = child instanceof MenuLayout ? (MenuLayout) child : null;
        touchStartOffset = touchView == null ? 0 : touchView.getOffset();
        // The open row closes when the touch lands on another row or on its own visible content,
        // left of the menu: with width 1080 and offset 200, x below 880 closes it, while x at 880
        // or more reaches the buttons.
        if (openView != null && (openView != touchView || downX < openView.getWidth() - openView.getOffset())) {
            openView.setOffset(0);
            openView = null;
            touchState = TOUCH_CONSUMED;
            return true;
        }
        return false;
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // Needs a row and a move mostly sideways past the slop: with a slop of 16, dx -20 and dy
        // 10 is a swipe, while dx -20 and dy 25 is not.
        return touchView != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy);
    }

    private TextView createMenuButton(final MenuLayout layout, final SwipeMenu menu, final int index) {
        SwipeMenuItem item = menu.getMenuItem(index);
        TextView button = new TextView(getContext());
        button.setGravity(Gravity.CENTER);
        button.setText(item.getTitle());
        // A size or colour of 0 means keep the TextView's default.
        if (item.getTitleSize() > 0) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
        }
        if (item.getTitleColor() != 0) {
            button.setTextColor(item.getTitleColor());
        }
        if (item.getBackground() != null) {
            button.setBackground(item.getBackground());
        }
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, or a listener returning false, the menu closes;
                // layout.position is read at click time, so it names the row's latest bound
                // position.
                boolean keepOpen = onMenuItemClickListener != null
                        && onMenuItemClickListener.onMenuItemClick(layout.position, menu, index);
                if (!keepOpen) {
                    layout.setOffset(0);
                    if (openView == layout) {
                        openView = null;
                    }
                }
            }
        });
        return button;
    }

    /**
     * One row: the adapter's view, and the menu laid out to its right; offset is how far the row
     * is pushed left (0 closed, the menu's width open).
     */
    static class MenuLayout extends FrameLayout {

        View contentView;
        final LinearLayout menuView;
        int menuWidth;
        int offset;
        int position;

        /**
         * menuWidth may be 0 here and set once the buttons exist, as getView does.
         */
        MenuLayout(Context context, View contentView, LinearLayout menuView, int menuWidth) {
            super(context);
            this.menuView = menuView;
            this.menuWidth = menuWidth;
            setContentView(contentView);
            addView(menuView);
        }

        void setContentView(View view) {
            if (contentView != null) {
                removeView(contentView);
            }
            contentView = view;
            // The content always goes in at index 0, ahead of the menu, also when it replaces an
            // earlier content view.
            addView(view, 0);
        }

        int getOffset() {
            return offset;
        }

        int getMenuWidth() {
            return menuWidth;
        }

        void setOffset(int newOffset) {
            // Clamped to the menu: with a width of 200, -30 becomes 0 and 250 becomes 200; an
            // unchanged offset skips the relayout.
            newOffset = Math.max(0, Math.min(newOffset, menuWidth));
            if (newOffset != offset) {
                offset = newOffset;
                // A relayout is needed because onLayout is where the offset is applied.
                requestLayout();
                invalidate();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            int childHeightSpec;
            // When the list measures rows with no height limit, a fixed content height is used
            // exactly; otherwise the content picks its own height.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                childHeightSpec = lp != null && lp.height >= 0
                        ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            } else {
                childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
                        lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height);
            }
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The content gets the full row width, and the menu gets its own width and the
            // content's height so the buttons match the row.
            contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
            int height = contentView.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // Both children shift left by offset: with width 1080 and offset 200, the content
            // spans -200 to 880 and the menu 880 to 1080.
            contentView.layout(-offset, 0, width - offset, height);
            menuView.layout(width - offset, 0, width - offset + menuWidth, height);
        }
    }

    /**
     * Wraps each row of the caller's adapter in a MenuLayout; everything else is handed on.
     */
    private class MenuAdapter extends BaseAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuLayout layout;
            if (convertView instanceof MenuLayout) {
                layout = (MenuLayout) convertView;
                // A recycled row may be the one left open, so openView is cleared too.
                layout.setOffset(0);
                if (openView == layout) {
                    openView = null;
                }
                // The list recycles rows by view type, so the menu built for this row's type is
                // reused and only the content is bound again.
                View content = adapter.getView(position, layout.contentView, parent);
                // The adapter may return a new view rather than the one it was given.
                if (content != layout.contentView) {
                    layout.setContentView(content);
                }
            } else {
                View content = adapter.getView(position, null, parent);
                SwipeMenu menu = new SwipeMenu(getContext());
                // The creator sees the row's view type, so it can give each type its own buttons.
                menu.setViewType(adapter.getItemViewType(position));
                menuCreator.create(menu);
                LinearLayout menuView = new LinearLayout(getContext());
                menuView.setOrientation(LinearLayout.HORIZONTAL);
                List<SwipeMenuItem> items = menu.getMenuItems();
                int menuWidth = 0;
                // The layout comes first because each button's click handler needs it; its width
                // stays 0 until the buttons are summed.
                layout = new MenuLayout(getContext(), content, menuView, 0);
                for (int i = 0; i < items.size(); i++) {
                    int width = items.get(i).getWidth();
                    // The menu width is the sum of the button widths, 180 + 200 = 380 for two
                    // buttons; with no buttons it stays 0, setOffset clamps to 0, and the row
                    // cannot open.
                    menuWidth += width;
                    menuView.addView(createMenuButton(layout, menu, i),
                            new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
                }
                layout.menuWidth = menuWidth;
            }
            // Updated on each bind so button clicks report the row's current position.
            layout.position = position;
            return layout;
        }
    }
}
