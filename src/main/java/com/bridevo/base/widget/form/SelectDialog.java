/*
 * Shows one wheel of caller-supplied strings inside a CommonDialog's custom area and reports the
 * item under it. setData installs both the list and the wheel adapter, and setSelectedValue and
 * getSelectedValue index that same list, so setData must come first.
 */
package com.bridevo.base.widget.form;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.bridevo.base.R;
import com.bridevo.base.widget.CommonDialog;
import com.bridevo.base.widget.wheel.OnWheelChangedListener;
import com.bridevo.base.widget.wheel.WheelView;
import com.bridevo.base.widget.wheel.adapters.ArrayWheelAdapter;

import java.util.List;

public class SelectDialog extends CommonDialog implements OnWheelChangedListener {

    private WheelView wheelView;
    private List<String> data;

    public SelectDialog(Context context) {
        super(context);
        init();
    }

    public SelectDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    public SelectDialog(Context context, boolean flag,
                        DialogInterface.OnCancelListener listener) {
        super(context, flag, listener);
        init();
    }

    private void init(){
        // The layout's root view is the wheel itself, hence the cast.
        wheelView = (WheelView) LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_select, null);
        wheelView.addChangingListener(this);
        customContainer.addView(wheelView);

        customContainer.setVisibility(View.VISIBLE);
        textContainer.setVisibility(View.GONE);

        hideCancelButton();
    }

    public List<String> getData() {
        return data;
    }

    /**
     * Keeps the caller's list by reference while the wheel gets an array copy, so later list
     * changes alter getSelectedValue but not the wheel.
     */
    public void setData(List<String> data) {
        this.data = data;
        wheelView.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), data.toArray(new String[data.size()])));
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {

    }

    public String getSelectedValue(){
        int index = wheelView.getCurrentItem();
        return data.get(index);
    }

    /**
     * Selects the first equal item, e.g. "B" in ["A", "B", "B"] gives index 1; a null or absent
     * value selects index 0.
     */
    public void setSelectedValue(String value){
        int index = 0;
        for(int i=0; i<data.size(); i++){
            if(data.get(i).equals(value)){
                index = i;
                break;
            }
        }
        wheelView.setCurrentItem(index);
    }

    /**
     * Passes even an empty text through, unlike HeightSelectDialog; FormView calls it only with
     * non-empty text.
     */
    public void setPostWheelText(String postText){
        wheelView.setPostText(postText);
    }
}
