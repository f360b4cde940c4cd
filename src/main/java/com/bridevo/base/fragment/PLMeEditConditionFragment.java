/*
 * Lets the signed-in user edit the conditions for a wanted partner (address, age, height,
 * education and income) and sends only the fields that differ from the loaded values.
 * initFriendData fetches the saved conditions asynchronously and fills the views, initDict
 * supplies the education and income choices, and recordInitData copies the views into a baseline.
 * onChanged collects differing edits in friendChangedResult under the keys age, addr, height, edu
 * and income, and save passes that map to updateFriendConditionInfo. On success UpdateUserEvent
 * and UpdateAuthEvent are posted, a success message is shown and the host activity finishes.
 */
package com.bridevo.base.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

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

public class PLMeEditConditionFragment extends BaseFragment implements FormView.OnChangedListener {

    FormView friendAddrView;
    FormView friendAgeView;
    FormView friendHeightView;
    FormView friendEduView;
    FormView friendIncomeView;
    private Button saveButton;

    /**
     * Baseline values for onChanged, recorded up to three times: right after the condition fetch
     * starts, when it returns, and when refreshUser succeeds; each recording takes whatever the
     * views show, including edits already made.
     */
    private String friend_addr;
    private String friend_age;
    private String friend_height;
    private String friend_edu;
    private String friend_income;

    private c_2 spiceManager = new c_2(HttpClientSpiceService.class);

    boolean friendUpdateResult = false;

    /**
     * Changed fields keyed by server parameter name; never cleared, and sent whole on each save.
     */
    private HashMap<String, String> friendChangedResult = new HashMap<>();

    /**
     * Text of R.string.non_exclusive, read in onCreate before any fetch callback can use it; a
     * server value equal to it is left off the form.
     */
    String VALUE_NONE;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        spiceManager.a(getActivity());
        VALUE_NONE = getStringByIds(R.string.non_exclusive);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pl_me_edit_condition, container, false);

        friendAddrView = (FormView) ac.a(view, R.id.friend_addr);
        friendAgeView = (FormView) ac.a(view, R.id.friend_age);
        friendHeightView = (FormView) ac.a(view, R.id.friend_height);
        friendEduView = (FormView) ac.a(view, R.id.friend_edu);
        friendIncomeView = (FormView) ac.a(view, R.id.friend_income);

        saveButton = (Button) ac.a(view, R.id.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fetch is asynchronous, so the recordInitData call below sees the views before the
        // saved conditions arrive; the callback records the baseline again after filling them.
        initFriendData();
        initListener();
        initDict();
        recordInitData();
        refreshUser();
        initLoadingDialog();
        loadingDialog.setLoadingText(getStringByIds(R.string.dialog_saving_text)+"...");

    }

    private void initListener() {
        friendAddrView.setOnChangedListener(this);
        friendAgeView.setOnChangedListener(this);
        friendHeightView.setOnChangedListener(this);
        friendEduView.setOnChangedListener(this);
        friendIncomeView.setOnChangedListener(this);
    }

    /**
     * Education and income are picked from lists in the dictionary from Config.getDict(true);
     * address, age and height get no item list here.
     */
    private void initDict() {
        Dict dict = Config.getDict(true);
        List<String> dictEdus = dict.getEdu();
        List<String> dictIncome = dict.getIncome();

        friendIncomeView.setSelectItems(dictIncome);
        friendEduView.setSelectItems(dictEdus);
    }

    private void initFriendData() {

        UserPresenter.getInstance().getFriendConditionInfo(spiceManager, new PCallBack<FriendCondition>() {
            @Override
            public void onSuccess(FriendCondition result) {
                // init friend data
                String thatAge = result.getFriend_age();
                String thatAddr = result.getFriend_addr();
                String thatHeight = result.getFriend_height();
                String thatEdu = result.getFriend_edu();
                String thatIncome = result.getFriend_income();


                // A value is shown only when it is non-empty and differs from VALUE_NONE;
                // otherwise the view keeps what it had, so an empty income stays at the layout
                // default.
                if (!TextUtils.isEmpty(thatAge) && !VALUE_NONE.equals(thatAge)) {
                    friendAgeView.setFormValue(thatAge);
                }

                if (!TextUtils.isEmpty(thatAddr) && !VALUE_NONE.equals(thatAddr)) {
                    friendAddrView.setFormValue(thatAddr);
                }

                if (!TextUtils.isEmpty(thatHeight) && !VALUE_NONE.equals(thatHeight)) {
                    friendHeightView.setFormValue(thatHeight);
                }

                if (!TextUtils.isEmpty(thatEdu) && !VALUE_NONE.equals(thatEdu)) {
                    friendEduView.setFormValue(thatEdu);
                }

                if (!TextUtils.isEmpty(thatIncome) && !VALUE_NONE.equals(thatIncome)) {
                    friendIncomeView.setFormValue(thatIncome);
                }
                recordInitData();
            }

            @Override
            public void onError(int code, String msg) {
                // Only code 1 shows the server's message; any error still records the baseline so
                // later edits compare against the current views.
                if (code == 1) {
                    toast(msg);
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
            x.a(getActivity(), getStringByIds(R.string.toast_not_edit_data_text));
        } else {
            showLoadingDialog();
            // Changing age or address resets the recommendation page start to 1 before the request
            // is sent, whether or not the request then succeeds.
            if (friendChangedResult.containsKey("age") || friendChangedResult.containsKey("addr")){
                Config.setRecommendPageStart(1);
            }

            if (friendChangedResult.size() > 0) {
                UserPresenter.getInstance().updateFriendConditionInfo(spiceManager, new PCallBack<OString>() {
                    @Override
                    public void onSuccess(OString result) {
                        friendUpdateResult = true;
                        EventBus.getDefault().post(new UpdateUserEvent());
                        checkResultAndFinish();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // Failure only dismisses the dialog, with no message; the map is kept, so
                        // save can resend it.
                        cancelLoadingDialog();
                    }
                }, friendChangedResult);
            } else {
                friendUpdateResult = true;
            }

            //FIXME 无论其他步骤成功与否，这里都会执行
            checkResultAndFinish();
        }
    }

    /**
     * Acts only after a successful update has set friendUpdateResult; otherwise it returns without
     * effect.
     */
    final void checkResultAndFinish() {
        if (friendUpdateResult) {
            EventBus.getDefault().post(new UpdateAuthEvent());
            x.a(getActivity(), getString(R.string.toast_update_success_text));
            cancelLoadingDialog();
            getActivity().finish();
        }
    }

    @Override
    public void onChanged(FormView formView, String value) {
        // value must be non-null since equals is called on it; entries are only added or
        // overwritten, so an edit reverted to its baseline value stays in the map.
        int id = formView.getId();
        if (id == R.id.friend_age) {
            if (!value.equals(friend_age)) {
                friendChangedResult.put("age", value);
            }
        } else if (id == R.id.friend_addr) {
            if (!value.equals(friend_addr)) {
                friendChangedResult.put("addr", value);
            }
        } else if (id == R.id.friend_height) {
            if (!value.equals(friend_height)) {
                friendChangedResult.put("height", value);
            }
        } else if (id == R.id.friend_edu) {
            if (!value.equals(friend_edu)) {
                friendChangedResult.put("edu", value);
            }
        } else if (id == R.id.friend_income) {
            if (!value.equals(friend_income)) {
                friendChangedResult.put("income", value);
            }
        }
    }

    /**
     * 更新用户信息
     */
    private void refreshUser(){
        UserPresenter.getInstance().getUserInfo(spiceManager, new PCallBack<User>() {

            @Override
            public void onSuccess(User result) {
                // Unlike the basic profile screen, this success does not check for edits: it
                // replaces the cached user and re-records the baseline from the current views.
                Config.setUser(result);
                recordInitData();
            }

            // Fetch errors are ignored; the cached user and baseline stay as they were.
            @Override
            public void onError(int code, String msg) {

            }
        }, Config.getUserId());
    }

    public void onDestroy() {
        // Calls spiceManager.c only when spiceManager.b returns true, before the base class's
        // onDestroy.
        if (spiceManager.b())
            spiceManager.c();
        super.onDestroy();
    }
}
