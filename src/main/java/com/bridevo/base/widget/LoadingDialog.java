/*
 * Title-less dialog built from view_loading_dialog; the constructor keeps the progress_text view
 * so setLoadingText can change its one line.
 */
package com.bridevo.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.jayfeng.lesscode.core.ac;
import com.bridevo.base.R;

/**
 * Progress dialog with one line of text.
 */
public class LoadingDialog extends Dialog {

    private TextView textView;

    public LoadingDialog(Context context) {
        super(context);
        // Has to come before setContentView, which adds the window's content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_loading_dialog);
        textView = ac.a(findViewById(android.R.id.content), R.id.progress_text);
    }

    public void setLoadingText(String text) {
        textView.setText(text);
    }
}
