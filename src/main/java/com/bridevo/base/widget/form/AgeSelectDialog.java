/*
 * Dialog with two wheels for an age range, where the maximum list always starts one year above the
 * chosen minimum. Values are read and written as "min-max" strings. minData and maxData back the
 * wheels' current adapters, and getSelectedValue indexes into them. The list building in onChanged
 * is repeated in setSelectedValue, so the two must change together.
 */
package com.bridevo.base.widget.form;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.jayfeng.lesscode.core.ac;
import com.bridevo.base.R;
import com.bridevo.base.widget.CommonDialog;
import com.bridevo.base.widget.wheel.OnWheelChangedListener;
import com.bridevo.base.widget.wheel.WheelView;
import com.bridevo.base.widget.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class AgeSelectDialog extends CommonDialog implements OnWheelChangedListener {

    private View container;
    private WheelView minWheelView;
    private WheelView maxWheelView;
    private List<String> minData;
    private List<String> maxData;

    public AgeSelectDialog(Context ctx) {
        super(ctx);
        init();
    }

    public AgeSelectDialog(Context ctx, int themeRes) {
        super(ctx, themeRes);
        init();
    }

    public AgeSelectDialog(Context ctx, boolean cancel, DialogInterface.OnCancelListener canListener) {
        super(ctx, cancel, canListener);
        init();
    }

    private void init() {
        container = LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_select_scope, null);

        minWheelView = ac.a(container, R.id.wheelview_min);
        maxWheelView = ac.a(container, R.id.wheelview_max);

        minWheelView.addChangingListener(this);

        customContainer.addView(container);
        customContainer.setVisibility(View.VISIBLE);
        textContainer.setVisibility(View.GONE);
        hideCancelButton();

        // Default suffix for both wheels; setPostWheelText replaces it.
        minWheelView.setPostText("岁");
        maxWheelView.setPostText("岁");

        initData();
    }

    private void initData() {
        minData = new ArrayList<>();
        maxData = new ArrayList<>();
        // Min ages 18 to 70, 53 entries; index i is age 18 + i. Max starts one year above, at 19.
        for (int i = 18; i < 71; i++) {
            minData.add(i + "");
            if (i > 18)
                maxData.add(i + "");
        }

        maxWheelView.setViewAdapter(new ArrayWheelAdapter(getContext(), maxData.toArray(new String[maxData.size()])));
        minWheelView.setViewAdapter(new ArrayWheelAdapter(getContext(), minData.toArray(new String[minData.size()])));
    }

    @Override
    public void onChanged(WheelView wv, int oldV, int newV) {
        int i1 = minWheelView.getCurrentItem();
        // Minimum index i1 is age 18 + i1, so the maximum list starts at i1 + 19. A minimum of 25
        // (index 7) gives maxima 26 to 70, which is 45 entries.
        int s2 = i1 + 19;

        maxData = new ArrayList<>();
        for (; s2 < 71; s2++) {
            maxData.add(s2 + "");
        }
        // Only a minimum of 70 leaves the range empty; in that case 70 is offered as the maximum.
        if (maxData.size() == 0)
            maxData.add("70");

        maxWheelView.setViewAdapter(new ArrayWheelAdapter(getContext(), maxData.toArray(new String[maxData.size()])));
        maxWheelView.setCurrentItem(0);
    }

    public String getSelectedValue() {
        int i1 = minWheelView.getCurrentItem();
        int i2 = maxWheelView.getCurrentItem();
        // For example, minimum index 7 and maximum index 0 give "25-26".
        return minData.get(i1) + "-" + maxData.get(i2);
    }

    public void setSelectedValue(String value) {
        if (TextUtils.isEmpty(value))
            return;

        // Without a dash both parts are the same. So "25" selects a minimum of 25, finds no 25
        // among the maxima, and takes the first maximum, 26.
        String v1 = value, v2 = value;
        if (value.indexOf("-") > -1) {
            v1 = value.split("-")[0];
            v2 = value.split("-")[1];
        }

        // The listener is removed so that setting the wheels below cannot trigger onChanged, which
        // would reset the maximum to its first item. It is added back at the end.
        minWheelView.removeChangingListener(this);
        initData();
        int i1 = 0, i2 = 0;

        for (int i = 0; i < minData.size(); i++) {
            // A minimum not in the list falls back to index 0, age 18; a missing maximum likewise
            // falls back to the first entry.
            if (minData.get(i).equals(v1)) {
                i1 = i;
                break;
            }
        }

        int s2 = i1 + 19;

        maxData = new ArrayList<>();
        for (; s2 < 71; s2++) {
            maxData.add(s2 + "");
        }
        if (maxData.size() == 0)
            maxData.add("70");

        maxWheelView.setViewAdapter(new ArrayWheelAdapter(getContext(), maxData.toArray(new String[maxData.size()])));

        for (int i = 0; i < maxData.size(); i++) {
            if (maxData.get(i).equals(v2)) {
                i2 = i;
                break;
            }
        }

        minWheelView.setCurrentItem(i1);
        maxWheelView.setCurrentItem(i2);

        minWheelView.addChangingListener(this);
    }

    public void setPostWheelText(String postText) {
        if (TextUtils.isEmpty(postText))
            return;

        minWheelView.setPostText(postText);
        maxWheelView.setPostText(postText);
    }
}
