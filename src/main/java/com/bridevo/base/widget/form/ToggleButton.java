/*
 * Draws the switch itself from one boolean: toggleOn picks the track colour and which end the knob
 * sits at, and each state change calls invalidate so onDraw repaints. Taps go through the click
 * listener set in the constructor to toggle, which flips the state and then notifies. Without a
 * size from the parent it measures 50 by 30 dp.
 */
package com.bridevo.base.widget.form;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.bridevo.base.R;

/**
 * An on/off switch: a rounded track with a white knob, the app colour when on, grey when off. A
 * tap toggles it and tells the listener. toggleOn/toggleOff set the state and tell the listener;
 * setToggleOn/setToggleOff only set it.
 */
public class ToggleButton extends View {

    /** Told the new state after a tap, toggleOn or toggleOff. */
    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private boolean toggleOn = false;
    private OnToggleChanged listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int onColor;
    private final int offColor;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Both colours are read once and kept in final fields, so onDraw does no resource lookups.
        onColor = getResources().getColor(R.color.global_primary_color);
        offColor = getResources().getColor(R.color.global_divider_color);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
        this.listener = onToggleChanged;
    }

    public boolean isToggleOn() {
        return toggleOn;
    }

    public void toggle() {
        toggleOn = !toggleOn;
        invalidate();
        // Notifying after the state change means the listener, and isToggleOn called from it, see
        // the new value.
        notifyToggle();
    }

    public void toggleOn() {
        setToggleOn();
        notifyToggle();
    }

    public void toggleOff() {
        setToggleOff();
        notifyToggle();
    }

    public void setToggleOn() {
        toggleOn = true;
        invalidate();
    }

    public void setToggleOff() {
        toggleOn = false;
        invalidate();
    }

    private void notifyToggle() {
        if (listener != null) {
            listener.onToggle(toggleOn);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the dp default unless the spec is exact or a smaller at-most limit, so
        // an at-most limit of 40 dp gives a 40 dp wide switch.
        int width = resolveSize(dp(50), widthMeasureSpec);
        int height = resolveSize(dp(30), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // Half the inner height makes the track ends semicircles: 30 dp high with no padding gives
        // a 15 dp radius and a 13 dp knob after the 2 dp border.
        float radius = height / 2f;

        paint.setColor(toggleOn ? onColor : offColor);
        rect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(rect, radius, radius, paint);

        float border = dp(2);
        // The knob centre sits one radius in from the right end when on and from the left end when
        // off; with a 50 dp width and 15 dp radius that is 35 dp or 15 dp from the left padding.
        float knobCenterX = toggleOn ? left + width - radius : left + radius;
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(knobCenterX, top + radius, radius - border, paint);
    }

    private int dp(float value) {
        // The cast drops the fraction, so 50 dp at a density of 1.33 gives 66.5 and then 66 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
