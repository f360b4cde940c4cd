/*
 * Builds a full-window popup, adds one inflated row per entry and wires each row's click handler
 * as it is added. A translucent backdrop dims everything behind the sheet. Both constructors run
 * initView before adding rows, because addItem inflates into the container that initView sets.
 * Label rows read the remark field only when clicked, so setRemark may come after construction but
 * must come before the click that should report that message.
 */
package com.bridevo.base.widget.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jayfeng.lesscode.core.ac;
import com.bridevo.base.R;
import com.bridevo.base.model.Message;

import java.util.List;

/**
 * The bottom action sheet: one row per entry above a cancel row, at the bottom of the activity's
 * window. Entries are either EventAciton (label + click handler) or plain labels whose click
 * reports the index and the remark (the Message the sheet was opened for) to an
 * OnRemarkClickListener.
 */
public class BottomPopupWindow extends PopupWindow {

    public interface OnRemarkClickListener {
        void onItemClick(Message remark, int index);
    }

    private final Activity activity;
    private LinearLayout itemContainer;
    private Message remark;

    /**
     * A null list gives a sheet with only the cancel row.
     */
    public BottomPopupWindow(Activity activity, List<EventAciton> events){
        super(activity);
        this.activity = activity;
        initView();
        if (events != null) {
            for (final EventAciton event : events) {
                addItem(event.getName(), event.getEvent());
            }
        }
    }

    /**
     * words must be non-null because its length is read without a check; a null listener leaves
     * rows that do nothing when clicked.
     */
    public BottomPopupWindow(Activity activity, String[] words, final OnRemarkClickListener listener) {
        super(activity);
        this.activity = activity;
        initView();
        for (int i = 0; i < words.length; i++) {
            // Each anonymous listener captures its own final copy of the position, so the third
            // word reports index 2.
            final int index = i;
            addItem(words[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The remark is read at click time, so it is null if setRemark was never
                        // called.
                        listener.onItemClick(remark, index);
                    }
                }
            });
        }
    }

    private void initView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.widget_bottom_popup, null);
        itemContainer = ac.a(view, R.id.popup_items);
        ac.a(view, R.id.popup_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A click on the root view outside the rows closes the sheet; the rows keep their own
        // handlers.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Matching the parent in both directions lets the dimmed background span the whole window.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }

    private void addItem(String name, View.OnClickListener listener) {
        // Passing the container as parent without attaching applies its layout params; addView
        // then appends, so row order follows insertion order.
        TextView item = (TextView) LayoutInflater.from(activity).inflate(R.layout.widget_bottom_popup_item, itemContainer, false);
        item.setText(name);
        item.setOnClickListener(listener);
        itemContainer.addView(item);
    }

    public void setRemark(Message remark) {
        this.remark = remark;
    }

    /** Shows the sheet at the bottom of the activity's window. */
    public void show() {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void hide() {
        dismiss();
    }
}
