/*
 * Builds its only child, a centred TextView, in code at construction, so no layout file is
 * involved and setEmptyText only changes that view's text.
 */
package com.bridevo.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridevo.base.R;

/**
 * The message a list shows when it has no rows: one centred line of text. Lists show and hide it
 * with setVisibility, or hand it to ListView.setEmptyView.
 */
public class EmptyView extends LinearLayout {

    private TextView textView;

    public EmptyView(Context context) {
        super(context);
        init();
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        // Sized in sp so the text follows the user's font scale setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(getResources().getColor(R.color.global_secondary_text_color));
        // Converts 24dp to pixels for the current screen. At density 3 this gives 72px on every
        // side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setEmptyText(String text) {
        textView.setText(text);
    }

    /**
     * Takes a string resource id. An int passed here is looked up as a resource, not shown as a
     * number.
     */
    public void setEmptyText(int textId) {
        textView.setText(textId);
    }
}
