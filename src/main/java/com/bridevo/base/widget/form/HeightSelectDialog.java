/*
 * Lets the user pick a numeric range from two wheels, lower and upper, inside the custom area of a
 * CommonDialog, with "cm" as the default wheel suffix. The lower wheel lists 150 to 199 and the
 * upper list starts one above the lower choice, so the upper end exceeds the lower one except at
 * 199, where both are 199. Moving the lower wheel rebuilds the upper list through onChanged;
 * setSelectedValue rebuilds both lists with that listener detached. Results are "from-to" strings.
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

public class HeightSelectDialog extends CommonDialog implements OnWheelChangedListener {

    private View container;
    private WheelView minWheelView;
    private WheelView maxWheelView;
    /**
     * minData stays "150".."199"; maxData is rebuilt whenever the lower choice changes, and
     * getSelectedValue indexes both through the wheels.
     */
    private List<String> minData;
    private List<String> maxData;

    public HeightSelectDialog(Context context) {
        super(context);
        init();
    }

    public HeightSelectDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    public HeightSelectDialog(Context context, boolean flag,
                              DialogInterface.OnCancelListener listener) {
        super(context, flag, listener);
        init();
    }

    private void init(){
        container = LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_select_scope, null);
        minWheelView = ac.a(container, R.id.wheelview_min);
        maxWheelView = ac.a(container, R.id.wheelview_max);

        // Only the lower wheel is observed, so onChanged reacts to it alone.
        minWheelView.addChangingListener(this);

        customContainer.addView(container);
        customContainer.setVisibility(View.VISIBLE);
        textContainer.setVisibility(View.GONE);

        hideCancelButton();

        minWheelView.setPostText("cm");
        maxWheelView.setPostText("cm");

        initData();
    }

    private void initData(){
        minData = new ArrayList<>();
        maxData = new ArrayList<>();
        // Builds 50 lower entries and 49 upper entries ("151".."199"), matching a lower choice of
        // 150.
        for(int i=150; i < 200; i++){
            minData.add(i+"");
            if(i > 150){
                maxData.add(i+"");
            }
        }
        minWheelView.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), minData.toArray(new String[minData.size()])));
        maxWheelView.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), maxData.toArray(new String[maxData.size()])));
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        int newSelectValue = minWheelView.getCurrentItem();

        int min = 151 + newSelectValue;
        maxData = new ArrayList<>();
        for(int i=min; i < 200; i++){
            maxData.add(i+"");
        }
        // Index 49 ("199") gives min 200 and an empty loop, so "199" keeps the upper wheel from
        // being empty.
        if(maxData.size() == 0){
            maxData.add("199");
        }

        maxWheelView.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), maxData.toArray(new String[maxData.size()])));
        maxWheelView.setCurrentItem(0);
    }

    /**
     * Lower index 15 ("165") with upper index 4 gives "165-170".
     */
    public String getSelectedValue(){
        int fromIndex = minWheelView.getCurrentItem();
        int toIndex = maxWheelView.getCurrentItem();

        return minData.get(fromIndex) + "-" + maxData.get(toIndex);
    }

    public void setSelectedValue(String value){
        if(TextUtils.isEmpty(value)){
            return;
        }

        String fromValue = value;
        String toValue = value;
        // Without a dash both ends use the same text: "170" selects 170 below, then falls back to
        // "171", the first upper item.
        if(value.indexOf("-") > -1){
            fromValue = value.split("-")[0];
            toValue = value.split("-")[1];
        }

        // Detached while the lists and items are set so onChanged cannot rebuild the upper list
        // and reset it to its first item; reattached at the end.
        minWheelView.removeChangingListener(this);

        this.initData();

        int indexFrom = 0;
        // Unmatched values fall back to index 0, so "140-210" selects "150-151".
        for(int i=0; i<minData.size(); i++){
            if(minData.get(i).equals(fromValue)){
                indexFrom = i;
                break;
            }
        }

        int min = 151 + indexFrom;
        maxData = new ArrayList<>();
        for(int i=min; i < 200; i++){
            maxData.add(i+"");
        }
        if(maxData.size() == 0){
            maxData.add("199");
        }
        maxWheelView.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), maxData.toArray(new String[maxData.size()])));

        int indexTo = 0;
        for(int i=0; i<maxData.size(); i++){
            if(maxData.get(i).equals(toValue)){
                indexTo = i;
                break;
            }
        }

        minWheelView.setCurrentItem(indexFrom);
        maxWheelView.setCurrentItem(indexTo);

        minWheelView.addChangingListener(this);
    }

    /**
     * An empty text keeps the "cm" set in init.
     */
    public void setPostWheelText(String postText){
        if(TextUtils.isEmpty(postText)){
            return;
        }

        minWheelView.setPostText(postText);
        maxWheelView.setPostText(postText);
    }
}
