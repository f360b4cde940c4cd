/*
 * Builds a promotional dialog on top of CommonDialog: each constructor inflates a custom layout
 * into the inherited customContainer, hides the base text area, the title and the cancel button,
 * and restyles the confirm button and background. Callers then fill it through setText,
 * setDescription and the exposed image view.
 */
package com.bridevo.base.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jayfeng.lesscode.core.ac;
import com.bridevo.base.R;

public class BeautyDialog extends CommonDialog {
    private View container;
    private ImageView imgView;
    private TextView textView;
    private TextView descriptionView;

    public BeautyDialog(Context context) {
        super(context);
        init();
    }

    public BeautyDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    public BeautyDialog(Context context, boolean cancelable,
                       DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }
    /**
     * Runs after the superclass constructor, so the inherited containers and buttons already exist
     * when they are filled and restyled here.
     */
    private void init() {
        container = LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_beauty, null);
        textView = ac.a(container, R.id.text);
        descriptionView = ac.a(container, R.id.description);
        imgView =  ac.a(container, R.id.img);
        customContainer.addView(container);
        // The custom area is shown and the plain text area removed, so only the inflated layout
        // forms the body.
        customContainer.setVisibility(View.VISIBLE);
        textContainer.setVisibility(View.GONE);

        hideTitle();
        hideCancelButton();
        setConfirmText("马上查看");

        setConfirmButtonBackground(R.drawable.dialog_bottom_beauty);
        setConfirmTextColor(getContext().getResources().getColor(R.color.global_primary_text_color_white));
        customContainer.setBackgroundResource(R.drawable.dialog_top_shape_beauty);
        showClose(true,null);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
    }

    /**
     * The dialog sets no picture itself; callers load one into this view.
     */
    public ImageView getImgView() {
        return imgView;
    }
}
