/*
 * Inflates a loading layout into itself and lets callers change the text of its progress_text
 * view, either by string or by string resource id.
 */
package com.bridevo.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jayfeng.lesscode.core.ac;
import com.bridevo.base.R;

public class LoadingView extends RelativeLayout {

    private TextView textView;

    public LoadingView(Context context) {
        super(context);
        init(null, 0);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Every constructor runs this. Inflating with attachToRoot set to true makes the layout's
     * views children of this one. textView must be assigned here before either setLoadingText
     * runs.
     */
    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.app_list_loading, this, true);
        textView = (TextView) ac.a(this, R.id.progress_text);
    }

    public void setLoadingText(String text) {
        textView.setText(text);
    }

    public void setLoadingText(int textId) {
        textView.setText(textId);
    }
}
