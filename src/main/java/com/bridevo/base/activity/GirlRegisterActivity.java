/*
 * Registration step where the user picks a nickname. The RegisterBoy model arrives in the "model"
 * intent extra, receives the validated nickname and is passed on to the next screen, whose class
 * name comes from a string resource. Skip and the back key instead submit the model through the
 * inherited submitUserInfo with this screen's spiceManager. A random nickname can be built from
 * Config's word lists. spiceManager gets a(this) in onStart and c() in onStop.
 */
package com.bridevo.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.x;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.event.FinishRegistEvent;
import com.bridevo.base.helper.IntentHelper;
import com.bridevo.base.model.Nickname;
import com.bridevo.base.model.RegisterBoy;
import com.bridevo.base.presenter.TaskPresenter;
import com.bridevo.base.service.HttpClientSpiceService;

import de.greenrobot.event.EventBus;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GirlRegisterActivity extends BaseRegistAcitivity {

    EditText nicknameEditText;
    /**
     * Registration data read from the intent in onCreate. It is updated here and forwarded whole,
     * either to the next screen or to submitUserInfo.
     */
    RegisterBoy model;
    private TextView userProtocolPrefixView;
    private TextView userProtocolView;
    private Button nextBtn;
    private TextView changeNicknameView;
    /**
     * Created with HttpClientSpiceService.class and shared by submitUserInfo and the statistics
     * task.
     */
    c_2 spiceManager = new c_2(HttpClientSpiceService.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_girl_register);
        initLoadingDialog();

        // The title shows step 1 of Config.sRegistQANumber: with 5 it ends in "1/5". The next call
        // passes a fixed title string instead.
        initHeaderView(getResources().getString(R.string.register_perfect_data_text) + "1/" + Config.sRegistQANumber, false);
        initHeaderView("回答问题", false);
        headerView.showRightTextView(getResources().getString(R.string.register_skip_text), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new FinishRegistEvent());
                // Skipping never reads the nickname field, so the model is submitted as it arrived
                // in the intent.
                submitUserInfo(model, spiceManager);
            }
        });
        nicknameEditText = (EditText) ac.a(this, R.id.nickname);
        nextBtn = (Button) ac.a(this, R.id.next);
        changeNicknameView = (TextView) ac.a(this, R.id.change_nickname);
        model = (RegisterBoy) getIntent().getSerializableExtra("model");
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                event("regist_nickname");
                // Nickname must consist of Chinese characters only
                String regEx = "^[\\u4e00-\\u9fa5]+$";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(nicknameEditText.getText().toString());
                // Checks run in order: empty, then shorter than 2 characters, then not all
                // Chinese. "李" gets the too-short toast, "Li明" the Chinese-only toast, and "李明"
                // passes. The regex is anchored at both ends, so find() succeeds only when every
                // character lies in U+4E00 to U+9FA5.
                if (TextUtils.isEmpty(nicknameEditText.getText())) {
                    x.a(GirlRegisterActivity.this, getResources().getString(R.string.girl_regist_entry_nick_text));
                } else if (nicknameEditText.getText().length() < 2) {
                    x.a(GirlRegisterActivity.this, getResources().getString(R.string.toast_nick_tooshor_text));
                } else if (!m.find()) {
                    toast(getString(R.string.toast_only_input_chinese_text));
                } else {
                    model.setNickname(nicknameEditText.getText().toString().trim());
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("model", model);
                    intent.putExtras(bundle);
                    intent.setClassName(getPackageName(), getString(R.string.class_regist_boy_activity));
                    startActivity(intent);
                    // Advances the step counter kept statically in Config, which later screens
                    // see. finish() then closes this screen so back does not return to it.
                    Config.sRegistQAIndex ++;
                    finish();
                }
            }
        });
        userProtocolPrefixView = (TextView) ac.a(this, R.id.user_protocol_prefix);
        userProtocolView = (TextView) ac.a(this, R.id.user_protocol);
        userProtocolPrefixView.setText(String.format(getString(R.string.register_user_protocol_prefix_text), getString(R.string.app_name)));
        userProtocolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                event("regist_protocol");
                Intent intent = IntentHelper.getWebViewIntent(GirlRegisterActivity.this);
                intent.putExtra("url", WebConfig.getUserProtocolUrl());
                startActivity(intent);
            }
        });

        changeNicknameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initNickname();
            }
        });

    }

    /**
     * Fills the field with a random "adjective的noun" nickname built from Config's comma-separated
     * lists and puts the cursor at its end. For example, adjectives "a,b" and noun "c" give "a的c"
     * or "b的c". Any exception, such as a null from Config.getNickname(), is printed and leaves the
     * field unchanged.
     */
    public void initNickname() {
        try {
            Nickname nickname = Config.getNickname();
            String[] adjectives = nickname.getAdjective().split(",");
            String[] nouns = nickname.getNoun().split(",");

            Random random = new Random();
            int adjective = random.nextInt(adjectives.length);
            int noun = random.nextInt(nouns.length);
            String nicknameString = adjectives[adjective] + "的" + nouns[noun];
            nicknameEditText.setText(nicknameString);
            nicknameEditText.setSelection(nicknameString.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back submits the model as it stands, then still defers to the superclass key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            submitUserInfo(model, spiceManager);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        spiceManager.a(this);
        // Runs after spiceManager.a(this) and passes the same spiceManager with the code "8".
        TaskPresenter.getInstance().statisticsTask(spiceManager, "8");
        super.onStart();
    }

    @Override
    public void onStop() {
        // c() is called only when b() returns true, and pairs with the a(this) call in onStart.
        if (spiceManager.b()) {
            spiceManager.c();
        }
        super.onStop();
    }
}
