/*
 * Lets the user choose between two reply modes, shown as two checkboxes that act as one radio
 * group. The choice is saved as 0 or 1 under Config.PREFERENCE_KEY_REPLY_SETTING, and it is
 * restored before any listener is attached. Each change then shows a loading dialog for 1500 ms,
 * followed by a completion toast.
 */
package com.bridevo.base.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.v;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;

public class SettingReplyActivity extends ExtendBaseActivity {
    private static final int CHECK_TYPE_ALL = 0;
    private static final int CHECK_TYPE_CONDITION = 1;

    private View replyAllContainer;
    private View replyConditionContainer;

    CheckBox replyAllView;
    CheckBox replyConditionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_reply);
        initHeaderView(getTitle().toString(), true);
        initLoadingDialog();

        replyAllContainer = ac.a(this, R.id.reply_all_container);
        replyConditionContainer = ac.a(this, R.id.reply_condition_container);
        replyAllView = (CheckBox) ac.a(this, R.id.reply_all_checkbox);
        replyConditionView = (CheckBox) ac.a(this, R.id.reply_condition_checkbox);

        // This runs before the listeners are set, so restoring the saved state neither writes it
        // back nor shows the loading dialog.
        defaultCheckbox();

        replyAllContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap can only check its box and never uncheck it, so one mode always stays
                // selected.
                if (!replyAllView.isChecked()) {
                    replyAllView.setChecked(true);
                }
            }
        });

        replyConditionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!replyConditionView.isChecked()) {
                    replyConditionView.setChecked(true);
                }
            }
        });

        replyAllView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Unchecking the other box fires its listener with isChecked false, which does
                    // nothing. A switch therefore writes the preference exactly once.
                    replyConditionView.setChecked(false);

                    v.a(SettingReplyActivity.this, Config.PREFERENCE_KEY_REPLY_SETTING, Integer.valueOf(CHECK_TYPE_ALL));
                    mockLoadingDialog();
                }
            }
        });

        replyConditionView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    replyAllView.setChecked(false);
                    v.a(SettingReplyActivity.this, Config.PREFERENCE_KEY_REPLY_SETTING, Integer.valueOf(CHECK_TYPE_CONDITION));
                    mockLoadingDialog();
                }
            }
        });
    }

    private void defaultCheckbox() {
        int defaultPosition = CHECK_TYPE_ALL;
        try {
            // If reading throws, the key is passed to the two-argument v.a and the default 0 is
            // kept. Any stored value other than 0 selects the conditional mode.
            defaultPosition = v.a(SettingReplyActivity.this, Config.PREFERENCE_KEY_REPLY_SETTING, CHECK_TYPE_ALL);
        } catch (Exception e) {
            v.a(SettingReplyActivity.this, Config.PREFERENCE_KEY_REPLY_SETTING);
        }

        if (defaultPosition == CHECK_TYPE_ALL) {
            replyAllView.setChecked(true);
            replyConditionView.setChecked(false);
        } else {
            replyAllView.setChecked(false);
            replyConditionView.setChecked(true);
        }
    }

    /**
     * The dialog only waits 1500 ms on a Handler before it closes and the toast appears. No other
     * work happens in that time.
     */
    final void mockLoadingDialog() {
        showLoadingDialog("正在设置");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelLoadingDialog();
                toast("设置完成");
            }
        }, 1500);
    }
}
