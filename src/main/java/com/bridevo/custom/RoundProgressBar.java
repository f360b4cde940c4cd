/*
 * Keeps max, progress and text, and onDraw paints them as a full background circle, a progress arc
 * over it and centred text. The setters clamp their values and request a redraw with
 * postInvalidate, which may be called from a thread other than the UI thread.
 */
package com.bridevo.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress ring with a line of text in its centre ("长按录音", "00:12"...). Progress and
 * max share one unit, so callers may count in milliseconds.
 */
public class RoundProgressBar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    /**
     * progress always stays within 0..max, and max is at least 1.
     */
    private int max = 100;
    private int progress = 0;
    private String text = "";

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(6 * density);
        ringPaint.setColor(0xFFE0E0E0);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(6 * density);
        progressPaint.setColor(0xFFE8457A);
        textPaint.setColor(0xFF333333);
        textPaint.setTextSize(16 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public synchronized int getMax() {
        return max;
    }

    /** A max below 1 is kept at 1, so the ring never divides by zero. */
    public synchronized void setMax(int max) {
        this.max = max < 1 ? 1 : max;
        // Lowering max also lowers progress, so the sweep never passes a full circle.
        if (progress > this.max) {
            progress = this.max;
        }
        postInvalidate();
    }

    public synchronized int getProgress() {
        return progress;
    }

    /** Clamped to 0..max. */
    public synchronized void setProgress(int progress) {
        // Negative values become 0 and values above max become max, e.g. 150 with max 100 gives
        // 100.
        if (progress < 0) {
            progress = 0;
        }
        this.progress = progress > max ? max : progress;
        postInvalidate();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        // The ring sits in the largest square centred in the view, pulled in by one stroke width
        // on each side. Example: a 200x300 view with a stroke of 12 gives an oval from (12, 62) to
        // (188, 238).
        float left = (getWidth() - size) / 2 + stroke;
        float top = (getHeight() - size) / 2 + stroke;
        oval.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // Starts at the top (-90 degrees) and sweeps clockwise by the share done: progress 2500 of
        // max 10000 draws 90 degrees.
        canvas.drawArc(oval, -90, 360f * progress / max, false, progressPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Shifts the baseline by half of ascent plus descent so that the text's box is centred
        // vertically.
        float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2;
        canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
    }
}
