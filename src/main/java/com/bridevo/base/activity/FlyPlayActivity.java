/*
 * Runs the adventure screen. Tapping start animates clouds and the plane, and handler1 then makes
 * up to two attempts to fetch a user and a random question for that user. When an attempt
 * succeeds, the screen opens ChatActivity, sends the question as a chat message over
 * WebSocketManager, posts it on EventBus and closes. inQuestion is sent once in onCreate, and
 * outQuestion closes the screen whatever the server returns. isStop, count and the two handlers
 * are shared between click handling, the retry loop, cancel and onDestroy.
 */
package com.bridevo.base.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.g.a.a.c.a.e;
import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.x;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.model.AdventureUser;
import com.bridevo.base.presenter.MessagePresenter;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.base.webservices.JsonRequest;
import com.bridevo.base.webservices.json.AdventureUserJson;
import com.bridevo.base.webservices.json.RandomQaJson;
import com.bridevo.base.webservices.json.StringJson;
import com.bridevo.base.widget.CommonDialog;
import com.bridevo.base.widget.popup.BottomPopupWindow;
import com.bridevo.base.widget.popup.EventAciton;
import com.bridevo.base.websocket.WebSocketManager;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;

/**
 * Description: 大冒险玩法
 *  */

public class FlyPlayActivity extends ExtendBaseActivity implements View.OnClickListener {

    private ImageView left;

    private ImageView right;
    private ImageView plane;
    private ImageView plane_bg2, plane_bg3;
    private TextView tv_pipei;

    c_2 spiceManager = new c_2(HttpClientSpiceService.class);
    private CommonDialog dialog;
    private ImageView start;
    private TranslateAnimation translateAnimation2, translateAnimation3;
    TranslateAnimation translateAnimation4;
    /**
     * True while idle. The start button plays when this is true and cancels when it is false,
     * flipping the flag on each tap.
     */
    public boolean isStop = true;
    private ObjectAnimator animator;
    /**
     * Attempt budget for the whole activity. It is never reset, so repeated start/stop cycles draw
     * from the same remaining count.
     */
    int count = 3;
    /**
     * Runs only the delayed second cloud animation posted in playPlane.
     */
    Handler handler = new Handler();
    BottomPopupWindow bottomp=null;

    /**
     * Retry loop, traced from count 3. The first message makes it 2 and calls getQuestion; the
     * next, 4000 ms later, makes it 1 and calls again; the third makes it 0 and stops. So there
     * are at most two getQuestion calls per activity, and once count reaches 0 later messages only
     * decrement it.
     */
    Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                count--;
                if (count > 0) {
                    getQuestion();
                    handler1.sendEmptyMessageDelayed(2, 4000);
                }
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fly_play);
        initLoadingDialog();
        init();
        // inQuestion is sent once per creation, and its reply body is not used.
        inQuestion();
    }

    ImageView plane_bg;

    private void init() {
        left = (ImageView) ac.a(this, R.id.left);
        right = (ImageView) ac.a(this, R.id.right_image);
        plane = (ImageView) ac.a(this, R.id.plane);
        plane_bg = (ImageView) ac.a(this, R.id.plane_bg1);
        plane_bg2 = (ImageView) ac.a(this, R.id.plane_bg2);
        plane_bg3 = (ImageView) ac.a(this, R.id.plane_bg3);

        tv_pipei = (TextView) ac.a(this, R.id.tv_pipei);
        start = (ImageView) ac.a(this, R.id.start);
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        plane.setOnClickListener(this);
        // plane gets this listener too, but its id matches no branch in onClick, so tapping it
        // does nothing.
        start.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.start) {
            if (isStop) {
                playPlane();
                isStop = false;
            } else {
                cancel();
                isStop = true;
            }

        } else if (i == R.id.left) {
            // left exits immediately through outQuestion; right_image first asks through a bottom
            // popup.
            outQuestion();
        } else if (i == R.id.right_image) {
            exitToLogin();
        }
    }

    public void getQuestion() {
        JsonRequest<AdventureUserJson> jsonRequest = new JsonRequest<>(AdventureUserJson.class);
        jsonRequest.setUrl(WebConfig.getQuestionAD(Config.getUserId()));

        spiceManager.a(jsonRequest, new com.g.a.a.e.b.c_2<AdventureUserJson>() {
            @Override
            public void onRequestFailure(e spiceException) {

            }

            @Override
            public void onRequestSuccess(final AdventureUserJson bodyJson) {
                // A non-200 reply or a failure of this first request is ignored. The next handler1
                // message, if budget remains, tries again.
                if (bodyJson.getCode() == 200) {
                    final AdventureUser result = bodyJson.getResult();
                    JsonRequest<RandomQaJson> jsonRequest = new JsonRequest<>(RandomQaJson.class);
                    jsonRequest.setUrl(WebConfig.getRandomQA_new(result.getUser_id(), false));
                    spiceManager.a(jsonRequest, new com.g.a.a.e.b.c_2<RandomQaJson>() {
                        @Override
                        public void onRequestFailure(e spiceException) {
                            toast(getResources().getString(R.string.toast_create_truth_failure_text));
                            spiceException.printStackTrace();
                        }

                        @Override
                        public void onRequestSuccess(RandomQaJson bodyJson) {
                            // Pending handler1 messages are removed first, so no further attempt
                            // runs while this screen is closing.
                            if (WebConfig.checkResponseStatus(bodyJson)) {
                                handler1.removeCallbacksAndMessages(null);
                                // ChatActivity is started before the question message is sent, and
                                // user_hot is put as false.
                                Intent intent=new Intent(FlyPlayActivity.this, ChatActivity.class);
                                intent.putExtra("user_id", result.getUser_id());
                                intent.putExtra("user_name", result.getUserName());
                                if(result!=null){
                                    intent.putExtra("user_hot", false);
                                }
                                startActivity(intent);
                                // Builds the opening question. Content is the
                                // chat_we_play_truth_text prefix plus the question title, options
                                // come from Config.formatQaOptions, media is qa, and the message
                                // is addressed to the fetched user.
                                String options = Config.formatQaOptions(bodyJson.getResult());
                                com.bridevo.base.model.Message msgone = new com.bridevo.base.model.Message();
                                msgone.setType("message");
                                msgone.setContent(getString(R.string.chat_we_play_truth_text) + bodyJson.getResult().getTitle());
                                msgone.setOptions(options);
                                msgone.setMedia("qa");
                                msgone.setTo_client_id(result.getUser_id());
                                msgone.setImg(result.getUserImg());
                                msgone.setUser_name(result.getUserName());
                                msgone.setLocal_show_time(1);
                                // The same Message is sent over WebSocketManager, counted against
                                // the user via addQaLimit, and posted on EventBus before this
                                // screen finishes.
                                WebSocketManager.sendMessage(msgone);

                                MessagePresenter.getInstance().addQaLimit(result.getUser_id());
                                EventBus.getDefault().post(msgone);
                                finish();
                            } else {
                                // Any other status passes toast_truth_to_much_text to x.a and
                                // leaves the retry loop running.
                                x.a(FlyPlayActivity.this, getString(R.string.toast_truth_to_much_text));
                            }
                            // Reached in both branches, but not when this second request fails.
                            cancelLoadingDialog();
                        }
                    });

                }
            }

        });
    }

    /**
     * Returns the screen to idle: restores the start icon and plane_bg3 and hides tv_pipei. It
     * clears both handlers, which drops the delayed cloud start and any pending attempts, and
     * cancels each of the four animations playPlane creates.
     */
    public void cancel() {
        start.setImageResource(R.mipmap.dong_31);
        tv_pipei.setVisibility(View.GONE);
        plane_bg3.setVisibility(View.VISIBLE);
        handler.removeCallbacksAndMessages(null);
        handler1.removeCallbacksAndMessages(null);
        if (animator != null) {
            animator.cancel();
        }
        if (translateAnimation3 != null) {
            translateAnimation3.cancel();
        }
        if (translateAnimation2 != null) {
            translateAnimation2.cancel();
        }
        if (translateAnimation4 != null) {
            translateAnimation4.cancel();
        }
    }

    public void playPlane() {
        // The first attempt comes 2000 ms after start; later ones follow every 4000 ms through
        // handler1.
        handler1.sendEmptyMessageDelayed(2, 2000);
        start.setImageResource(R.mipmap.dong_puase);
        plane_bg3.setVisibility(View.GONE);
        tv_pipei.setVisibility(View.VISIBLE);

        // 从右侧到左侧移动  云层1
        translateAnimation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        // Layer 1 slides from its own position to one width left in 5000 ms. At 5000 ms the
        // handler below replaces it on plane_bg with translateAnimation4, which cuts its repeat
        // short.
        translateAnimation2.setDuration(5000);
        translateAnimation2.setRepeatCount(1);
        //设置动画重复模式
        translateAnimation2.setRepeatMode(Animation.RESTART); //从头开始
        translateAnimation2.setInterpolator(new LinearInterpolator());  //速度不变
        translateAnimation2.setFillAfter(true);   //保留动画结果状态
        plane_bg.startAnimation(translateAnimation2);
        // 从右侧到左侧移动  云层2
        translateAnimation3 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        // Layer 2 starts one width to the right and crosses to one width left every 10000 ms. It
        // repeats 1000 times, giving 1001 runs, about 2.8 hours.
        translateAnimation3.setDuration(10000);
        translateAnimation3.setRepeatCount(1000);
        //设置动画重复模式
        translateAnimation3.setRepeatMode(Animation.RESTART); //从头开始
        translateAnimation3.setInterpolator(new LinearInterpolator());  //速度不变
        translateAnimation3.setFillAfter(true);   //保留动画结果状态
        plane_bg2.startAnimation(translateAnimation3);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Takes over plane_bg with the same right-to-left loop as layer 2, so from 5000 ms
                // on both cloud layers loop 5000 ms apart.
                translateAnimation4 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, -1,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                translateAnimation4.setDuration(10000);
                translateAnimation4.setRepeatCount(1000);
                //设置动画重复模式
                translateAnimation4.setRepeatMode(Animation.RESTART); //从头开始
                translateAnimation4.setInterpolator(new LinearInterpolator());  //速度不变
                translateAnimation4.setFillAfter(true);   //保留动画结果状态
                plane_bg.startAnimation(translateAnimation4);
            }
        }, 5000);

        // The plane bobs 60 px down, then 60 px above its rest spot, then back, over 4000 ms per
        // cycle.
        this.animator = ObjectAnimator.ofFloat(plane, "translationY", 0, 60, -60, 0);
        this.animator.setInterpolator(new LinearInterpolator());
        this.animator.setDuration(4000L);
        this.animator.setRepeatMode(ObjectAnimator.RESTART);
        this.animator.setRepeatCount(1000);
        this.animator.start();
    }

    public void exitToLogin() {
        ArrayList<EventAciton> eventActionList1 = new ArrayList<>();
        // The only popup action exits through outQuestion, dismisses the popup and clears pending
        // attempts.
        eventActionList1.add(new EventAciton("退出大冒险", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                outQuestion();
                bottomp.dismiss();
                handler1.removeCallbacksAndMessages(null);

            }
        }));
        bottomp = new BottomPopupWindow(this, eventActionList1);
        bottomp.showAtLocation(right, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected void onDestroy() {
        // Drops the delayed cloud start and any pending attempt, so neither runs after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        handler1.removeCallbacksAndMessages(null);
        if (animator != null) {
            animator.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        if (spiceManager.b()) {
            spiceManager.c();
        }
        super.onStop();
    }

    @Override
    protected void onStart() {
        spiceManager.a(this);
        super.onStart();
    }

    public void inQuestion() {
        JsonRequest<StringJson> jsonRequest = new JsonRequest<>(StringJson.class);
        jsonRequest.setUrl(WebConfig.getQuestionIn());

        spiceManager.a(jsonRequest, new com.g.a.a.e.b.c_2<StringJson>() {
            @Override
            public void onRequestFailure(e spiceException) {
                spiceException.printStackTrace();
            }

            @Override
            public void onRequestSuccess(final StringJson bodyJson) {
            }
        });
    }

    public void outQuestion() {
        // The loading dialog is dismissed and the activity finished on both success and failure,
        // so leaving never depends on the server reply.
        showLoadingDialog("正在退出大冒险");
        JsonRequest<StringJson> jsonRequest = new JsonRequest<>(StringJson.class);
        jsonRequest.setUrl(WebConfig.getQuestionOut(Config.getUserId()));

        spiceManager.a(jsonRequest, new com.g.a.a.e.b.c_2<StringJson>() {
            @Override
            public void onRequestFailure(e spiceException) {
                cancelLoadingDialog();
                finish();
            }

            @Override
            public void onRequestSuccess(final StringJson bodyJson) {
                cancelLoadingDialog();
                finish();
            }
        });
    }

}
