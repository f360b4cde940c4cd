package com.bridevo.base.widget;

import android.content.Context;
import android.view.View;

import com.bridevo.base.R;

/**
 * Dialog offering a new version: the title, the change log and an update button. A forced
 * update hides the cancel button.
 */
public class UpdateDialog extends CommonDialog {

    public UpdateDialog(Context context) {
        super(context);
        setConfirmText(context.getString(R.string.update_dialog_confirm));
        setCancelText(context.getString(R.string.update_dialog_cancel));
        setCancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    /** The change log of the new version. */
    public void setLog(String log) {
        setContent(log);
    }

    public void hideCancelBtn() {
        hideCancelButton();
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        setConfirmOnClickListener(listener);
    }
}
