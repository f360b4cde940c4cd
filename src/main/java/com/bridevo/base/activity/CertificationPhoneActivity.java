/*
 * Drives the phone-binding flow over three server calls made through spiceManager: checkBindPhone,
 * requestCode and bindPhone. The last two close the loading dialog and show a message on each
 * outcome. Config.hasBindPhone is shared state: onCreate can redirect at once on it, and both the
 * check and a successful bind set it. After a code is sent, startCodeTimer locks the send button
 * for a minute, and onDestroy cancels that timer.
 */
package com.bridevo.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.g.a.a.c.a.e;
import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.x;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.event.UpdateUserBindEvent;
import com.bridevo.base.presenter.TaskPresenter;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.base.webservices.JsonRequest;
import com.bridevo.base.webservices.json.StringJson;
import com.bridevo.base.webservices.json.UserBindJson;
import de.greenrobot.event.EventBus;

/**
 * 绑定手机: the user types a phone number, asks for a code by SMS, then sends the code back to
 * bind the number. With the default "needCheckBindPhone" a user whose phone is already bound (the
 * flag, or else the server's bind info) is taken to the bound-phone screen instead.
 */
public class CertificationPhoneActivity extends ExtendBaseActivity {

    /**
     * Lock time of the send button after a code is sent: 60 × 1000 = 60 000 ms, counted down by
     * startCodeTimer in 1000 ms ticks.
     */
    private static final long CODE_WAIT_MILLIS = 60 * 1000;

    private c_2 spiceManager = new c_2(HttpClientSpiceService.class);

    EditText phoneEditView;
    EditText codeEditView;
    Button sendCodeView;
    Button submitView;

    /**
     * Null until a code has been sent; onDestroy checks for that.
     */
    CountDownTimer codeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification_phone);

        String title = getIntent().getStringExtra("title");
        // A missing or empty "title" extra falls back to the default title resource.
        initHeaderView(TextUtils.isEmpty(title) ? getString(R.string.certification_phone_title) : title, true);
        // Must come before any showLoadingDialog call, which does nothing while the dialog is
        // null.
        initLoadingDialog();

        // An absent extra counts as true; a caller passing false skips both checks and always gets
        // the form.
        if (getIntent().getBooleanExtra("needCheckBindPhone", true)) {
            if (Config.hasBindPhone) {
                showBoundPhone();
                // This early return skips all the form setup, so no view field or listener is
                // assigned on this path.
                return;
            }
            // The request is asynchronous: the form below is set up meanwhile and may show until a
            // bound result redirects.
            checkBindPhone();
        }

        phoneEditView = (EditText) ac.a(this, R.id.phone_edit);
        codeEditView = (EditText) ac.a(this, R.id.code_edit);
        sendCodeView = (Button) ac.a(this, R.id.send_code_butn);
        submitView = (Button) ac.a(this, R.id.submit_butn);

        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEditView.getText().toString().trim();
                // After trimming, exactly 11 digits starting with 1 are accepted: "10000000000"
                // passes, while a 10-digit number or one starting with 2 only shows the error
                // text.
                if (!phone.matches("1\\d{10}")) {
                    x.a(CertificationPhoneActivity.this, getString(R.string.certification_phone_wrong_text));
                } else {
                    event("me_phone_send_code");
                    requestCode(phone);
                }
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeEditView.getText().toString().trim();
                // Only an empty code is rejected here; its length and digits are left to the
                // server.
                if (code.length() == 0) {
                    x.a(CertificationPhoneActivity.this, getString(R.string.certification_phone_code_empty_text));
                } else {
                    event("me_phone_submit");
                    bindPhone(code);
                }
            }
        });
    }

    /**
     * Opens AccountActivity with type 3 and finishes, so Back from there doesn't return to this
     * form.
     */
    final void showBoundPhone() {
        Intent intent = new Intent(this, AccountActivity.class);
        intent.putExtra("type", 3);
        startActivity(intent);
        finish();
    }

    /**
     * Asks the server's bind info, as the flag is lost when the app starts again; a bound phone
     * sets the flag and opens the bound-phone screen.
     */
    final void checkBindPhone() {
        JsonRequest<UserBindJson> request = new JsonRequest<UserBindJson>(UserBindJson.class);
        request.setUrl(WebConfig.getUserBindInfo());
        spiceManager.a(request, new com.g.a.a.e.b.c_2<UserBindJson>() {
            @Override
            public void onRequestFailure(e spiceException) {
                // A failed check only logs; the user stays on the form and can bind as usual.
                spiceException.printStackTrace();
            }

            @Override
            public void onRequestSuccess(UserBindJson result) {
                // Both a passing response status and a non-empty phone are needed; otherwise
                // nothing happens.
                if (WebConfig.checkResponseStatus(result) && !TextUtils.isEmpty(result.getResult().getPhone())) {
                    Config.hasBindPhone = true;
                    showBoundPhone();
                }
            }
        });
    }

    /**
     * Asks the server to text a code to the phone. On success the button waits a minute before it
     * can be used again.
     */
    final void requestCode(String phone) {
        // The dialog text is set on each show, since the same dialog serves both sending and
        // binding.
        showLoadingDialog(getString(R.string.certification_phone_sending_text));
        JsonRequest<StringJson> request = new JsonRequest<StringJson>(StringJson.class);
        request.setUrl(WebConfig.getMobileAuthUrl(phone));
        spiceManager.a(request, new com.g.a.a.e.b.c_2<StringJson>() {
            @Override
            public void onRequestFailure(e spiceException) {
                cancelLoadingDialog();
                toast(getString(R.string.net_not_work));
                spiceException.printStackTrace();
            }

            @Override
            public void onRequestSuccess(StringJson result) {
                cancelLoadingDialog();
                // Only code 200 counts as sent; any other code shows the server's message, or the
                // fallback text when it is empty, and the button stays usable.
                if (result.getCode() == 200) {
                    toast(getString(R.string.certification_phone_code_sent_text));
                    // The lock starts only after the server confirms, so a failed send never
                    // disables the button.
                    startCodeTimer();
                } else {
                    toast(TextUtils.isEmpty(result.getMessage())
                            ? getString(R.string.certification_phone_send_failure_text) : result.getMessage());
                }
            }
        });
    }

    final void startCodeTimer() {
        // Disabled first, so taps during the countdown can't send another request.
        sendCodeView.setEnabled(false);
        codeTimer = new CountDownTimer(CODE_WAIT_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division gives whole seconds, e.g. 42 700 ms left shows 42.
                sendCodeView.setText(getString(R.string.certification_phone_wait_text, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Re-enabled and relabelled only when the full minute has run out.
                sendCodeView.setEnabled(true);
                sendCodeView.setText(getString(R.string.certification_phone_send_code_text));
            }
        }.start();
    }

    /**
     * Sends the code back. The server binds the phone the code was texted to.
     */
    final void bindPhone(String code) {
        showLoadingDialog(getString(R.string.certification_phone_binding_text));
        JsonRequest<StringJson> request = new JsonRequest<StringJson>(StringJson.class);
        // Only the code goes into this request; the phone field isn't read again, so editing it
        // after sending has no effect.
        request.setUrl(WebConfig.getUserMobileAuthUrl(code));
        spiceManager.a(request, new com.g.a.a.e.b.c_2<StringJson>() {
            @Override
            public void onRequestFailure(e spiceException) {
                cancelLoadingDialog();
                // The result event is recorded on all three outcomes: transport failure, a non-200
                // code and success.
                event("me_phone_result", "result", "failure");
                toast(getString(R.string.certification_phone_bind_failure_text));
                spiceException.printStackTrace();
            }

            @Override
            public void onRequestSuccess(StringJson result) {
                cancelLoadingDialog();
                if (result.getCode() == 200) {
                    event("me_phone_result", "result", "success");
                    // Set before finish, so opening this screen again with the check on redirects
                    // at once.
                    Config.hasBindPhone = true;
                    // finishTask uses this screen's spiceManager and is called before finish().
                    TaskPresenter.getInstance().finishTask(spiceManager, Config.TASK_ID_BIND_PHONE);
                    EventBus.getDefault().post(new UpdateUserBindEvent());
                    x.a(CertificationPhoneActivity.this, getString(R.string.certification_phone_bind_success_text));
                    finish();
                } else {
                    event("me_phone_result", "result", "failure");
                    toast(TextUtils.isEmpty(result.getMessage())
                            ? getString(R.string.certification_phone_bind_failure_text) : result.getMessage());
                }
            }
        });
    }

    @Override
    protected void onStart() {
        // a(this) runs before super.onStart, and c() runs before super.onStop only when b() is
        // true.
        spiceManager.a(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (spiceManager.b()) {
            spiceManager.c();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancelled so onTick and onFinish don't touch the button after destruction; it is null
        // when no code was sent or the form was skipped.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        super.onDestroy();
    }
}
