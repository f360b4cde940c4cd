// Stand-in for ultra-pull-to-refresh PtrFrameLayout (obfuscated as ptr.c_2): holds a header above
// its content. Pulling the content down at its top (when the handler's checkCanDoRefresh agrees)
// drags the header in; letting go past the refresh offset, or autoRefresh e(), starts a refresh
// that keeps the header shown until refreshComplete d().
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class c_2 extends ViewGroup {

    static final byte PTR_STATUS_INIT = 1;
    static final byte PTR_STATUS_PREPARE = 2;
    static final byte PTR_STATUS_LOADING = 3;
    static final byte PTR_STATUS_COMPLETE = 4;

    private static final float RESISTANCE = 1.7f;
    private static final float RATIO_OF_HEADER_TO_REFRESH = 1.2f;

    private View header;
    private View content;
    private b_2 handler;
    private final List<g> uiHandlers = new ArrayList<>();
    private final in.srain.cube.views.ptr.a.a_2 indicator = new in.srain.cube.views.ptr.a.a_2();
    private byte status = PTR_STATUS_INIT;
    private boolean disableWhenHorizontalMove;

    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean pulling;
    private boolean underTouch;

    public c_2(Context context) {
        this(context, null);
    }

    public c_2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public c_2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() == 1) {
            content = getChildAt(0);
        } else if (getChildCount() >= 2) {
            header = getChildAt(0);
            content = getChildAt(1);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (content == null && child != header) {
            content = child;
        }
    }

    public void setHeaderView(View view) {
        if (header != null && header.getParent() == this) {
            removeView(header);
        }
        header = view;
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** setPtrHandler */
    public void setPtrHandler(b_2 handler) {
        this.handler = handler;
    }

    /** addPtrUIHandler */
    public void a(g uiHandler) {
        if (uiHandler != null && !uiHandlers.contains(uiHandler)) {
            uiHandlers.add(uiHandler);
        }
    }

    /** disableWhenHorizontalMove */
    public void a(boolean disable) {
        disableWhenHorizontalMove = disable;
    }

    /** isRefreshing() */
    public boolean c() {
        return status == PTR_STATUS_LOADING;
    }

    /** isPullToRefresh(): refresh starts on letting go, not as soon as the offset is passed. */
    public boolean i() {
        return false;
    }

    public int getOffsetToRefresh() {
        return (int) (headerHeight() * RATIO_OF_HEADER_TO_REFRESH);
    }

    private int headerHeight() {
        return header == null ? 0 : header.getMeasuredHeight();
    }

    /** autoRefresh(): starts a refresh without a pull. */
    public void e() {
        if (status != PTR_STATUS_INIT) {
            return;
        }
        prepare();
        moveTo(headerHeight());
        startRefresh();
    }

    /** refreshComplete(): ends the refresh and hides the header. */
    public void d() {
        if (status != PTR_STATUS_LOADING) {
            return;
        }
        status = PTR_STATUS_COMPLETE;
        for (g h : new ArrayList<>(uiHandlers)) {
            h.onUIRefreshComplete(this);
        }
        reset();
    }

    private void prepare() {
        status = PTR_STATUS_PREPARE;
        for (g h : new ArrayList<>(uiHandlers)) {
            h.onUIRefreshPrepare(this);
        }
    }

    private void startRefresh() {
        status = PTR_STATUS_LOADING;
        for (g h : new ArrayList<>(uiHandlers)) {
            h.onUIRefreshBegin(this);
        }
        if (handler != null) {
            handler.onRefreshBegin(this);
        }
    }

    private void reset() {
        moveTo(0);
        status = PTR_STATUS_INIT;
        for (g h : new ArrayList<>(uiHandlers)) {
            h.onUIReset(this);
        }
    }

    private void moveTo(int pos) {
        if (pos == indicator.k()) {
            return;
        }
        indicator.setCurrentPos(pos);
        for (g h : new ArrayList<>(uiHandlers)) {
            h.onUIPositionChange(this, underTouch, status, indicator);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0;
        int h = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            if (child != header) {
                w = Math.max(w, child.getMeasuredWidth());
                h = Math.max(h, child.getMeasuredHeight());
            }
        }
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        if (c() && indicator.k() != headerHeight()) {
            // The header's height is known only now: keep it fully shown while refreshing.
            indicator.setCurrentPos(headerHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int offset = indicator.k();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == header) {
                int headerTop = top + offset - child.getMeasuredHeight();
                child.layout(left, headerTop, left + child.getMeasuredWidth(), headerTop + child.getMeasuredHeight());
                child.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
            } else {
                int childTop = top + (child == content ? offset : 0);
                child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pulling = false;
                underTouch = true;
                break;
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (disableWhenHorizontalMove && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    return false;
                }
                if (status == PTR_STATUS_INIT && dy > touchSlop && dy > Math.abs(dx) && handler != null
                        && handler.checkCanDoRefresh(this, content, header)) {
                    pulling = true;
                    downY = ev.getY();
                    prepare();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                underTouch = false;
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveTo(Math.max(0, (int) ((ev.getY() - downY) / RESISTANCE)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                underTouch = false;
                if (indicator.k() >= getOffsetToRefresh() && headerHeight() > 0) {
                    moveTo(headerHeight());
                    startRefresh();
                } else {
                    reset();
                }
                return true;
            default:
                return true;
        }
    }
}
