/*
 * Keeps all image placement in one Matrix drawn with ScaleType.MATRIX. fitImage sets the starting
 * scale and offset, drags add translations, pinches add scales, and after each change
 * keepFrameCovered pulls the image back over the square frame. fitImage needs both a drawable and
 * a laid-out size, so it runs from setImageBitmap and from onSizeChanged and sets initialized once
 * it succeeds; until then touches are ignored. onDraw dims everything outside the frame, and clip
 * maps the frame back through the inverse matrix to cut that square from the bitmap.
 */
package com.bridevo.base.widget.clipimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view for cropping a square avatar. A square frame is drawn in the middle of the view with
 * the outside dimmed; the image can be dragged and pinched, and always covers the frame.
 * {@link #clip()} returns the part of the image inside the frame.
 */
public class ClipSquareImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

    /** Gap between the frame and the view's left and right edges, in dp. */
    private static final int FRAME_MARGIN_DP = 20;
    /**
     * Upper zoom limit as a multiple of minScale: with minScale 1.6, scale stops at 6.4.
     */
    private static final float MAX_SCALE_FACTOR = 4f;

    private final Matrix matrix = new Matrix();
    private final RectF frame = new RectF();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private ScaleGestureDetector scaleDetector;

    /**
     * Smallest scale at which the image still covers the frame; fitImage sets it.
     */
    private float minScale = 1f;
    private float lastX;
    private float lastY;
    private boolean dragging;
    private boolean initialized;

    public ClipSquareImageView(Context context) {
        this(context, null);
    }

    public ClipSquareImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipSquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // MATRIX makes the view draw through setImageMatrix instead of fitting the image itself.
        setScaleType(ScaleType.MATRIX);
        // Black at alpha 150 of 255, so the image stays partly visible outside the frame.
        maskPaint.setColor(Color.argb(150, 0, 0, 0));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        // A 2dp border, which is 6px at density 3.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, this);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A new bitmap needs a new fit. Without this reset, the guard in fitImage would keep the
        // old matrix.
        initialized = false;
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initialized = false;
        fitImage();
    }

    /** Places the frame and scales the image so that it just covers the frame, centred. */
    private void fitImage() {
        Drawable d = getDrawable();
        int w = getWidth();
        int h = getHeight();
        // Returns early until both the drawable and the size exist. Whichever of the two callers
        // comes second completes the fit.
        if (d == null || w == 0 || h == 0 || initialized) {
            return;
        }
        // Example: a 1080x1920 view at density 3 gets a 60px margin, a 960 side and the frame
        // (60,480,1020,1440).
        int margin = (int) (FRAME_MARGIN_DP * getResources().getDisplayMetrics().density);
        float side = Math.min(w, h) - 2 * margin;
        // When the view is narrower than the two margins, the frame takes the whole smaller side.
        if (side <= 0) {
            side = Math.min(w, h);
        }
        frame.set((w - side) / 2f, (h - side) / 2f, (w + side) / 2f, (h + side) / 2f);

        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // A drawable without an intrinsic size, which reports -1, can't be fitted. initialized
        // stays false, so touches are ignored.
        if (dw <= 0 || dh <= 0) {
            return;
        }
        // Takes the larger ratio so both sides reach the frame. An 800x600 image in a 960 frame
        // gets max(1.2, 1.6) = 1.6 and becomes 1280x960.
        minScale = Math.max(side / dw, side / dh);
        matrix.reset();
        matrix.postScale(minScale, minScale);
        // Centres the scaled image on the frame. Continuing the example: x = 540 - 640 = -100 and
        // y = 960 - 480 = 480, so the image spans the frame's height exactly.
        matrix.postTranslate(frame.centerX() - dw * minScale / 2f, frame.centerY() - dh * minScale / 2f);
        setImageMatrix(matrix);
        initialized = true;
    }

    /**
     * Image bounds in view coordinates, found by mapping the drawable's intrinsic bounds through
     * the matrix. The drawable must be non-null.
     */
    private RectF imageRect() {
        Drawable d = getDrawable();
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }

    /** Moves the image back so that it covers the frame on every side. */
    private void keepFrameCovered() {
        // Scale never drops below minScale, so on each axis the image is at least as large as the
        // frame and at most one edge can leave a gap; hence else-if. Example: after a drag, left
        // 100 against frame left 60 gives dx = -40.
        RectF rect = imageRect();
        float dx = 0;
        float dy = 0;
        if (rect.left > frame.left) {
            dx = frame.left - rect.left;
        } else if (rect.right < frame.right) {
            dx = frame.right - rect.right;
        }
        if (rect.top > frame.top) {
            dy = frame.top - rect.top;
        } else if (rect.bottom < frame.bottom) {
            dy = frame.bottom - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    /**
     * Valid because the matrix only ever gets uniform scales and translations, never rotation, so
     * MSCALE_X is the zoom.
     */
    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null || !initialized) {
            return super.onTouchEvent(event);
        }
        // The detector sees every event, including single-finger ones, so it can follow pointers
        // from the first touch.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger ends the drag. When the pinch drops back to one finger, no drag
                // resumes until a new ACTION_DOWN, so the image doesn't jump.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepFrameCovered();
                    setImageMatrix(matrix);
                }
                // Updated even when not dragging, so the next delta starts from the latest
                // position.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        // Consumes every event once initialized, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = currentScale();
        float factor = detector.getScaleFactor();
        float target = scale * factor;
        // Clamps the step so the result stays within minScale..minScale*4. At scale 1.6, a factor
        // of 0.5 becomes 1 (no change). At scale 6, a factor of 1.2 becomes 6.4/6, about 1.067.
        if (target < minScale) {
            factor = minScale / scale;
        } else if (target > minScale * MAX_SCALE_FACTOR) {
            factor = minScale * MAX_SCALE_FACTOR / scale;
        }
        // Scales around the focus point, so the spot between the fingers stays put.
        matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        keepFrameCovered();
        setImageMatrix(matrix);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector go on reporting onScale for this gesture.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The frame stays empty until fitImage has placed it, so nothing is dimmed before then.
        if (frame.isEmpty()) {
            return;
        }
        maskPath.reset();
        // With even-odd filling, the area inside both rectangles (the frame) is left unfilled, so
        // only the outside is dimmed.
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        maskPath.addRect(frame, Path.Direction.CW);
        canvas.drawPath(maskPath, maskPaint);
        canvas.drawRect(frame, borderPaint);
    }

    /**
     * The square of the image inside the frame, at the image's own resolution. Null when no
     * bitmap is shown or the view has not been laid out yet.
     */
    public Bitmap clip() {
        Drawable d = getDrawable();
        if (!(d instanceof android.graphics.drawable.BitmapDrawable)) {
            return null;
        }
        Bitmap source = ((android.graphics.drawable.BitmapDrawable) d).getBitmap();
        if (source == null || source.isRecycled()) {
            return null;
        }
        // Before a fit there is no matrix to invert. For an 800x600 bitmap this returns the
        // 600x600 square starting at x 100.
        if (!initialized) {
            // Not laid out: the whole image's centred square.
            int side = Math.min(source.getWidth(), source.getHeight());
            return ownCopy(source, Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                    (source.getHeight() - side) / 2, side, side));
        }
        Matrix inverse = new Matrix();
        // Returns null when the matrix can't be inverted.
        if (!matrix.invert(inverse)) {
            return null;
        }
        RectF src = new RectF(frame);
        // Maps the frame into the image's coordinates. With scale 1.6 and offset (-100,480), the
        // frame (60,480,1020,1440) becomes (100,0,700,600): a 600 square from left 100.
        inverse.mapRect(src);
        int left = Math.max(0, Math.round(src.left));
        int top = Math.max(0, Math.round(src.top));
        int side = Math.round(Math.min(src.width(), src.height()));
        // Shrinks the side so that rounding can't push the square past the bitmap's right or
        // bottom edge.
        side = Math.min(side, Math.min(source.getWidth() - left, source.getHeight() - top));
        if (side <= 0) {
            return null;
        }
        return ownCopy(source, Bitmap.createBitmap(source, left, top, side, side));
    }

    /**
     * createBitmap hands back the source itself when the region is the whole image. The caller
     * recycles the clip, so it must never be the bitmap this view still shows.
     */
    private static Bitmap ownCopy(Bitmap source, Bitmap clipped) {
        // Copies only when the clip is the shown bitmap itself. getConfig can return null, so
        // ARGB_8888 is used then, and the copy is immutable.
        if (clipped == source) {
            Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
            return source.copy(config, false);
        }
        return clipped;
    }
}
