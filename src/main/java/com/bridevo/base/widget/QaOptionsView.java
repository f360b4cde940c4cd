/*
 * Shows the options of one question as a vertical list of clickable TextViews, one for each part
 * of a '<br>'-separated string. Each view carries its option text as its tag and maps to a
 * question id in questionIds, which the OnQaOptionListener adapter reads on click. The click
 * listener must be set before setOptions builds the views.
 */
package com.bridevo.base.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jayfeng.lesscode.core.j;
import com.bridevo.base.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 问答选项视图
 */
public class QaOptionsView extends LinearLayout {

    private int optionMargin = j.a(10.0F);
    private int optionPadding = j.a(12.0F);
    private List<String> options = new ArrayList<>();
    private View.OnClickListener optionClickListener;
    private final Map<View, Integer> questionIds = new HashMap<>();

    public QaOptionsView(Context context) {
        super(context);
        init();
    }

    public QaOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QaOptionsView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs);
        init();
    }

    // 视图初始化
    private void init() {
        setOrientation(LinearLayout.VERTICAL);

        // There is no bottom padding because every option already has a bottom margin of
        // optionMargin.
        setPadding(optionMargin, optionMargin, optionMargin, 0);
    }

    /**
     * Only replaces the list and builds no views. A later setOptions(String) clears and refills
     * this same list object.
     */
    public void setOptions(List<String> options) {
        this.options = options;
    }

    public void setOptions(String optionsString) {

        // Views from earlier calls are not removed, so new options are appended below them.
        options.clear();
        for (String option : optionsString.split("<br>")) {
            options.add(option);
        }
        displayOptionViews();
    }

    private void displayOptionViews() {
        // Every option from this call gets the same id. split drops trailing empty pieces, so
        // "A<br>B<br>" joins back as "A<br>B", and the id is the hash of the rejoined text.
        int questionId = TextUtils.join("<br>", options).hashCode();
        for (String option : options) {
            TextView optionView = new TextView(getContext());
            optionView.setBackgroundResource(R.drawable.list_item);
            optionView.setText(option);
            optionView.setTag(option);
            // Keyed by the view itself so the click adapter can look up the id from the clicked
            // view.
            questionIds.put(optionView, questionId);
            optionView.setPadding(optionPadding, optionPadding, optionPadding, optionPadding);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, optionMargin);
            optionView.setLayoutParams(layoutParams);
            optionView.setOnClickListener(optionClickListener);
            addView(optionView);
        }
    }

    public void setOptionClickListener(OnClickListener optionClickListener) {
        this.optionClickListener = optionClickListener;
    }

    /** 选项点击: the option's text, whether answering is free, and the question's id. */
    public interface OnQaOptionListener {
        void onQaOptionClicked(String content, boolean isFree, int id);
    }

    /**
     * Only views built after this call get the listener. Options carry no price, so answers are
     * free; the question's id is the hash of its options, the same for each of its options.
     */
    public void setOptionClickListener(final OnQaOptionListener listener) {
        setOptionClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onQaOptionClicked((String) v.getTag(), true, questionIds.get(v));
            }
        });
    }
}
