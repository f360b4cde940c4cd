/*
 * Shows the stored user id, login id, sex and token of the signed-in account as four lines in one
 * TextView, under a header whose back arrow closes the screen.
 */
package com.bridevo.base.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.jayfeng.lesscode.core.ac;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;

/**
 * Debug builds only: shows who is signed in.
 */
public class DebugUserActivity extends ExtendBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_user);
        initHeaderView(getString(R.string.debug_user_title), true);

        TextView infoView = (TextView) ac.a(this, R.id.debug_user_info);
        // Each value is concatenated as it is, so a null value would read "null".
        infoView.setText("user_id: " + Config.getUserId()
                + "\nlogin_id: " + Config.getUserLoginId()
                + "\nsex: " + Config.getUserSex()
                + "\ntoken: " + Config.getUserToken());
    }
}
