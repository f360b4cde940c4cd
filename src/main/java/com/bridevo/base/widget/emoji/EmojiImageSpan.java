/*
 * Image span for emoji bitmaps that makes the line as tall as the image and draws the image
 * centred vertically in that line.
 */
package com.bridevo.base.widget.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 展示Text中的表情符号
 *
 */
public class EmojiImageSpan extends ImageSpan {

    public EmojiImageSpan(Context context, Bitmap b) {
        super(context, b, ALIGN_BASELINE);
    }

    public EmojiImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    /**
     * The width is the drawable's right bound. When metrics are asked for, ascent and descent
     * cover the drawable's height, raised by a quarter of the font height: a 40px image with a
     * 32px font gives ascent -28 and descent 12.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            fm.ascent = -drHeight / 2 - fontHeight / 4;
            fm.top = fm.ascent;
            fm.bottom = drHeight / 2 - fontHeight / 4;
            fm.descent = fm.bottom;
        }
        return rect.right;
    }


    /**
     * Moves the drawable so the spare line height is split equally above and below it. Save and
     * restore keep this translation from affecting later drawing.
     */
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();

        int transY = (bottom - top - b.getBounds().bottom)/2+top;
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
