/*
 * Header for the chat list's pull-down that loads earlier messages: it inflates its layout into
 * itself and changes one text label as the pull library calls its reset, prepare, refresh-begin,
 * refresh-complete and position callbacks. showNoDataView lets the owner set a no-older-messages
 * text once history is exhausted; a later reset or prepare callback puts the pull prompt back.
 */
package com.bridevo.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jayfeng.lesscode.core.ac;
import com.bridevo.base.R;

import in.srain.cube.views.ptr.a.a_2;
import in.srain.cube.views.ptr.c_2;
import in.srain.cube.views.ptr.g;

public class ChatListViewPullHeader extends RelativeLayout implements g {
    private TextView textView;
    public ChatListViewPullHeader(Context context) {
        super(context);
        initView(context);
    }
    public ChatListViewPullHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    public ChatListViewPullHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    private void initView(Context context) {
        // Passing this as the root attaches the layout to this RelativeLayout, and the returned
        // view is this layout itself, so the text lookup searches its children.
        View widgetView = LayoutInflater.from(context).inflate(R.layout.widget_chat_listview_pull_header, this);
        textView = ac.a(widgetView, R.id.text);
    }

    /** Shown once the oldest message is loaded: nothing is left to pull in. */
    public void showNoDataView() {
        textView.setText("没有更早的消息了");
    }

    @Override
    public void onUIReset(c_2 frame) {
        textView.setText("下拉加载上一页");
    }

    @Override
    public void onUIRefreshPrepare(c_2 frame) {
        textView.setText("下拉加载上一页");
    }

    @Override
    public void onUIRefreshBegin(c_2 frame) {
        textView.setText("加载中...");
    }

    @Override
    public void onUIRefreshComplete(c_2 frame) {
        textView.setText("加载完成");
    }

    @Override
    public void onUIPositionChange(c_2 frame, boolean isUnderTouch, byte status, a_2 indicator) {
        final int mOffsetToRefresh = frame.getOffsetToRefresh();
        final int currentPos = indicator.k();
        final int lastPos = indicator.j();
        if (currentPos > mOffsetToRefresh && lastPos <= mOffsetToRefresh) {
            // status 2: pull-to-refresh prepare state
            if (isUnderTouch && status == 2 && !frame.i()) {
                // This header writes the same prompt used on reset and prepare, so the label does
                // not change as the threshold is crossed; ChatPullHeader shows a different text at
                // this point.
                textView.setText("下拉加载上一页");
            }
        }
    }
}
