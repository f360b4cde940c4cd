/*
 * Builds a title-less dialog from view_common_dialog and keeps references to its title, text, edit
 * box, confirm, cancel and close views, plus two containers that subclasses fill. Every
 * constructor runs init, so every setter relies on those lookups having run and on the layout
 * holding each id. Callers set the dialog up through the setters: text or edit mode with
 * setContentMode, labels with setUse or the text setters, and clicks with the listener setters.
 * Nothing here dismisses on confirm or cancel; only the close button's fallback listener does.
 */
package com.bridevo.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jayfeng.lesscode.core.ac;
import com.bridevo.base.R;

/**
 * Dialog with a title, a text (or an edit box) and confirm/cancel buttons. Subclasses put their
 * own views into customContainer.
 */
public class CommonDialog extends Dialog {

    /** Content shows an edit box instead of text. */
    public static final int CONTENT_MODE_EDIT = 1;

    /**
     * Protected so subclasses can add their own views here or hide the standard text area through
     * textContainer.
     */
    protected ViewGroup customContainer;
    protected View textContainer;

    private TextView titleView;
    private TextView contentView;
    private EditText editView;
    private TextView confirmView;
    private TextView cancelView;
    private ImageView closeView;

    public CommonDialog(Context context) {
        super(context);
        init();
    }

    public CommonDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    public CommonDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private void init() {
        // Must run before setContentView, because the window refuses feature requests once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_common_dialog);
        // The window's content frame holds the inflated layout, so every lookup below searches
        // inside view_common_dialog.
        View root = findViewById(android.R.id.content);
        titleView = ac.a(root, R.id.title);
        contentView = ac.a(root, R.id.content);
        editView = ac.a(root, R.id.edit);
        confirmView = ac.a(root, R.id.confirm);
        cancelView = ac.a(root, R.id.cancel);
        closeView = ac.a(root, R.id.close);
        customContainer = ac.a(root, R.id.custom_container);
        textContainer = ac.a(root, R.id.text_container);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Overrides Dialog's window title, which FEATURE_NO_TITLE hides, so every title lands in the
     * layout's own title view.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void hideTitle() {
        titleView.setVisibility(View.GONE);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setConfirmText(String text) {
        confirmView.setText(text);
    }

    public void setCancelText(String text) {
        cancelView.setText(text);
    }

    public void setConfirmTextColor(int color) {
        confirmView.setTextColor(color);
    }

    public void setConfirmButtonBackground(int resId) {
        confirmView.setBackgroundResource(resId);
    }

    public void setConfirmOnClickListener(View.OnClickListener listener) {
        confirmView.setOnClickListener(listener);
    }

    public void setCancelOnClickListener(View.OnClickListener listener) {
        cancelView.setOnClickListener(listener);
    }

    public void hideCancelButton() {
        cancelView.setVisibility(View.GONE);
    }

    /**
     * A null listener makes the close button just dismiss.
     */
    public void showClose(boolean show, View.OnClickListener listener) {
        // The listener is set even when show is false, so a later visibility change needs no new
        // listener.
        closeView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (listener != null) {
            closeView.setOnClickListener(listener);
        } else {
            closeView.setOnClickListener(new DismissClickListener());
        }
    }

    /**
     * What the dialog sells: 1 VIP, 2 the monthly letter pack, 3 gold. It names the title and
     * the confirm button.
     */
    public void setUse(int use) {
        // Any other value, such as 0 or 4, leaves the current title and confirm text unchanged.
        if (use == 1) {
            titleView.setText(R.string.dialog_use_vip_title);
            confirmView.setText(R.string.dialog_use_vip_confirm);
        } else if (use == 2) {
            titleView.setText(R.string.dialog_use_message_title);
            confirmView.setText(R.string.dialog_use_message_confirm);
        } else if (use == 3) {
            titleView.setText(R.string.dialog_use_gold_title);
            confirmView.setText(R.string.dialog_use_gold_confirm);
        }
    }

    public void setContentMode(int mode) {
        // Any mode other than CONTENT_MODE_EDIT, for example 0, shows the text and hides the edit
        // box.
        boolean edit = mode == CONTENT_MODE_EDIT;
        editView.setVisibility(edit ? View.VISIBLE : View.GONE);
        contentView.setVisibility(edit ? View.GONE : View.VISIBLE);
    }

    public void setEditValue(String value) {
        editView.setText(value);
    }

    public String getEditValue() {
        return editView.getText().toString();
    }

    public void setMaxLength(int maxLength) {
        // Replaces every filter the edit box had. With 10, typed or pasted text is cut to its
        // first 10 characters.
        editView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Non-static so that onClick can call the outer dialog's dismiss.
     */
    private class DismissClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    }
}
