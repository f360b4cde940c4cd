/*
 * Inflates view_eye_edit_text into this horizontal layout and wires the toggle so each tap flips
 * between hidden and shown text. The visible flag is the only state, and setPasswordVisible
 * updates it, the input type and the toggle label together. init ends with
 * setPasswordVisible(false), so the text starts hidden.
 */
package com.bridevo.base.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jayfeng.lesscode.core.ac;
import com.bridevo.base.R;

/**
 * Password box with a toggle that shows or hides what was typed.
 */
public class EyeEditTexvView extends LinearLayout {

    private EditText editText;
    private TextView eyeView;
    /**
     * Mirrors the edit box's current input type and changes only inside setPasswordVisible.
     */
    private boolean visible = false;

    public EyeEditTexvView(Context context) {
        super(context);
        init();
    }

    public EyeEditTexvView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_eye_edit_text, this, true);
        editText = ac.a(this, R.id.eye_edit);
        eyeView = ac.a(this, R.id.eye_toggle);
        eyeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordVisible(!visible);
            }
        });
        setPasswordVisible(false);
    }

    private void setPasswordVisible(boolean show) {
        visible = show;
        // The password variation has to be combined with TYPE_CLASS_TEXT, because a variation on
        // its own names no input class.
        editText.setInputType(InputType.TYPE_CLASS_TEXT
                | (show ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        // Changing the input type can move the cursor. This puts it after the last character so
        // typing carries on at the end.
        editText.setSelection(editText.length());
        // The label names what the next tap will do: while hidden it offers to show.
        eyeView.setText(show ? R.string.eye_edit_hide_text : R.string.eye_edit_show_text);
    }

    public Editable getText() {
        return editText.getText();
    }
}
