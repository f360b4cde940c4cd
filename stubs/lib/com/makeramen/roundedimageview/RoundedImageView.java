// Stand-in for makeramen RoundedImageView: an ImageView clipped to rounded corners or, with
// setOval(true), to an oval. Layouts may set riv_oval and riv_corner_radius (res-auto attributes).
package com.makeramen.roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {

    private boolean oval;
    private float cornerRadius;
    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs == null) {
            return;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("riv_oval".equals(name)) {
                oval = attrs.getAttributeBooleanValue(i, false);
            } else if ("riv_corner_radius".equals(name)) {
                int res = attrs.getAttributeResourceValue(i, 0);
                if (res != 0) {
                    cornerRadius = context.getResources().getDimension(res);
                } else {
                    cornerRadius = parseDimension(attrs.getAttributeValue(i));
                }
            }
        }
    }

    private float parseDimension(String value) {
        if (value == null) {
            return 0;
        }
        String v = value.trim();
        int unit = TypedValue.COMPLEX_UNIT_PX;
        if (v.endsWith("dip") || v.endsWith("dp")) {
            unit = TypedValue.COMPLEX_UNIT_DIP;
        } else if (v.endsWith("sp")) {
            unit = TypedValue.COMPLEX_UNIT_SP;
        }
        try {
            float number = Float.parseFloat(v.replaceAll("[a-z]+$", ""));
            return TypedValue.applyDimension(unit, number, getResources().getDisplayMetrics());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setOval(boolean oval) {
        this.oval = oval;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!oval && cornerRadius <= 0) {
            super.onDraw(canvas);
            return;
        }
        bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        clip.reset();
        if (oval) {
            clip.addOval(bounds, Path.Direction.CW);
        } else {
            clip.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        }
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
