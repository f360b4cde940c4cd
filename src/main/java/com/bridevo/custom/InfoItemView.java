/*
 * Inflates a title view and a value view into this horizontal row once, in init, and sets their
 * text through two setters.
 */
package com.bridevo.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jayfeng.lesscode.core.ac;
import com.bridevo.base.R;

/**
 * One row of a profile's detail list: a title on the left and its value on the right.
 */
public class InfoItemView extends LinearLayout {

    private TextView titleView;
    private TextView valueView;

    public InfoItemView(Context context) {
        super(context);
        init();
    }

    public InfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        // With attachToRoot true, the layout's views become children of this row, so the lookups
        // below find them here.
        LayoutInflater.from(getContext()).inflate(R.layout.view_info_item, this, true);
        titleView = ac.a(this, R.id.info_item_title);
        valueView = ac.a(this, R.id.info_item_value);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * An empty value shows as "未填写".
     */
    public void setValue(String value) {
        // A null value, or one made only of whitespace, shows the placeholder string resource
        // instead.
        if (value == null || value.trim().length() == 0) {
            valueView.setText(getContext().getString(R.string.info_item_value_empty));
        } else {
            valueView.setText(value);
        }
    }
}
