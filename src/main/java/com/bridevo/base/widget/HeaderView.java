/*
 * Inflates view_header into a vertical layout and offers setters for each part of the bar: title
 * text and colour, bar background, divider alpha, the left image and two right-hand actions. The
 * right text and the right image are separate views with their own show and hide calls, so both
 * can be visible at once. The getters return the child views themselves, so callers can change
 * what the setters don't cover.
 */
package com.bridevo.base.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.k;
import com.bridevo.base.R;

/**
 * Title bar of a screen: back button on the left, title in the middle, a text or an image action
 * on the right, and a divider below.
 */
public class HeaderView extends LinearLayout {

    /**
     * The background setters colour this bar, not the whole header, so the divider below keeps its
     * own look.
     */
    private View barView;
    private ImageView leftView;
    private TextView titleView;
    private TextView rightTextView;
    private ImageView rightImageView;
    private View dividerView;

    public HeaderView(Context context) {
        super(context);
        init();
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_header, this, true);
        barView = ac.a(this, R.id.header_container);
        leftView = ac.a(this, R.id.header_left);
        titleView = ac.a(this, R.id.header_title);
        rightTextView = ac.a(this, R.id.header_right_text);
        rightImageView = ac.a(this, R.id.header_right_image);
        dividerView = ac.a(this, R.id.header_divider);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setBgColor(int color) {
        barView.setBackgroundColor(color);
    }

    public void setBgColor(String color) {
        // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
        // IllegalArgumentException for a string it can't parse.
        setBgColor(Color.parseColor(color));
    }

    public void setBgImage(int resId) {
        barView.setBackgroundResource(resId);
    }

    /**
     * 0 hides the divider, 255 shows it fully.
     */
    public void alphaShadowDivider(int alpha) {
        // Maps 0..255 to 0..1. For example, 128 gives an alpha of about 0.5.
        dividerView.setAlpha(alpha / 255f);
    }

    public void showLeft(boolean show) {
        leftView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showLeftBackView(boolean show, View.OnClickListener listener) {
        showLeft(show);
        // The listener is set even when show is false.
        leftView.setOnClickListener(listener);
    }

    public void setLeftImage(int resId) {
        leftView.setImageResource(resId);
    }

    public ImageView getLeftView() {
        return leftView;
    }

    public void showRightTextView(String text, View.OnClickListener listener) {
        rightTextView.setText(text);
        rightTextView.setOnClickListener(listener);
        rightTextView.setVisibility(View.VISIBLE);
    }

    /**
     * The colour is set first, then the shared overload sets the text and listener and shows the
     * view.
     */
    public void showRightTextView(String text, int color, View.OnClickListener listener) {
        rightTextView.setTextColor(color);
        showRightTextView(text, listener);
    }

    public void hideRightTextView() {
        rightTextView.setVisibility(View.GONE);
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    /**
     * Shows whatever image and listener were set before.
     */
    public void showRightImageView() {
        rightImageView.setVisibility(View.VISIBLE);
    }

    public void showRightImageView(int resId, View.OnClickListener listener) {
        rightImageView.setImageResource(resId);
        rightImageView.setOnClickListener(listener);
        showRightImageView();
    }

    /**
     * The image is tinted with the title's colour, so it follows setTitleColor.
     */
    public void showTintRightImageView(int resId, View.OnClickListener listener) {
        // Sets the image first so getDrawable returns the new one to tint. The title's text colour
        // is read at this moment, so call setTitleColor before this if it should apply.
        showRightImageView(resId, listener);
        rightImageView.setImageDrawable(k.a(rightImageView.getDrawable(),
                ColorStateList.valueOf(titleView.getCurrentTextColor())));
    }

    public void hideRightImageView() {
        rightImageView.setVisibility(View.GONE);
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }
}
