/*
 * Shows one labelled form row whose value is changed through a dialog chosen by the form_type
 * attribute, and reports each confirmed dialog to an OnChangedListener. init reads the styled
 * attributes, inflates the row layout, binds its views, installs the click handler and then
 * renders the starting value, so every later call relies on the views bound there. A click first
 * checks the VIP gate, then opens a text-edit CommonDialog or one of SelectDialog,
 * HeightSelectDialog, AddrSelectDialog or AgeSelectDialog, seeded with the current formValue. On
 * confirm the dialog's result goes through setFormValue, which stores it raw and renders it with
 * formPostText, and the listener then receives getFormValue().
 */
package com.bridevo.base.widget.form;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.x;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.UmengConfig;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.helper.IntentHelper;
import com.bridevo.base.widget.CommonDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormView extends RelativeLayout {

    /**
     * Recognised values of the form_type attribute, compared with equals in the click handler; a
     * null, empty, readonly or unmatched type opens no dialog.
     */
    public static String TYPE_READONLY = "readonly";
    public static String TYPE_EDIT = "edit";
    public static String TYPE_SELECT = "select";
    public static String TYPE_HEIGHT = "height";
    public static String TYPE_ADDR = "addr";
    public static String TYPE_AGE = "age";

    /**
     * Entry that setSelectItems puts at the front of the item list when the form_valuenone
     * attribute is true.
     */
    public static String VALUE_NONE = "不限";

    String formType;
    String formTitle;
    private Drawable formIcon;
    /**
     * The value as last passed to setFormValue, without formPostText; dialogs are seeded from it
     * and getFormValue returns it.
     */
    String formValue;
    /**
     * Suffix added only to the displayed text and handed to the wheel dialogs that take post text;
     * it never becomes part of formValue.
     */
    String formPostText;
    /**
     * A value equal to this one is displayed without formPostText, and it is the starting value
     * when form_value is empty.
     */
    private String formDefaultValue;
    private Boolean showDivider;
    /**
     * Inclusive length bounds for the edit dialog, 0 and 1000 by default: with 2 and 10, "a" is
     * rejected and "ab" is accepted.
     */
    Integer formLengthMin;
    Integer formLengthMax;
    /**
     * Checked only for the edit type and only when non-empty; formPatternTip is the message passed
     * on when the check fails.
     */
    String formPattern;
    String formPatternTip;
    Boolean formVip;
    private Boolean formValuenone;

    /**
     * Set only by setSelectItems; a select-type click hands it to SelectDialog.setData, which
     * reads its size, so it must be set before such a click.
     */
    List<String> selectItems;

    /**
     * May be null; every notifying call checks for that first.
     */
    OnChangedListener onChangedListener;

    private RelativeLayout formContentView;
    private TextView formTitleView;
    private TextView formValueView;
    private ImageView formArrowView;
    private View dividerView;

    public FormView(Context context) {
        super(context);
        init(null, 0);
    }

    public FormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public FormView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // For an absent attribute getString yields null, while the numeric and boolean reads fall
        // back to the defaults given here; recycle comes after the last read.
        final TypedArray array = getContext().obtainStyledAttributes(
                attrs, R.styleable.FormView, defStyle, 0);
        formType = array.getString(R.styleable.FormView_form_type);
        formTitle = array.getString(R.styleable.FormView_form_title);
        formIcon = array.getDrawable(R.styleable.FormView_form_icon);
        formValue = array.getString(R.styleable.FormView_form_value);
        formDefaultValue = array.getString(R.styleable.FormView_form_default);
        showDivider = array.getBoolean(R.styleable.FormView_form_divider, true);
        formLengthMin = array.getInteger(R.styleable.FormView_form_length_min, 0);
        formLengthMax = array.getInteger(R.styleable.FormView_form_length_max, 1000);
        formPattern = array.getString(R.styleable.FormView_form_pattern);
        formPatternTip = array.getString(R.styleable.FormView_form_pattern_tip);
        formVip = array.getBoolean(R.styleable.FormView_form_vip, false);
        formValuenone = array.getBoolean(R.styleable.FormView_form_valuenone, false);
        formPostText = array.getString(R.styleable.FormView_form_post_text);
        array.recycle();

        // Attaching to this view makes the layout's views its children, which is why they are
        // looked up from this below.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_form_select_view, this, true);

        formContentView = ac.a(this, R.id.form_content);
        formTitleView = ac.a(this, R.id.form_title);
        formValueView = ac.a(this, R.id.form_value);
        formArrowView = ac.a(this, R.id.form_arrow_right);
        dividerView = ac.a(this, R.id.form_divider);

        // The icon, when given, is drawn at the left of the title text.
        formTitleView.setText(formTitle);
        if (formIcon != null) {
            formTitleView.setCompoundDrawablesWithIntrinsicBounds(formIcon, null, null, null);
        }
        // A null or empty formType is treated like readonly, while a non-empty type matching no
        // constant still shows the arrow.
        if (TYPE_READONLY.equals(formType) || TextUtils.isEmpty(formType)) {
            formArrowView.setVisibility(View.GONE);
        } else {
            formArrowView.setVisibility(View.VISIBLE);
        }

        // Branches are checked in order, so the VIP gate takes precedence over every type.
        formContentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gate needs all three: formVip set, Config.getUserSex() equal to "1", and
                // Config.haveUserPower(6) false; then only the prompt opens, never the form
                // dialog.
                if (formVip && "1".equals(Config.getUserSex())
                        && !Config.haveUserPower(6)) {
                    showOpenVipDialog("开通会员即可使用高级搜索!");
                } else if (TYPE_EDIT.equals(formType)) {
                    final CommonDialog dialog = new CommonDialog(getContext());
                    dialog.setContentMode(1);
                    dialog.setTitle(formTitle);
                    dialog.setEditValue(formValue);
                    dialog.setMaxLength(formLengthMax);
                    dialog.setConfirmOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Length is checked before the pattern; on any rejection the dialog
                            // still closes and the listener receives the old value, because
                            // formValue is left untouched.
                            String editValue = dialog.getEditValue();
                            if (editValue.length() < formLengthMin) {
                                x.a(getContext(), "长度不能小于" + String.valueOf(formLengthMin));
                            } else if (editValue.length() > formLengthMax) {
                                x.a(getContext(), "长度不能大于" + String.valueOf(formLengthMax));
                            } else {
                                if (!TextUtils.isEmpty(formPattern)) {
                                    Pattern pattern = Pattern.compile(formPattern);
                                    Matcher matcher = pattern.matcher(editValue);
                                    // find accepts a match anywhere in the text, so pattern [0-9]
                                    // accepts "ab1" unless the pattern itself is anchored with ^
                                    // and $.
                                    if (!matcher.find()) {
                                        x.a(getContext(), formPatternTip);
                                        // This path notifies and dismisses itself because the
                                        // return skips the shared calls at the end of the handler.
                                        if (onChangedListener != null) {
                                            onChangedListener.onChanged(FormView.this, getFormValue());
                                        }
                                        dialog.dismiss();
                                        return;
                                    }
                                }
                                setFormValue(dialog.getEditValue());
                            }
                            if (onChangedListener != null) {
                                onChangedListener.onChanged(FormView.this, getFormValue());
                            }
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                } else if (TYPE_SELECT.equals(formType)) {
                    final SelectDialog dialog = new SelectDialog(getContext());
                    if (!TextUtils.isEmpty(formPostText)) {
                        dialog.setPostWheelText(formPostText);
                    }
                    dialog.setTitle(formTitle);
                    // setData must precede setSelectedValue, which searches the list it installs;
                    // a formValue absent from the list selects the first item.
                    dialog.setData(selectItems);
                    dialog.setSelectedValue(formValue);
                    dialog.setConfirmOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The chosen item is stored as is; the suffix is added only when it is
                            // displayed.
                            setFormValue(dialog.getSelectedValue());
                            if (onChangedListener != null) {
                                onChangedListener.onChanged(FormView.this, getFormValue());
                            }
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                } else if (TYPE_HEIGHT.equals(formType)) {
                    // This dialog returns a range such as "160-175", which setFormValue displays
                    // with any formPostText appended.
                    final HeightSelectDialog dialog = new HeightSelectDialog(getContext());
                    if (!TextUtils.isEmpty(formPostText)) {
                        dialog.setPostWheelText(formPostText);
                    }
                    dialog.setTitle(formTitle);
                    // Expects that same "from-to" form; an empty value leaves the wheels as the
                    // dialog built them.
                    dialog.setSelectedValue(formValue);
                    dialog.setConfirmOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setFormValue(dialog.getSelectedValue());
                            if (onChangedListener != null) {
                                onChangedListener.onChanged(FormView.this, getFormValue());
                            }
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                } else if (TYPE_ADDR.equals(formType)) {
                    // Unlike the other wheel dialogs, this one receives no formPostText.
                    final AddrSelectDialog dialog = new AddrSelectDialog(getContext());
                    dialog.setTitle(formTitle);
                    dialog.setSelectedValue(formValue);
                    dialog.setConfirmOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setFormValue(dialog.getSelectedValue());
                            if (onChangedListener != null) {
                                onChangedListener.onChanged(FormView.this, getFormValue());
                            }
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                } else if (TYPE_AGE.equals(formType)) {
                    final AgeSelectDialog dialog = new AgeSelectDialog(getContext());
                    if (!TextUtils.isEmpty(formPostText)) {
                        dialog.setPostWheelText(formPostText);
                    }
                    dialog.setTitle(formTitle);
                    dialog.setSelectedValue(formValue);
                    dialog.setConfirmOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setFormValue(dialog.getSelectedValue());
                            if (onChangedListener != null) {
                                onChangedListener.onChanged(FormView.this, getFormValue());
                            }
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                } else if (TYPE_READONLY.equals(formType)) {

                }
            }
        });

        // The divider is visible unless form_divider is set to false.
        dividerView.setVisibility(showDivider ? View.VISIBLE : View.GONE);

        // This must stay after the views are bound, because setFormValue writes to formValueView.
        // It shows the form_value attribute, or form_default when form_value is empty.
        setFormValue(TextUtils.isEmpty(formValue) ? formDefaultValue : formValue);
    }

    public String getFormValue() {
        return formValue;
    }

    /**
     * Empty or null clears the text; otherwise formPostText is appended unless the value equals
     * formDefaultValue. With post text "cm" and default "不限", "170" renders as "170cm" and "不限"
     * renders unchanged.
     */
    public void setFormValue(String formValue) {
        this.formValue = formValue;
        if (TextUtils.isEmpty(formValue)) {
            formValueView.setText("");
        } else if (!TextUtils.isEmpty(formPostText)) {
            if (!TextUtils.isEmpty(formDefaultValue) && formDefaultValue.equals(formValue)) {
                formValueView.setText(formValue);
            } else {
                formValueView.setText(formValue + formPostText);
            }
        } else {
            formValueView.setText(formValue);
        }
    }

    /**
     * Changes only the shown text; formTitle, which the dialogs use as their title, keeps the
     * attribute value.
     */
    public void setFormTitle(String title) {
        formTitleView.setText(title);
    }

    /**
     * Returns the stored list itself, including any VALUE_NONE entry, so changes to it reach the
     * next select dialog.
     */
    public List<String> getSelectItems() {
        return selectItems;
    }

    /**
     * Copies before inserting so the caller's list is not modified and null becomes an empty list.
     * With form_valuenone true, ["A", "B"] becomes [VALUE_NONE, "A", "B"]; each call replaces the
     * previous list rather than adding to it.
     */
    public void setSelectItems(List<String> originItems) {
        this.selectItems = this.copyListString(originItems);

        if (this.formValuenone) {
            this.selectItems.add(0, VALUE_NONE);
        }
    }

    public void autoDefault() {

    }

    /**
     * Shallow copy: a new ArrayList holding the same string references, empty for a null input.
     */
    public List<String> copyListString(List<String> originList) {
        List<String> newList = new ArrayList<String>();
        if (originList != null) {
            for (String str : originList) {
                newList.add(str);
            }
        }
        return newList;
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setOnChangedListener(OnChangedListener listener) {
        this.onChangedListener = listener;
    }

    /**
     * Receives this view and its stored value, which lacks formPostText and is still the old value
     * when the edit dialog rejected the input.
     */
    public interface OnChangedListener {
        void onChanged(FormView form, String formValue);
    }

    /**
     * Confirming records pay_confirm_result, opens the web view intent carrying
     * WebConfig.getPrivilegeUrl(1) under the "url" extra, and dismisses; cancelling records
     * pay_cancel_result. Both events carry source "search".
     */
    final void showOpenVipDialog(String msg) {
        final CommonDialog dialog = new CommonDialog(getContext());
        dialog.setUse(1);
        dialog.setContent(msg);
        dialog.setConfirmOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UmengConfig.event(getContext(), "pay_confirm_result", "source", "search");

                Intent intent = IntentHelper.getWebViewIntent(getContext());
                intent.putExtra("url", WebConfig.getPrivilegeUrl(1));
                getContext().startActivity(intent);

                dialog.dismiss();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                UmengConfig.event(getContext(), "pay_cancel_result", "source", "search");
            }
        });
        dialog.show();
    }

}
