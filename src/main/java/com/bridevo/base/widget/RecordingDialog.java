/*
 * Title-less dialog built from widget_recording_dialog, holding an icon, a level bar and a hint
 * line that callers update with setText and setLevel while it is shown. mIcon is public so callers
 * can change the icon directly.
 */
package com.bridevo.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jayfeng.lesscode.core.ac;
import com.bridevo.base.R;

/**
 * 录音提示框: the microphone icon (mIcon), the voice level (1..9) and one line of hint text, shown
 * while the chat's hold-to-talk button is pressed.
 */
public class RecordingDialog extends Dialog {

    public ImageView mIcon;
    private ProgressBar mLevel;
    private TextView mText;

    public RecordingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_recording_dialog);
        mIcon = ac.a(findViewById(android.R.id.content), R.id.recording_icon);
        mLevel = ac.a(findViewById(android.R.id.content), R.id.recording_level);
        mText = ac.a(findViewById(android.R.id.content), R.id.recording_text);
        // A touch outside does not dismiss it, so it stays until the caller dismisses it.
        setCanceledOnTouchOutside(false);
    }

    public void setText(String text) {
        mText.setText(text);
    }

    public void setLevel(int level) {
        // Clamps into 0..getMax() of the bar. With a max of 9, 12 shows as 9 and -1 as 0.
        mLevel.setProgress(Math.max(0, Math.min(level, mLevel.getMax())));
    }
}
