/*
 * Lets the user edit their partner conditions: address, age, height, education and income. The
 * current values are fetched asynchronously, and a fetched value that is empty or equal to the
 * "non exclusive" text is left unset. After the fetch returns, with either result, the form's
 * values are recorded as the baseline. Changes that differ from that baseline go into a map, and
 * saving sends the map and closes the screen on success.
 */
package com.bridevo.base.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.x;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;
import com.bridevo.base.event.UpdateAuthEvent;
import com.bridevo.base.event.UpdateUserEvent;
import com.bridevo.base.model.Dict;
import com.bridevo.base.model.FriendCondition;
import com.bridevo.base.model.OString;
import com.bridevo.base.model.User;
import com.bridevo.base.presenter.UserPresenter;
import com.bridevo.base.presenter.callback.PCallBack;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.base.widget.form.FormView;

import de.greenrobot.event.EventBus;
import java.util.HashMap;
import java.util.List;

public class MeEditFriendConditionActivity extends ExtendBaseActivity implements FormView.OnChangedListener {

    private c_2 spiceManager = new c_2(HttpClientSpiceService.class);

    /**
     * Loaded from resources in onCreate. A fetched condition equal to this text is treated as
     * having no value.
     */
    String VALUE_NONE;

    FormView friendAddrView;

    FormView friendAgeView;

    FormView friendHeightView;

    FormView friendEduView;

    FormView friendIncomeView;

    private String friend_addr;

    private String friend_age;

    private String friend_height;

    private String friend_edu;

    private String friend_income;

    boolean friendUpdateResult = false;

    /**
     * Keys are "age", "addr", "height", "edu" and "income", without the "friend_" prefix that the
     * baseline fields use.
     */
    private HashMap<String, String> friendChangedResult = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_edit_friend_condition);

        if (Config.getUser(true) == null) {
            finish();
            // Returning here skips all setup, so no views are bound and no requests are sent
            // without a cached user.
            return;
        }

        VALUE_NONE = getStringByIds(R.string.non_exclusive);

        String pageTitle = getIntent().getStringExtra("page_title");

        pageTitle = TextUtils.isEmpty(pageTitle) ? getTitle().toString() : pageTitle;

        initHeaderView(pageTitle, true);

        headerView.showRightTextView(getStringByIds(R.string.me_edit_menu_save_text), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                event("me_edit_save");
                save();
            }
        });

        // initFriendData is asynchronous, so recordInitData below first records the still-empty
        // form. Each callback of the fetch records the baseline again once values arrive.
        initView();
        initFriendData();
        initListener();
        initDict();
        recordInitData();
        refreshUser();
        initLoadingDialog();
        loadingDialog.setLoadingText(getStringByIds(R.string.dialog_saving_text) + "...");
    }

    private void initView() {
        friendAddrView = (FormView) ac.a(this, R.id.friend_addr);
        friendAgeView = (FormView) ac.a(this, R.id.friend_age);
        friendHeightView = (FormView) ac.a(this, R.id.friend_height);
        friendEduView = (FormView) ac.a(this, R.id.friend_edu);
        friendIncomeView = (FormView) ac.a(this, R.id.friend_income);
    }

    private void initListener() {
        friendAddrView.setOnChangedListener(this);
        friendAgeView.setOnChangedListener(this);
        friendHeightView.setOnChangedListener(this);
        friendEduView.setOnChangedListener(this);
        friendIncomeView.setOnChangedListener(this);
    }

    /**
     * Only education and income get dictionary choice lists here. Address, age and height get none
     * in this class.
     */
    private void initDict() {
        Dict dict = Config.getDict(true);

        List<String> eduList = dict.getEdu();

        List<String> incomeList = dict.getIncome();

        friendIncomeView.setSelectItems(incomeList);

        friendEduView.setSelectItems(eduList);
    }

    private void initFriendData() {
        UserPresenter.getInstance().getFriendConditionInfo(spiceManager, new PCallBack<FriendCondition>() {
            @Override
            public void onSuccess(FriendCondition friendCondition) {
                String friendAge = friendCondition.getFriend_age();
                String friendAddr = friendCondition.getFriend_addr();
                String friendHeight = friendCondition.getFriend_height();
                String friendEdu = friendCondition.getFriend_edu();
                String friendIncome = friendCondition.getFriend_income();

                // Each of the five values is only written when it is non-empty and not VALUE_NONE.
                // Otherwise that view keeps its current content.
                if (!TextUtils.isEmpty(friendAge) && !VALUE_NONE.equals(friendAge)) {
                    friendAgeView.setFormValue(friendAge);
                }
                if (!TextUtils.isEmpty(friendAddr) && !VALUE_NONE.equals(friendAddr)) {
                    friendAddrView.setFormValue(friendAddr);
                }
                if (!TextUtils.isEmpty(friendHeight) && !VALUE_NONE.equals(friendHeight)) {
                    friendHeightView.setFormValue(friendHeight);
                }
                if (!TextUtils.isEmpty(friendEdu) && !VALUE_NONE.equals(friendEdu)) {
                    friendEduView.setFormValue(friendEdu);
                }
                if (!TextUtils.isEmpty(friendIncome) && !VALUE_NONE.equals(friendIncome)) {
                    friendIncomeView.setFormValue(friendIncome);
                }
                // Recording again here makes the baseline match the fetched values, so filling the
                // form is not treated as an edit.
                recordInitData();
            }

            @Override
            public void onError(int code, String errMsg) {
                // The server message is shown only for error code 1, and other failures stay
                // silent. Both paths still record the baseline.
                if (code == 1){
                    toast(errMsg);
                }
                recordInitData();
            }
        }, Config.getUserId());
    }

    final void recordInitData() {
        friend_addr = friendAddrView.getFormValue();

        friend_age = friendAgeView.getFormValue();

        friend_height = friendHeightView.getFormValue();

        friend_edu = friendEduView.getFormValue();

        friend_income = friendIncomeView.getFormValue();
    }

    final void save() {
        if (friendChangedResult.size() == 0) {
            x.a(this, getStringByIds(R.string.toast_not_edit_data_text));
        } else {
            showLoadingDialog();

            // A change to age or address resets the recommendation page start to 1 before the
            // request is sent, whatever the request's outcome.
            if (friendChangedResult.containsKey("age") || friendChangedResult.containsKey("addr")) {
                Config.setRecommendPageStart(1);
            }

            if (friendChangedResult.size() > 0) {
                UserPresenter.getInstance().updateFriendConditionInfo(spiceManager, new PCallBack<OString>() {
                    @Override
                    public void onSuccess(OString o) {
                        friendUpdateResult = true;
                        EventBus.getDefault().post(new UpdateUserEvent());
                        checkResultAndFinish();
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                        cancelLoadingDialog();
                        // Shows a message chosen by errorToast from the code and server text, with
                        // the generic failure text as fallback. The flag stays false, so the
                        // screen stays open.
                        errorToast(code, errMsg, getString(R.string.toast_update_failure_text));
                    }
                }, friendChangedResult);
            } else {
                friendUpdateResult = true;
            }
            checkResultAndFinish();
        }
    }

    /**
     * Like the profile screen, it finishes only after the update's onSuccess has set
     * friendUpdateResult. It posts UpdateAuthEvent first so that listeners see the change.
     */
    final void checkResultAndFinish() {
        if (friendUpdateResult) {
            // 事件改变用户资料
            EventBus.getDefault().post(new UpdateAuthEvent());
            x.a(this, getString(R.string.toast_update_success_text));
            cancelLoadingDialog();
            finish();
        }
    }

    @Override
    public void onChanged(FormView view, String value) {
        // Maps the view id to its server key and stores the value only when it differs from the
        // recorded baseline. For example, a baseline income that differs from a newly picked
        // income stores income with the new pick.
        int viewId = view.getId();
        if (viewId == R.id.friend_age) {
            if (!value.equals(friend_age)) {
                friendChangedResult.put("age", value);
            }
        } else if (viewId == R.id.friend_addr) {
            if (!value.equals(friend_addr)) {
                friendChangedResult.put("addr", value);
            }
        } else if (viewId == R.id.friend_height) {
            if (!value.equals(friend_height)) {
                friendChangedResult.put("height", value);
            }
        } else if (viewId == R.id.friend_edu) {
            if (!value.equals(friend_edu)) {
                friendChangedResult.put("edu", value);
            }
        } else if (viewId == R.id.friend_income) {
            if (!value.equals(friend_income)) {
                friendChangedResult.put("income", value);
            }
        }
    }

    /**
     * Replaces the cached user and then records the baseline again with no check for pending
     * edits. Entries already in the change map are kept, but later comparisons use the form's
     * current values.
     */
    private void refreshUser() {
        UserPresenter.getInstance().getUserInfo(spiceManager, new PCallBack<User>() {
            @Override
            public void onSuccess(User o) {
                Config.setUser(o);
                recordInitData();
            }

            @Override
            public void onError(int code, String errMsg) {

            }
        }, Config.getUserId());
    }

    @Override
    public void onStart() {
        // Ties the request manager to this activity before the base class's onStart runs.
        spiceManager.a(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        // Checks the manager's state and, depending on the result, calls it again before the base
        // class's onStop.
        if (spiceManager.b()) {
            spiceManager.c();
        }
        super.onStop();
    }
}
