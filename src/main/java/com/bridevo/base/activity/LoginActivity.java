/*
 * Checks the two fields, then hands the account and password to UserPresenter.login with this
 * screen's spiceManager. The callback closes the loading dialog and either opens the main screen
 * or shows an error. Both fields are prefilled from Config. Before the main screen starts,
 * FinishRegistEvent is posted, and this screen finishes afterwards.
 */
package com.bridevo.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.ac;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;
import com.bridevo.base.event.FinishRegistEvent;
import com.bridevo.base.model.Login;
import com.bridevo.base.presenter.UserPresenter;
import com.bridevo.base.presenter.callback.PCallBack;
import com.bridevo.base.service.HttpClientSpiceService;
import de.greenrobot.event.EventBus;

/**
 * 登录: account (user id or bound account name) and password. The last login is filled in, so
 * after a logout one tap logs in again (切换账号). On success it goes to the main screen and
 * closes the registration screen through FinishRegistEvent.
 */
public class LoginActivity extends ExtendBaseActivity {

    /**
     * Given the activity in onStart; its c() runs in onStop only when b() is true.
     */
    c_2 spiceManager = new c_2(HttpClientSpiceService.class);
    EditText accountView;
    EditText passwordView;
    private Button loginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initHeaderView(getString(R.string.login_title_text), true);
        // Needed before showLoadingDialog, which does nothing while the dialog is null.
        initLoadingDialog();
        accountView = ac.a(this, R.id.login_account);
        passwordView = ac.a(this, R.id.login_password);
        loginBtn = ac.a(this, R.id.login_submit);
        // A stored password is its md5 (32 chars), which UserPresenter.login sends as it is.
        accountView.setText(Config.getUserLoginId());
        passwordView.setText(Config.getUserLoginPwd());
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    final void login() {
        String name = accountView.getText().toString().trim();
        // The password is trimmed too, so leading or trailing spaces are never sent, and a
        // password of only spaces is rejected as empty.
        String pwd = passwordView.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            toast(getString(R.string.login_entry_account_text));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            toast(getString(R.string.login_entry_password_text));
            return;
        }
        // Tracked only after both fields pass the checks.
        event("login");
        showLoadingDialog(getString(R.string.login_ing_text));
        UserPresenter.getInstance().login(spiceManager, new PCallBack<Login>() {
            @Override
            public void onSuccess(Login result) {
                cancelLoadingDialog();
                gotoMain();
            }

            @Override
            public void onError(int errCode, String originResult) {
                cancelLoadingDialog();
                // Error type 1 shows the presenter's text; any other type shows the generic login
                // failure text.
                errorToast(errCode, originResult, getString(R.string.login_failure_text));
            }
        }, name, pwd);
    }

    final void gotoMain() {
        // Posted before the main screen is started and this screen finishes.
        EventBus.getDefault().post(new FinishRegistEvent());
        Intent intent = new Intent();
        // The main screen is named by a class name held in a string resource, not by a class
        // reference.
        intent.setClassName(getPackageName(), getString(R.string.class_main_activity));
        // With CLEAR_TOP, screens above an already running main screen in the task are closed, and
        // that instance receives the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onStart() {
        spiceManager.a(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        if (spiceManager.b()) {
            spiceManager.c();
        }
        super.onStop();
    }
}
