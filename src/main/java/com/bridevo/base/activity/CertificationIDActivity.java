/*
 * Collects a name and an ID-card number, checks both locally, and submits them in one request
 * through spiceManager. On a 200 reply it posts UpdateAuthEvent and closes; any other outcome
 * leaves the screen open.
 */
package com.bridevo.base.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.g.a.a.c.a.e;
import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.x;
import com.bridevo.base.R;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.event.UpdateAuthEvent;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.base.util.CheckUtil;
import com.bridevo.base.webservices.JsonRequest;
import com.bridevo.base.webservices.json.StringJson;
import com.bridevo.base.widget.form.FormView;
import de.greenrobot.event.EventBus;

/**
 * Description 身份认证
 *
 */
public class CertificationIDActivity extends ExtendBaseActivity {
    private c_2 spiceManager = new c_2(HttpClientSpiceService.class);
    FormView name_edit, id_edit;
    private Button submit_butn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.certification_identity_card);
        initHeaderView("身份认证", true);

        initView();
    }

    private void initView() {
        name_edit = (FormView) ac.a(this, R.id.name_edit);
        id_edit = (FormView) ac.a(this, R.id.id_edit);
        submit_butn = (Button) ac.a(this, R.id.submit_butn);
        submit_butn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs on every tap, before any validation, so rejected input is counted too.
                event("me_id_submit");
                // Checks run in order: blank name, blank ID, then ID format. The first failure
                // passes its message to x.a and returns, so each tap gets at most one message.
                // Blank means null, or nothing left after trim.
                if (name_edit.getFormValue() == null || name_edit.getFormValue().toString().trim().length() == 0) {
                    x.a(CertificationIDActivity.this, "请填写姓名");
                    return;
                }
                if (id_edit.getFormValue() == null || id_edit.getFormValue().toString().trim().length() == 0) {
                    x.a(CertificationIDActivity.this, "请填写身份证");
                    return;
                }
                // Reached only once the ID is known to be non-blank, so the trimmed value checked
                // here is never empty.
                if (!CheckUtil.checkIsCard(id_edit.getFormValue().toString().trim())) {
                    x.a(CertificationIDActivity.this, "身份证不合符法");
                    return;
                }
                // Both values are trimmed again, so the request carries exactly the strings that
                // passed validation.
                requestNetworkData(name_edit.getFormValue().toString().trim(), id_edit.getFormValue().toString().trim());
            }
        });
    }

    final void requestNetworkData(String name, String id) {
        JsonRequest<StringJson> jsonRequestUpdateUser = new JsonRequest<StringJson>(StringJson.class);
        // Arguments go in the order ID, name, then an empty string.
        jsonRequestUpdateUser.setUrl(WebConfig.getUserAuthUrl(id, name, ""));
        spiceManager.a(jsonRequestUpdateUser, new com.g.a.a.e.b.c_2<StringJson>() {
            @Override
            public void onRequestFailure(e spiceException) {
                // A transport failure records failure, shows a submit-failed message and keeps the
                // screen open.
                event("me_id_result", "result", "failure");
                toast("提交数据失败");
                spiceException.printStackTrace();
            }


            @Override
            public void onRequestSuccess(StringJson bodyJson) {
                // Only code 200 counts as success. It posts UpdateAuthEvent so subscribers
                // elsewhere can react, passes the awaiting-review message to x.a and finishes. Any
                // other code only records failure, and the screen stays open.
                if (bodyJson.getCode() == 200) {
                    event("me_id_result", "result", "success");
                    EventBus.getDefault().post(new UpdateAuthEvent());
                    x.a(CertificationIDActivity.this, "提交成功,等待审核!");
                    finish();
                } else {
                    event("me_id_result", "result", "failure");
                }
            }
        });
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
