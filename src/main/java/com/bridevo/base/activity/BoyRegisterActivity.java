/*
 * Shows one question of a multi-step registration quiz carried in the serialized "model" extra:
 * the question at model.getIndex() becomes the title and each of its answers becomes a button.
 * Tapping an answer stores it as that question's choice, then either starts the activity named by
 * the class_regist_boy_activity string with the index advanced and finishes this one, or submits
 * the whole model after the last question. The skip text, the skip icon and the back key submit at
 * once. The static counters Config.sRegistQAIndex and sRegistQANumber track progress across these
 * screens and drive the step label, the page dots and the protocol notice.
 */
package com.bridevo.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.j;
import com.makeramen.roundedimageview.RoundedImageView;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.PublishConfig;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.helper.IntentHelper;
import com.bridevo.base.model.RegisterBoy;
import com.bridevo.base.presenter.TaskPresenter;
import com.bridevo.base.service.HttpClientSpiceService;

import java.util.List;

public class BoyRegisterActivity extends BaseRegistAcitivity {
    private TextView titleQuestion;
    RegisterBoy model;
    /**
     * Given to submitUserInfo and the statistics task; onStart calls its a(this) and onStop its
     * c(), so it follows this screen's start and stop.
     */
    c_2 spiceManager = new c_2(
            HttpClientSpiceService.class);
    private LinearLayout layout_2;
    /**
     * Index of the question shown, fixed in onCreate and read by every answer listener.
     */
    int currentIndex;
    private List<String> list;
    private TextView userProtocolPrefixView;
    private TextView userProtocolView;
    private ImageView right_tiaoguo;
    private Button like_title;
    /**
     * Avatar sets chosen by question index modulo their length, e.g. index 4 with three images
     * uses the second entry.
     */
    int[] imgBoy = {R.mipmap.avatar_2, R.mipmap.avatar_4, R.mipmap.avatar_6};
    int[] imgGril = {R.mipmap.avatar_1, R.mipmap.avatar_3, R.mipmap.avatar_5};
    private RoundedImageView imageView;
    private LinearLayout user_protocol_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        model = (RegisterBoy) getIntent().getSerializableExtra("model");

        // Style 1 uses the guide layout with numbered page dots; any other value uses the plain
        // layout with divider lines between answers.
        if (PublishConfig.getFeatureBuilder().getRegistStyle() == 1) {
            setContentView(R.layout.zzf_girl_register_guide2);
            initPageNum((LinearLayout) ac.a(this, R.id.page_num_container),
                    Config.sRegistQAIndex,
                    Config.sRegistQANumber);
        } else {
            setContentView(R.layout.activity_boy_register);
        }
        if (Config.getUser(true) == null) {
            finish();
        }

        initLoadingDialog();
        initHeaderView("回答问题", false);
        headerView.showRightTextView(
                getString(R.string.register_skip_text),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitUserInfo(model, spiceManager);
                    }
                });

        //boy_question
        titleQuestion = (TextView) ac.a(this, R.id.register_boy_question_title);
        layout_2 = (LinearLayout) ac.a(this, R.id.register_boy_layout);
        right_tiaoguo = (ImageView) ac.a(this, R.id.right_tiaoguo);
        // The null checks let this screen work with layouts that lack the skip icon or the step
        // button.
        if (right_tiaoguo != null) {
            right_tiaoguo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitUserInfo(model, spiceManager);
                }
            });
        }

        like_title = (Button) ac.a(this, R.id.like_title);
        if (like_title != null) {
            // Appends the step as index/total, e.g. step 2 of 5 adds "2/5".
            like_title.setText(getString(R.string.register_perfect_data_text) + Config.sRegistQAIndex + "/" + Config.sRegistQANumber);
        }
        imageView = (RoundedImageView) ac.a(this, R.id.imageView);
        user_protocol_content = (LinearLayout) ac.a(this, R.id.user_protocol_content);
        // An empty nickname picks from imgGril and a set nickname from imgBoy, both indexed the
        // same way.
        if (TextUtils.isEmpty(model.getNickname())) {
            imageView.setImageResource(imgGril[model.getIndex() % imgGril.length]);
        } else {
            imageView.setImageResource(imgBoy[model.getIndex() % imgBoy.length]);
        }

        currentIndex = model.getIndex();
        // currentIndex must be a valid position in model.getList(), or get throws here.
        titleQuestion.setText(model.getList().get(currentIndex).getTitle());
        list = model.getList().get(currentIndex).getList();
        // One full-width divider of height 1 with a top margin of j.a(5), shared by all dividers;
        // added only in the non-style-1 layout and never before the first answer.
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        mLayoutParams.topMargin = j.a(5);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Button button;
                if (PublishConfig.getFeatureBuilder().getRegistStyle() == 1) {
                    button = (Button) LayoutInflater.from(BoyRegisterActivity.this).inflate(R.layout.zzf_widget_register_choice_button, layout_2, false);
                } else {
                    button = (Button) LayoutInflater.from(BoyRegisterActivity.this).inflate(R.layout.widget_register_choice_button, layout_2, false);
                    if (i != 0) {
                        View v1 = new View(BoyRegisterActivity.this);
                        v1.setBackgroundColor(getResources().getColor(R.color.global_item_divider_color));
                        v1.setLayoutParams(mLayoutParams);
                        layout_2.addView(v1);
                    }
                }
                button.setText(list.get(i));
                layout_2.addView(button);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saves the button's displayed text, so the stored choice is exactly the
                        // answer string shown.
                        model.getList().get(currentIndex).setChoice(button.getText().toString());
                        // With 3 questions, answering index 0 or 1 opens the next screen and
                        // answering index 2 submits.
                        if (currentIndex + 1 < model.getList().size()) {
                            model.setIndex(currentIndex + 1);
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("model", model);
                            intent.putExtras(bundle);
                            intent.setClassName(getPackageName(), getString(R.string.class_regist_boy_activity));
                            startActivity(intent);
                            // The shared step counter is advanced only when moving forward, so the
                            // next screen's label and dots show the next step; submitting leaves
                            // it unchanged.
                            Config.sRegistQAIndex++;
                            // Finishing keeps a single quiz screen on the stack while the model
                            // moves on in the intent.
                            finish();
                        } else {
                            submitUserInfo(model, spiceManager);
                        }
                    }
                });
            }
        }

        userProtocolPrefixView = (TextView) ac.a(this, R.id.user_protocol_prefix);
        userProtocolView = (TextView) ac.a(this, R.id.user_protocol);
        // Fills the app name into the protocol prefix text.
        userProtocolPrefixView.setText(String.format(getString(R.string.register_user_protocol_prefix_text),
                getString(R.string.app_name)));

        userProtocolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = IntentHelper.getWebViewIntent(BoyRegisterActivity.this);
                intent.putExtra("url", WebConfig.getUserProtocolUrl());
                startActivity(intent);
            }
        });

        // The protocol notice shows only for a user whose sex is "1" and only while the step
        // counter is 1.
        if (Config.getUser() != null && "1".equals(Config.getUser().getSex())) {

            if (Config.sRegistQAIndex == 1) {
                user_protocol_content.setVisibility(View.VISIBLE);
            } else {
                user_protocol_content.setVisibility(View.GONE);
            }
        } else {
            user_protocol_content.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onStart() {
        // spiceManager.a(this) is called before statisticsTask receives the manager with code "8",
        // every time the screen starts.
        spiceManager.a(this);
        TaskPresenter.getInstance().statisticsTask(spiceManager,
                "8");
        super.onStart();
    }

    @Override
    protected void onStop() {
        // c() is called only when b() returns true.
        if (spiceManager.b()) {
            spiceManager.c();
        }
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back submits the collected answers, and super still receives the key afterwards, so the
        // default back handling also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            submitUserInfo(model, spiceManager);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rebuilds the progress row: one numbered view per step, counted from 1, with a j.a(30) by
     * j.a(2) bar between neighbours. The step equal to index is enabled, sized j.a(22) instead of
     * j.a(20) and given the pressed colour, e.g. index 2, total 3 gives 1, bar, [2], bar, 3.
     */
    protected void initPageNum(LinearLayout viewById, int index, int total) {
        viewById.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(j.a(30), j.a(2));

        LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(j.a(22), j.a(22));
        LinearLayout.LayoutParams nochekParams = new LinearLayout.LayoutParams(j.a(20), j.a(20));
        // A total of 0 leaves the row empty, and an index outside 1..total highlights no step.
        for (int i = 0; i < total; i++) {
            TextView mTextChoice = new TextView(this);
            View view = new View(this);
            if (i + 1 == index) {
                mTextChoice.setEnabled(true);
                mTextChoice.setLayoutParams(checkParams);
                mTextChoice.setTextColor(getResources().getColor(R.color.global_primary_color_pressed));
            } else {
                mTextChoice.setLayoutParams(nochekParams);
                mTextChoice.setEnabled(false);
                mTextChoice.setTextColor(getResources().getColor(R.color.global_primary_text_color_white));
            }
            mTextChoice.setGravity(Gravity.CENTER);
            mTextChoice.setBackgroundDrawable(getResources().getDrawable(R.drawable.zzf_page_num_bg_selector));
            mTextChoice.setText(String.valueOf(i + 1));
            mTextChoice.setTextSize(12f);
            viewById.addView(mTextChoice);
            // No bar is added after the last step.
            if (i != total - 1) {
                view.setLayoutParams(params);
                view.setBackgroundColor(getResources().getColor(R.color.zzf_register_bg_bar));
                viewById.addView(view);
            }
        }

    }

}
