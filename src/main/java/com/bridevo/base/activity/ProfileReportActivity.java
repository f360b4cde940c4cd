/*
 * Lets the user write a report of up to 100 characters about the profile whose id arrives in the
 * "user_id" intent extra, and sends it as a request through spiceManager. A text watcher caps the
 * input, keeps the count label at "n/100" and enables submit only when there is text. The click
 * handler then rejects whitespace-only text before calling report. spiceManager is handed the
 * activity in onStart, and in onStop c() is called when b() returns true, so requests are made
 * between those two calls.
 */
package com.bridevo.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.g.a.a.c.a.e;
import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.x;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.base.webservices.JsonRequest;
import com.bridevo.base.webservices.json.StringJson;

public class ProfileReportActivity extends ExtendBaseActivity {
    /**
     * Caps the report text and is also the denominator shown in the count label.
     */
    private static final int COUNT_MAX = 100;

    private c_2 spiceManager = new c_2(HttpClientSpiceService.class);

    EditText editText;
    private TextView countView;
    Button submitView;
    private String reportId;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_report);
        Intent intent = getIntent();
        // Id of the profile being reported. It is null if the launching intent left out the extra,
        // and it is passed on to the report URL as is.
        reportId = intent.getStringExtra("user_id");
        initHeaderView(getTitle().toString(), true);
        editText = (EditText) ac.a(this, R.id.content);
        countView = (TextView) ac.a(this, R.id.count);
        submitView = (Button) ac.a(this, R.id.submit);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Pasting 120 characters keeps only the first 100. setText re-enters this watcher,
                // which then finds 100 and skips the cut, so both the nested call and this one
                // show "100/100".
                if (editText.length() > COUNT_MAX) {
                    String sub = editText.getText().toString().substring(0, COUNT_MAX);
                    editText.setText(sub);
                }
                
                int length = editText.length();
                updateCount(length);

                // Submit follows the raw length, so spaces alone enable it; the click handler
                // catches that case.
                if (length == 0) {
                    submitView.setEnabled(false);
                } else {
                    submitView.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                event("report_submit");
                // The text is trimmed so that text made only of spaces or line breaks gets the
                // empty message instead of a request.
                if(TextUtils.isEmpty(editText.getText().toString().trim())){
                    x.a(ProfileReportActivity.this, getString(R.string.report_message_empty));
                }else{
                	report();  
                }
            }
        });

        // Shows "0/100" before any typing, since the watcher updates the label only on changes.
        updateCount(0);
    }

    final void report() {
        String toUserId = Config.getUserId();
        JsonRequest<StringJson> request = new JsonRequest<>(StringJson.class);
        // The report text is URL-encoded because it is built into the URL rather than posted as
        // parameters; the user id from Config and reportId go in alongside it.
        request.setUrl(WebConfig.getProfileReportUrl(toUserId, reportId, android.net.Uri.encode(editText.getText().toString())));
        spiceManager.a(request, new com.g.a.a.e.b.c_2<StringJson>() {
            @Override
            public void onRequestFailure(e exception) {
                x.a(getApplicationContext() ,getString(R.string.report_message_failure));
                exception.printStackTrace();
            }

            @Override
            public void onRequestSuccess(StringJson json) {
                // Only code 200 shows the success message, clears the field and closes the screen.
                // Any other code leaves the screen as it is and shows no message.
                if (json.getCode() == 200) {
                	x.a(ProfileReportActivity.this, getString(R.string.report_message_success));
                    editText.setText("");
                    finish();
                }
                    
            }
        });
    }

    final void updateCount(int count) {

        // For example, 37 typed characters give "37/100".
        String countText = count + "/" + COUNT_MAX;
        countView.setText(countText);
    }

    @Override
    protected void onStart() {
        // Runs before super.onStart and pairs with the b() and c() calls in onStop.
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

}
