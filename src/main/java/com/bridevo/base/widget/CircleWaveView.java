/*
 * Draws filled circles that grow outward from the centre and fade as they grow. Each circle starts
 * at a sixth of the view's smaller side and is dropped at half of it. The frame runnable reposts
 * itself every 30 ms while running is set. Each frame, step moves every circle out by speed and
 * starts a new one once the newest has moved far enough. Attaching, detaching and visibility
 * changes start and stop that loop.
 */
package com.bridevo.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jayfeng.lesscode.core.j;

import java.util.ArrayList;
import java.util.List;

/**
 * 录音波纹: circles that spread from the centre and fade out, one every wave interval, for as
 * long as the view is shown. init() starts over from the centre.
 */
public class CircleWaveView extends View {

    private static final long FRAME_MS = 30L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Float> waves = new ArrayList<>();
    private final float speed = j.a(1.5F);
    private float waveInterval = j.a(45.0F);
    private boolean running;

    /**
     * A frame moves the circles, then redraws them; it reposts itself only while running is set.
     */
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            step();
            invalidate();
            if (running) {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public CircleWaveView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
    }

    public CircleWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    /** 波纹间隔: the distance between two circles, in dp. */
    public void setWaveInterval(int interval) {
        waveInterval = j.a(interval);
    }

    public void setWaveColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** Starts the waves over from the centre. */
    public void init() {
        waves.clear();
        start();
    }

    private void start() {
        // The running guard stops a second loop from being posted, which would double the growth
        // per frame.
        if (!running) {
            running = true;
            post(frame);
        }
    }

    private void stop() {
        running = false;
        removeCallbacks(frame);
    }

    private float minRadius() {
        return Math.min(getWidth(), getHeight()) / 6f;
    }

    private float maxRadius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    private void step() {
        // Walks backwards so that remove(i) doesn't shift entries still to be visited.
        for (int i = waves.size() - 1; i >= 0; i--) {
            float radius = waves.get(i) + speed;
            if (radius > maxRadius()) {
                waves.remove(i);
            } else {
                waves.set(i, radius);
            }
        }
        // New circles go at the end, so the last is the newest and smallest; with minRadius 50 and
        // an interval of 45, a new circle starts once it reaches 95.
        if (waves.isEmpty() || waves.get(waves.size() - 1) >= minRadius() + waveInterval) {
            waves.add(minRadius());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isShown()) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Ancestor visibility changes also arrive here; the loop runs only while attached and
        // shown.
        if (isAttachedToWindow() && isShown()) {
            start();
        } else {
            stop();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Alpha falls linearly from full at minRadius to zero at maxRadius: a 300 by 300 view
        // gives 50 and 150, so radius 100 draws at half alpha. The span is kept at 1 or more so
        // the division still works before layout.
        float span = Math.max(1f, maxRadius() - minRadius());
        int alpha = paint.getAlpha();
        for (float radius : waves) {
            paint.setAlpha((int) (alpha * (1f - (radius - minRadius()) / span)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        }
        // Puts back the base alpha so the colour's own alpha is kept for the next draw.
        paint.setAlpha(alpha);
    }
}
