/*
 * Runs the first registration screen, where the user picks a sex and an age from 18 to 70 and
 * submits them through UserPresenter. On success it stores the returned id, token and user in
 * Config, asks ConfigPresenter to initialise user info, and fetches the registration question list
 * for the chosen sex. With no questions it goes to the main screen. Otherwise it builds a
 * RegisterBoy model, with each question's answer list read by reflection from the dictionary, and
 * opens the Boy or Girl follow-up screen. The currentSex and currentAge fields are shared between
 * the click listeners and regist(), and a FinishRegistEvent on EventBus closes this screen.
 */
package com.bridevo.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.x;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.event.FinishRegistEvent;
import com.bridevo.base.helper.IntentHelper;
import com.bridevo.base.model.Register;
import com.bridevo.base.model.RegisterBoy;
import com.bridevo.base.model.RegisterBoyQaModel;
import com.bridevo.base.model.RegisterQa;
import com.bridevo.base.presenter.ConfigPresenter;
import com.bridevo.base.presenter.UserPresenter;
import com.bridevo.base.presenter.callback.PCallBack;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.custom.HWheelView;

import de.greenrobot.event.EventBus;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends BaseRegistAcitivity {

    /**
     * Every presenter request made here gets this manager, which is started in onStart and checked
     * and stopped in onStop.
     */
    c_2 spiceManager = new c_2(HttpClientSpiceService.class);
    private HWheelView ageWheelView;
    ImageView sexManBtn;
    ImageView sexWomanBtn;
    private Button submitBtn;
    private TextView userProtocolPrefixView;
    private TextView userProtocolView;
    /**
     * Age labels for the wheel, one string per year from 18 through 70, which is 53 entries; a
     * wheel position maps back to an age by adding 18.
     */
    private ArrayList<String> arrlist = new ArrayList<String>();
    /**
     * "1" is male and "0" is female. onCreate sets it to "1" before the user can act, so the
     * empty-string check in regist() only matters if that default is removed.
     */
    String currentSex = "";
    /**
     * 当前年龄
     */
    private int currentAge = 25;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored token or a "login" extra starts the login screen, but this activity still goes
        // on to build its own layout.
        boolean islogin = getIntent().getBooleanExtra("login",false);
        if(!TextUtils.isEmpty(Config.getUserToken())|| islogin) {
            Intent intent = new Intent();
            intent.setClassName(this.getPackageName(), getString(R.string.class_login_activity));
            startActivity(intent);
        }
        setContentView(R.layout.activity_register);
        initCustomHeaderView();
        initLoadingDialog();
        ageWheelView = ac.a(this, R.id.age_wheel);
        sexManBtn = ac.a(this, R.id.sex_man);
        sexWomanBtn = ac.a(this, R.id.sex_woman);
        submitBtn = ac.a(this, R.id.submit);
        userProtocolPrefixView = ac.a(this, R.id.user_protocol_prefix);
        userProtocolView = ac.a(this, R.id.user_protocol);
        for (int i = 18; i <= 70; i++) {
            arrlist.add(String.valueOf(i));
        }
        ageWheelView.setItems(arrlist);
        ageWheelView.setAdditionCenterMark("岁");
        // Index 7 is the label "25", which keeps the wheel in step with the default currentAge.
        ageWheelView.selectIndex(7);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When there is no network, regist() is skipped, so no loading dialog or request
                // starts.
                if (isNetworkConnected()) {
                    regist();
                }
            }
        });
        currentSex = "1";
        sexManBtn.setImageResource(R.mipmap.pl_regist_sex_man_selected);
        sexWomanBtn.setImageResource(R.mipmap.pl_regist_sex_woman_unselected);
        sexManBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentSex = "1";
                sexManBtn.setImageResource(R.mipmap.pl_regist_sex_man_selected);
                sexWomanBtn.setImageResource(R.mipmap.pl_regist_sex_woman_unselected);
                toastSexTip();
            }
        });
        sexWomanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentSex = "0";
                sexManBtn.setImageResource(R.mipmap.pl_regist_sex_man_unselected);
                sexWomanBtn.setImageResource(R.mipmap.pl_regist_sex_woman_selected);
                toastSexTip();
            }
        });

        // The format placeholder in the prefix string is filled with a fixed word.
        userProtocolPrefixView.setText(String.format(getString(R.string.register_user_protocol_prefix_text), "交往"));

        userProtocolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                event("regist_protocol");

                Intent intent = IntentHelper.getWebViewIntent(RegisterActivity.this);
                intent.putExtra("url", WebConfig.getUserProtocolUrl());
                startActivity(intent);
            }
        });
        // Registration here is paired with the unregister in onDestroy; it lets
        // onEvent(FinishRegistEvent) receive events.
        EventBus.getDefault().register(this);
    }

    private void initCustomHeaderView() {
        initHeaderView("注册", false);

        // Alpha 0 makes the header background fully transparent, and the shadow divider is hidden
        // as well.
        int color = Color.argb(0, 255, 255, 255);

        headerView.setBgColor(color);
        headerView.alphaShadowDivider(0);

        headerView.showRightTextView("登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                event("regist_login");

                Intent intent = new Intent();
                intent.setClassName(RegisterActivity.this.getPackageName(), getString(R.string.class_login_activity));
                startActivity(intent);
            }
        });

        headerView.getRightTextView().setTextColor(getResources().getColor(R.color.global_primary_text_color));
    }

    /**
     * Shown on every sex change, centred and raised 100 pixels, to warn that the choice cannot be
     * changed later.
     */
    final void toastSexTip() {
        Toast toast=Toast.makeText(this, "性别设定之后将不可修改！", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL, 0, -100);
        toast.show();
    }

    final void regist() {
        if("".equals(currentSex)){
            Toast toast=Toast.makeText(this, "请选择性别！", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL, 0, -100);
            toast.show();
            return;
        }
        // The age is read from the wheel only at submit time, so a wheel position of 7 gives 7 +
        // 18 = 25.
        currentAge = ageWheelView.getSelectedPosition() + 18;
        showLoadingDialog("正在注册");
        // The two requests below run only after registration succeeds, because they need the id
        // and token stored first. The loading dialog stays up until the question list resolves or
        // registration fails.
        UserPresenter.getInstance().register(spiceManager, new PCallBack<Register>() {
            @Override
            public void onSuccess(Register result) {
                // 1  男  0 女
                Config.setUserId(String.valueOf(result.getId()));
                Config.setUserToken(result.getToken());
                Config.setUser(result.getUser());
                //初始化用户信息
                ConfigPresenter.getInstance().initInfo(spiceManager, new PCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                    }

                    @Override
                    public void onError(int errCode, String originResult) {
                        // A failure here is only printed and does not stop the question-list flow.
                        System.out.println("CODE:" + errCode + "RESULT:" + originResult);
                    }
                });

                //获取注册问题列表
                ConfigPresenter.getInstance().getRegisterQaList(spiceManager, new PCallBack<List<RegisterQa>>() {
                    @Override
                    public void onSuccess(List<RegisterQa> registerQas) {
                        Config.updateAllMessageRead();
                        // A null or empty list ends registration at the main screen, with no
                        // question screens.
                        if(registerQas == null || registerQas.size() == 0) {
                            cancelLoadingDialog();
                            gotoMain();
                        } else {
                            RegisterBoy registerBoy = new RegisterBoy();
                            // sRegistQANumber counts the question screens and sRegistQAIndex
                            // starts at 1, both for the follow-up activities to read. Three
                            // questions leave the count at 3 for the boy path.
                            Config.sRegistQANumber = 0;
                            Config.sRegistQAIndex = 1;
                            List<RegisterBoyQaModel> registerQaList = new ArrayList<>();
                            for (RegisterQa qa : registerQas) {
                                RegisterBoyQaModel registerBoyQaModel = new RegisterBoyQaModel();
                                // The question's qa_type names a getter on the dictionary object,
                                // and its result is cast to List. When no such getter exists, the
                                // answer list is null.
                                List registerBoyQaAnswerList = (List) getFieldValueByName(qa.getQa_type(), Config.getDict(true));
                                registerBoyQaModel.setList(registerBoyQaAnswerList);
                                registerBoyQaModel.setTitle(qa.getQa_title());
                                registerBoyQaModel.setQa_type(qa.getQa_type());
                                registerQaList.add(registerBoyQaModel);
                                Config.sRegistQANumber++;
                            }
                            registerBoy.setList(registerQaList);
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("model", registerBoy);
                            intent.putExtras(bundle);
                            if("1".equals(currentSex)){
                                intent.setClass(RegisterActivity.this,BoyRegisterActivity.class);
                            }else{
                                // The girl path adds one extra screen to the count, so three
                                // questions give 4.
                                Config.sRegistQANumber ++;
                                intent.setClass(RegisterActivity.this,GirlRegisterActivity.class);
                            }

                            startActivity(intent);
                            cancelLoadingDialog();
                        }
                    }

                    @Override
                    public void onError(int errCode, String originResult) {
                        cancelLoadingDialog();
                    }
                }, currentSex);
            }

            @Override
            public void onError(int errCode, String originResult) {
                event("regist_age_result", "result", "failure");
                errorToast(errCode, originResult, "注册失败, 请稍候再试");
                cancelLoadingDialog();
            }
        }, currentSex, currentAge);
    }

    /**
     * A null active network shows a message and returns false. A non-null network returns its
     * isAvailable() result with no message.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = conn.getActiveNetworkInfo();
        boolean isNetworkConnected = true;
        if (network != null) {
            isNetworkConnected = network.isAvailable();
        } else {
            x.a(this, "咦？？？断网了，不能愉快地玩耍了");
            isNetworkConnected = false;
        }
        return isNetworkConnected;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        spiceManager.a(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        // The manager is stopped only when b() reports true.
        if (spiceManager.b())
            spiceManager.c();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Without this, the bus would keep a reference to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Builds a JavaBean getter name from fieldName and invokes it on o. Any failure gives null
     * instead of an exception: an empty or null name, no such public no-argument method, a null o,
     * or an exception thrown by the getter.
     */
    final Object getFieldValueByName(String fieldName, Object o) {
        Object value = null;
        try {
            // For "abc" this gives "A", and the getter name becomes "getAbc".
            String firstLetter = fieldName.substring(0, 1).toUpperCase();
            String getter = "get" + firstLetter + fieldName.substring(1);
            Method method = o.getClass().getMethod(getter);
            value = method.invoke(o);
            return value;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Posted from elsewhere once registration is done, this closes this screen so Back does not
     * return to it.
     */
    public void onEvent(FinishRegistEvent event) {
        finish();
    }
}
