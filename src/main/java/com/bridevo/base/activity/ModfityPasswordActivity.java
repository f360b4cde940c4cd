/*
 * Lets the user change the password. onCreate reads the account name from the intent and checks
 * the three fields when submit is tapped, and only a form that passes reaches alterPassword.
 * alterPassword shows the loading dialog and sends both l.a() values in one request through
 * spiceManager. Its callback closes the dialog and, on code 200, saves the new value and closes
 * the screen.
 */
package com.bridevo.base.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.g.a.a.c.a.e;
import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.l;
import com.jayfeng.lesscode.core.v;
import com.jayfeng.lesscode.core.x;
import com.bridevo.base.MyApp;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.base.webservices.JsonRequest;
import com.bridevo.base.webservices.json.StringJson;

/**
 * 修改密码: the old password and the new one twice. Passwords are sent and stored as l.a()
 * values, as AccountActivity does when it binds the account.
 */
public class ModfityPasswordActivity extends ExtendBaseActivity {

    /**
     * Built once per activity with the service class, and every request of this screen goes
     * through it; onStart and onStop below drive its calls.
     */
    private c_2 spiceManager = new c_2(HttpClientSpiceService.class);

    /**
     * Extra "user_name" of the starting intent; when it is null or empty, the account line is
     * hidden and the password is not saved under the name.
     */
    private String userName;

    TextView accountView;
    EditText oldPasswordView;
    EditText newPasswordView;
    EditText reNewPasswordView;
    Button submitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modfity_password);
        initHeaderView(getString(R.string.modfity_password_title), true);
        initLoadingDialog();

        userName = getIntent().getStringExtra("user_name");

        accountView = (TextView) ac.a(this, R.id.account_name);
        oldPasswordView = (EditText) ac.a(this, R.id.old_password_edit);
        newPasswordView = (EditText) ac.a(this, R.id.new_password_edit);
        reNewPasswordView = (EditText) ac.a(this, R.id.renew_password_edit);
        submitView = (Button) ac.a(this, R.id.submit_butn);

        if (TextUtils.isEmpty(userName)) {
            accountView.setVisibility(View.GONE);
        } else {
            accountView.setText(getString(R.string.modfity_password_account_text, userName));
        }

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so spaces around a password are never counted or sent:
                // "  abc123 " is checked and sent as "abc123".
                String oldPassword = oldPasswordView.getText().toString().trim();
                String newPassword = newPasswordView.getText().toString().trim();
                // Checks run in this order and only the first failure is shown: old empty, new
                // empty, new shorter than 6, new longer than 16, confirmation different. For
                // example "abc12" (5 chars) stops at too short, while 6 to 16 chars go on to the
                // match test.
                if (oldPassword.length() == 0) {
                    x.a(ModfityPasswordActivity.this, getString(R.string.modfity_password_old_empty_text));
                } else if (newPassword.length() == 0) {
                    x.a(ModfityPasswordActivity.this, getString(R.string.account_please_write_password_text));
                } else if (newPassword.length() < 6) {
                    x.a(ModfityPasswordActivity.this, getString(R.string.account_password_tooshort_text));
                } else if (newPassword.length() > 16) {
                    x.a(ModfityPasswordActivity.this, getString(R.string.account_password_toolong_text));
                } else if (!newPassword.equals(reNewPasswordView.getText().toString().trim())) {
                    x.a(ModfityPasswordActivity.this, getString(R.string.account_password_inconsistent_text));
                } else {
                    event("me_setting_password_submit");
                    // The new password is the first argument and the old one the second.
                    alterPassword(newPassword, oldPassword);
                }
            }
        });
    }

    final void alterPassword(String newPassword, String oldPassword) {
        // Converted once and kept final, so the same value goes into the url and, inside the
        // callback, into storage and Config.
        final String newPwd = l.a(newPassword);
        showLoadingDialog(getString(R.string.modfity_password_saving_text));
        JsonRequest<StringJson> request = new JsonRequest<StringJson>(StringJson.class);
        request.setUrl(WebConfig.getAlterUserPwdUrl(newPwd, l.a(oldPassword)));
        spiceManager.a(request, new com.g.a.a.e.b.c_2<StringJson>() {
            @Override
            public void onRequestFailure(e spiceException) {
                cancelLoadingDialog();
                toast(getString(R.string.modfity_password_failure_text));
                spiceException.printStackTrace();
            }

            @Override
            public void onRequestSuccess(StringJson result) {
                cancelLoadingDialog();
                // Only code 200 counts as success; any other code keeps the screen open and shows
                // the server message, or the failure text when that message is empty.
                if (result.getCode() == 200) {
                    // Stored the same way AccountActivity stores a newly bound password.
                    v.a((Context) MyApp.instance, Config.getUserId(), (Object) newPwd);
                    // The user id key is written on every success, the name key only when the
                    // intent gave a name.
                    if (!TextUtils.isEmpty(userName)) {
                        v.a((Context) MyApp.instance, userName, (Object) newPwd);
                    }
                    Config.setUserLoginPwd(newPwd);
                    x.a(ModfityPasswordActivity.this, getString(R.string.modfity_password_success_text));
                    // Because finishing happens only here, a failure leaves the typed fields in
                    // place for another try.
                    finish();
                } else {
                    toast(TextUtils.isEmpty(result.getMessage())
                            ? getString(R.string.modfity_password_failure_text) : result.getMessage());
                }
            }
        });
    }

    @Override
    protected void onStart() {
        spiceManager.a(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // c() runs only while b() is true, pairing with the a(this) call made on each start.
        if (spiceManager.b()) {
            spiceManager.c();
        }
        super.onStop();
    }
}
