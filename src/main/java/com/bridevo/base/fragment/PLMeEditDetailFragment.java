/*
 * Edits a user's profile details through FormView fields and saves only the fields whose values
 * differ from what was loaded. Field values come from Config.getUser, option lists come from
 * Config.getDict, and recordInitData copies every field into the matching String member as the
 * baseline. Each onChanged callback compares the new value with that baseline and, if it differs,
 * stores it in personChangedResult under the server field name. save sends that map through
 * UserPresenter.updateUserInfo, and on success checkResultAndFinish posts events, reports success
 * and closes the activity. refreshUser fetches the user again after start-up and refills the
 * fields and the baseline.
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
import com.bridevo.base.model.OString;
import com.bridevo.base.model.User;
import com.bridevo.base.presenter.TaskPresenter;
import com.bridevo.base.presenter.UserPresenter;
import com.bridevo.base.presenter.callback.PCallBack;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.base.widget.form.FormView;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PLMeEditDetailFragment extends BaseFragment implements FormView.OnChangedListener {
    private FormView signView, locationView, weightView, bloodView, eduView;
    private FormView jobView, incomeView, bodyView, marriageView, houseView, farLoveView, parentsLiveView, wantChildView, intimacyView;
    private Button saveButton;

    /**
     * Baseline values captured by recordInitData; onChanged treats a value as edited only when it
     * differs from the matching one here.
     */
    private String sign, location, weight, user_blood_type, edu;
    private String job, income, body, marriage, house, far_love, parents_live, want_child, intimacy;

    /**
     * Request manager passed to every UserPresenter and TaskPresenter call in this fragment; it is
     * given the activity in onCreate and checked again in onDestroy.
     */
    private c_2 spiceManager = new c_2(HttpClientSpiceService.class);

    /**
     * Set to true by a successful updateUserInfo callback; checkResultAndFinish does nothing while
     * it is false.
     */
    boolean personUpdateResult = false;

    private boolean addrChange = false;

    /**
     * Pending edits keyed by the server field name, e.g. "weight" -> "65"; save sends this map as
     * is and treats an empty map as nothing to save.
     */
    private HashMap<String, String> personChangedResult = new HashMap<String, String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A failure to register is printed and ignored, so the fragment still starts.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        spiceManager.a(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_pl_me_edit_detail, container, false);

        // Each field is looked up by id and cast to FormView; initListener, initDict and
        // initPersonData depend on every one of these being set here first.
        signView = (FormView) ac.a(root, R.id.sign);
        locationView = (FormView) ac.a(root, R.id.location);
        weightView = (FormView) ac.a(root, R.id.weight);
        bloodView = (FormView) ac.a(root, R.id.user_blood_type);
        eduView = (FormView) ac.a(root, R.id.edu);

        jobView = (FormView) ac.a(root, R.id.job);
        incomeView = (FormView) ac.a(root, R.id.income);
        bodyView = (FormView) ac.a(root, R.id.body);
        marriageView = (FormView) ac.a(root, R.id.marriage);
        houseView = (FormView) ac.a(root, R.id.house);
        farLoveView = (FormView) ac.a(root, R.id.far_love);
        intimacyView = (FormView) ac.a(root, R.id.intimacy);
        parentsLiveView = (FormView) ac.a(root, R.id.parents_live);
        wantChildView = (FormView) ac.a(root, R.id.want_child);

        saveButton = (Button) ac.a(root, R.id.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                save();
            }
        });

        return root;
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);

        // Order matters: values are filled before listeners are attached, so any change callback
        // fired while filling reaches no listener. recordInitData comes last among these steps, so
        // the baseline holds what the fields show once the option lists are in place. refreshUser
        // repeats the fill and the snapshot when the server answers.
        initPersonData();
        initListener();
        initDict();
        recordInitData();
        refreshUser();

        // Prepares the loading dialog that save shows, with the saving text followed by "...".
        initLoadingDialog();
        loadingDialog.setLoadingText(this.getStringByIds(R.string.dialog_saving_text) + "...");
    }

    private void initListener() {
        signView.setOnChangedListener(this);
        locationView.setOnChangedListener(this);
        weightView.setOnChangedListener(this);
        bloodView.setOnChangedListener(this);
        eduView.setOnChangedListener(this);

        jobView.setOnChangedListener(this);
        incomeView.setOnChangedListener(this);
        bodyView.setOnChangedListener(this);
        marriageView.setOnChangedListener(this);
        houseView.setOnChangedListener(this);
        farLoveView.setOnChangedListener(this);
        intimacyView.setOnChangedListener(this);
        parentsLiveView.setOnChangedListener(this);
        wantChildView.setOnChangedListener(this);
    }

    private void initDict() {
        // Every option list comes from the same Dict; location and weight get none here, and
        // weight receives its list in initPersonData.
        Dict dict = Config.getDict(true);

        // sign
        List<String> sign = dict.getSign();
        signView.setSelectItems(sign);
        // user_blood_type
        List<String> user_blood_type = dict.getUser_blood_type();
        bloodView.setSelectItems(user_blood_type);
        // edu
        List<String> edu = dict.getEdu();
        eduView.setSelectItems(edu);

        List<String> job = dict.getJob();
        jobView.setSelectItems(job);
        List<String> income = dict.getIncome();
        incomeView.setSelectItems(income);
        List<String> body = dict.getBody();
        bodyView.setSelectItems(body);
        List<String> marriage = dict.getMarriage();
        marriageView.setSelectItems(marriage);
        List<String> house = dict.getHouse();
        houseView.setSelectItems(house);
        List<String> far_love = dict.getFar_love();
        farLoveView.setSelectItems(far_love);
        List<String> intimacy = dict.getIntimacy();
        intimacyView.setSelectItems(intimacy);
        List<String> parents_live = dict.getParents_live();
        parentsLiveView.setSelectItems(parents_live);
        List<String> want_child = dict.getWant_child();
        wantChildView.setSelectItems(want_child);
    }

    final void initPersonData() {
        // With no cached user, the fields keep their empty state and the weight picker gets no
        // options.
        User user = Config.getUser(true);
        if (user != null) {
            // init weight's picker
            List<String> weightList = new ArrayList<String>();
            // Weight options are the strings "40" through "150" inclusive, 111 entries in all.
            for (int i = 40; i < 151; i++) {
                weightList.add(i + "");
            }
            weightView.setSelectItems(weightList);

            signView.setFormValue(user.getSign());
            locationView.setFormValue(user.getLocation());

            // An empty or "0" weight counts as unset, so the field is left without a value instead
            // of showing 0.
            if (!TextUtils.isEmpty(user.getWeight()) && !"0".equals(user.getWeight())) {
                weightView.setFormValue(user.getWeight());
            }

            bloodView.setFormValue(user.getUser_blood_type());
            eduView.setFormValue(user.getEdu());

            jobView.setFormValue(user.getJob());
            incomeView.setFormValue(user.getIncome());
            bodyView.setFormValue(user.getBody());
            marriageView.setFormValue(user.getMarriage());
            houseView.setFormValue(user.getHouse());
            farLoveView.setFormValue(user.getFar_love());
            intimacyView.setFormValue(user.getIntimacy());
            parentsLiveView.setFormValue(user.getParents_live());
            wantChildView.setFormValue(user.getWant_child());
        }
    }

    final void recordInitData() {
        // Snapshot of what each field shows now; onChanged compares against these, so calling this
        // again resets the baseline to the current display.
        sign = signView.getFormValue();
        location = locationView.getFormValue();
        weight = weightView.getFormValue();
        user_blood_type = bloodView.getFormValue();
        edu = eduView.getFormValue();

        job = jobView.getFormValue();
        income = incomeView.getFormValue();
        body = bodyView.getFormValue();
        marriage = marriageView.getFormValue();
        house = houseView.getFormValue();
        far_love = farLoveView.getFormValue();
        intimacy = intimacyView.getFormValue();
        parents_live = parentsLiveView.getFormValue();
        want_child = wantChildView.getFormValue();
    }

    final void save() {
        if (personChangedResult.size() == 0) { // 资料不需要更新
            x.a(getActivity(), this.getStringByIds(R.string.toast_not_edit_data_text));
        } else {
            // The dialog stays up until a callback dismisses it, either checkResultAndFinish on
            // success or onError on failure.
            showLoadingDialog();

            // 用户信息更新
            if (personChangedResult.size() > 0) {
                // The request is asynchronous: onSuccess posts UpdateUserEvent and sets
                // personUpdateResult, and only then lets checkResultAndFinish close the screen. On
                // error, the dialog is cancelled, a failure toast is shown and the edits stay in
                // the map, so pressing save again resends them.
                UserPresenter.getInstance().updateUserInfo(spiceManager, new PCallBack<OString>() {
                    @Override
                    public void onSuccess(OString result) {
                        EventBus.getDefault().post(new UpdateUserEvent());

                        // begin next work
                        personUpdateResult = true;
                        checkResultAndFinish();
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        cancelLoadingDialog();
                        toast(getString(R.string.toast_update_failure_text));
                    }
                }, personChangedResult);
            } else {
                personUpdateResult = true;
            }

            checkResultAndFinish();
        }
    }

    final void checkResultAndFinish() {
        // Only after a successful update does this post UpdateAuthEvent, show the success toast,
        // dismiss the dialog and finish the host activity; when addrChange is set it also calls
        // TaskPresenter.finishTask with "2".
        if (personUpdateResult) {
            EventBus.getDefault().post(new UpdateAuthEvent());

            toast(getString(R.string.toast_update_success_text));
            cancelLoadingDialog();

            if (addrChange) {
                TaskPresenter.getInstance().finishTask(spiceManager, "2"); // 完成
            }

            getActivity().finish();
        }
    }

    @Override
    public void onChanged(FormView formV, String val) {
        // The changed view's id picks which baseline to compare with, and a differing value is put
        // into the map under that field's name, replacing any earlier edit of the same field. This
        // method only adds or overwrites entries. For example, weight loaded as "60" and then
        // picked as "65" stores weight -> "65".
        int id = formV.getId();
        if (id == R.id.sign) {
            if (!val.equals(sign)) {
                personChangedResult.put("sign", val);
            }
        } else if (id == R.id.location) {
            if (!val.equals(location)) {
                personChangedResult.put("location", val);
            }
        } else if (id == R.id.weight) {
            if (!val.equals(weight)) {
                personChangedResult.put("weight", val);
            }
        } else if (id == R.id.user_blood_type) {
            if (!val.equals(user_blood_type)) {
                personChangedResult.put("user_blood_type", val);
            }
        } else if (id == R.id.edu) {
            if (!val.equals(edu)) {
                personChangedResult.put("edu", val);
            }
        } else if (id == R.id.job) {
            if (!val.equals(job)) {
                personChangedResult.put("job", val);
            }
        } else if (id == R.id.income) {
            if (!val.equals(income)) {
                personChangedResult.put("income", val);
            }
        } else if (id == R.id.body) {
            if (!val.equals(body)) {
                personChangedResult.put("body", val);
            }
        } else if (id == R.id.marriage) {
            if (!val.equals(marriage)) {
                personChangedResult.put("marriage", val);
            }
        } else if (id == R.id.house) {
            if (!val.equals(house)) {
                personChangedResult.put("house", val);
            }
        } else if (id == R.id.far_love) {
            if (!val.equals(far_love)) {
                personChangedResult.put("far_love", val);
            }
        } else if (id == R.id.intimacy) {
            if (!val.equals(intimacy)) {
                personChangedResult.put("intimacy", val);
            }
        } else if (id == R.id.parents_live) {
            if (!val.equals(parents_live)) {
                personChangedResult.put("parents_live", val);
            }
        } else if (id == R.id.want_child) {
            if (!val.equals(want_child)) {
                personChangedResult.put("want_child", val);
            }
        }
    }

    private void refreshUser() {
        // Fetches the current user by Config.getUserId; on success it caches the user through
        // Config.setUser, then refills the fields and the baseline from it. Errors are ignored, so
        // the locally cached values stay on screen.
        UserPresenter.getInstance().getUserInfo(spiceManager, new PCallBack<User>() {
            @Override
            public void onSuccess(User user) {
                Config.setUser(user);
                initPersonData();
                recordInitData();
            }

            @Override
            public void onError(int errCode, String errMsg) {
            }
        }, Config.getUserId());
    }

    @Override
    public void onDestroy() {
        // Pairs with the spiceManager.a call in onCreate; c() is called only when b() returns
        // true, and before the superclass teardown.
        if (spiceManager.b())
            spiceManager.c();

        super.onDestroy();
    }
}
