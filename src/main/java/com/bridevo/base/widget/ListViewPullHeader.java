/*
 * Inflates widget_listview_pull_header and drives its one text view from the refresh callbacks it
 * implements. Reset and prepare show the pull hint, begin shows loading and complete shows the
 * done text. While the finger moves, onUIPositionChange switches between the pull and release
 * hints.
 */
package com.bridevo.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jayfeng.lesscode.core.ac;
import com.bridevo.base.R;

import in.srain.cube.views.ptr.a.a_2;
import in.srain.cube.views.ptr.c_2;
import in.srain.cube.views.ptr.g;

/**
 * Pull-to-refresh header of the lists: tells the user to pull, to release, and that it loads.
 */
public class ListViewPullHeader extends RelativeLayout implements g {

    private TextView textView;

    public ListViewPullHeader(Context context) {
        super(context);
        initView(context);
    }

    public ListViewPullHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // With a non-null root the layout is attached to this view, so the lookup below finds its
        // text view.
        LayoutInflater.from(context).inflate(R.layout.widget_listview_pull_header, this);
        textView = ac.a(this, R.id.text);
    }

    @Override
    public void onUIReset(c_2 frame) {
        textView.setText(R.string.pull_to_refresh_text);
    }

    @Override
    public void onUIRefreshPrepare(c_2 frame) {
        textView.setText(R.string.pull_to_refresh_text);
    }

    @Override
    public void onUIRefreshBegin(c_2 frame) {
        textView.setText(R.string.loading_text);
    }

    @Override
    public void onUIRefreshComplete(c_2 frame) {
        textView.setText(R.string.refresh_complete_text);
    }

    @Override
    public void onUIPositionChange(c_2 frame, boolean isUnderTouch, byte status, a_2 indicator) {
        // status 2: prepare; past the refresh offset a release starts the refresh
        if (isUnderTouch && status == 2 && !frame.i()) {
            // Compares indicator.k() with the frame's offset to refresh. Above it the release hint
            // shows; at or below it the pull hint shows, so dragging back under the offset brings
            // the pull hint back.
            textView.setText(indicator.k() > frame.getOffsetToRefresh()
                    ? R.string.release_to_refresh_text : R.string.pull_to_refresh_text);
        }
    }
}
