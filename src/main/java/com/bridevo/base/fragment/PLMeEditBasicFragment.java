/*
 * Lets the signed-in user edit name, age, address, height and WeChat, and sends only the fields
 * that differ from what was first shown. The views are filled from the cached user, recordInitData
 * copies their values as a baseline, and onChanged puts each differing edit into
 * personChangedResult under its server key. save hands that map to UserPresenter.updateUserInfo;
 * on success it posts UpdateUserEvent, and checkResultAndFinish posts UpdateAuthEvent, shows a
 * success toast and finishes the host activity. refreshUser fetches the user in the background and
 * may replace the form and baseline while nothing has been edited.
 */
package com.bridevo.base.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.x;
import com.bridevo.base.R;
import com.bridevo.base.activity.MeAlbumActivity;
import com.bridevo.base.config.Config;
import com.bridevo.base.event.UpdateAuthEvent;
import com.bridevo.base.event.UpdateUserEvent;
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

public class PLMeEditBasicFragment extends BaseFragment implements FormView.OnChangedListener{

    private FormView nameView;
    private FormView ageView;
    private FormView addrView;
    private FormView heightView;
    private FormView weChatView;
    private Button saveButton;
    private RelativeLayout pic;

    private c_2 spiceManager = new c_2(HttpClientSpiceService.class);

    /**
     * Set only by a successful update response; checkResultAndFinish does nothing while it is
     * false.
     */
    boolean personUpdateResult = false;

    /**
     * Baseline values that onChanged compares edits against; a null baseline makes any value count
     * as a change.
     */
    private String user_name;
    private String age;
    private String addr;
    private String height;
    private String wechat;
    private  boolean addrChange = false;

    /**
     * Changed fields keyed by server parameter name (user_name, age, addr, height, wechat), sent
     * whole to updateUserInfo; it is never cleared, and while it is non-empty refreshUser will not
     * overwrite the form.
     */
    private HashMap<String, String> personChangedResult = new HashMap<>();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failure to register is printed and ignored so the fragment still finishes
            // creating.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        spiceManager.a(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pl_me_edit_basic, container, false);

        nameView = (FormView) ac.a(view, R.id.name);
        ageView = (FormView) ac.a(view, R.id.age);
        addrView = (FormView) ac.a(view, R.id.addr);
        heightView = (FormView) ac.a(view, R.id.height);
        weChatView = (FormView) ac.a(view, R.id.wechat);
        pic = (RelativeLayout) ac.a(view, R.id.pic);

        pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the user's own album, passing the current user id and "me" as its source.
                Intent intent = new Intent(getActivity(), MeAlbumActivity.class);
                intent.putExtra("user_id",Config.getUserId());
                intent.putExtra("album_from","me");
                startActivity(intent);
            }
        });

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

        // The views must be filled before recordInitData, which takes the shown values as the
        // baseline that onChanged compares against. refreshUser later refills the views and
        // records a new baseline from the fetched user, unless a field has already been edited.
        initPersonData();
        initListener();
        recordInitData();
        refreshUser();
        initLoadingDialog();
        loadingDialog.setLoadingText(getStringByIds(R.string.dialog_saving_text)+"...");

    }

    private void initListener() {
        nameView.setOnChangedListener(this);
        ageView.setOnChangedListener(this);
        addrView.setOnChangedListener(this);
        heightView.setOnChangedListener(this);
        weChatView.setOnChangedListener(this);
    }

    /**
     * Fills the form from the cached user; with no cached user every view keeps its layout default
     * and the age and height pick lists stay unset.
     */
    final void initPersonData() {
        User user = Config.getUser(true);

        if (user != null) {
            nameView.setFormValue(user.getUser_name());

            List<String> itemsAge = new ArrayList<>();
            // Age options are the strings 18 through 70: i runs 0..52, giving 53 entries, the last
            // being 52 + 18.
            for(int i = 0; i < 53; i++) {
                itemsAge.add("" + (i + 18));
            }
            ageView.setSelectItems(itemsAge);

            List<String> itemsHeight = new ArrayList<>();
            // Height options are 150 through 199, 50 entries; 200 is excluded by the strict bound.
            for(int i = 150; i < 200; i++) {
                itemsHeight.add("" + i);
            }
            heightView.setSelectItems(itemsHeight);

            ageView.setFormValue(user.getAge());
            addrView.setFormValue(user.getAddr());

            // An empty or "0" height counts as not set, so the view keeps its current value
            // instead of showing 0.
            if (!TextUtils.isEmpty(user.getHeight()) && !"0".equals(user.getHeight())) {
                heightView.setFormValue(user.getHeight());
            }
            weChatView.setFormValue(user.getWechat());
        }

    }

    /**
     * Takes whatever the views show now as the unchanged state, so it must run after they are
     * filled; calling it again moves the baseline.
     */
    final void recordInitData() {
        user_name = nameView.getFormValue();
        age = ageView.getFormValue();
        addr = addrView.getFormValue();
        height = heightView.getFormValue();
        wechat = weChatView.getFormValue();

    }

    /**
     * With nothing changed it only passes the not-edited message to x.a and stays on the screen.
     */
    final void save() {
        if (personChangedResult.size() == 0) {
            x.a(getActivity(), getStringByIds(R.string.toast_not_edit_data_text));
        } else {
            showLoadingDialog();
            if (personChangedResult.size() > 0) {
                UserPresenter.getInstance().updateUserInfo(spiceManager, new PCallBack<OString>() {
                    @Override
                    public void onSuccess(OString result) {
                        // Only the address is copied into the cached user here; the other changed
                        // fields are not written to the cache by this method.
                        if (personChangedResult.containsKey("addr")) {
                            Config.getUser(true).setAddr(personChangedResult.get("addr"));
                        }
                        EventBus.getDefault().post(new UpdateUserEvent());
                        personUpdateResult = true;
                        checkResultAndFinish();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // On failure the dialog is dismissed and the map is kept, so pressing save
                        // again resends the same changes.
                        cancelLoadingDialog();
                        toast(getString(R.string.toast_update_failure_text));
                    }
                }, personChangedResult);
            } else {
                personUpdateResult = true;
            }

            //FIXME 无论其他步骤成功与否，这里都会执行
            checkResultAndFinish();
        }
    }

    /**
     * Posts UpdateAuthEvent, shows the success toast and finishes the activity only once
     * personUpdateResult is true; otherwise the call has no effect.
     */
    final void checkResultAndFinish() {
        if (personUpdateResult) {
            EventBus.getDefault().post(new UpdateAuthEvent());
            toast(getString(R.string.toast_update_success_text));

            cancelLoadingDialog();
            // finishTask is called only if the address differed from its baseline at some point
            // during this edit.
            if (addrChange){
                TaskPresenter.getInstance().finishTask(spiceManager, "2");
            }
            getActivity().finish();
        }
    }

    @Override
    public void onChanged(FormView formView, String value) {
        // Routes the edit by view id; value must be non-null because equals is called on it. Keys
        // are added or overwritten, never removed: with baseline age 25, choosing 30 stores
        // age=30, and choosing 25 again leaves age=30 in the map.
        int id = formView.getId();

        if (id == R.id.name) {
            if (!value.equals(user_name)) {
                personChangedResult.put("user_name", value);
            }
        } else if (id == R.id.age) {
            if (!value.equals(age)) {
                personChangedResult.put("age", value);
            }
        } else if (id == R.id.addr) {
            if (!value.equals(addr)) {
                personChangedResult.put("addr", value);
                // The cached user's address is updated only after a save succeeds. Setting
                // addrChange makes a later successful finish also call finishTask.
                addrChange = true;
            }
        } else if (id == R.id.height) {
            if (!value.equals(height)) {
                personChangedResult.put("height", value);
            }
        } else if (id == R.id.wechat) {
            if (!value.equals(wechat)) {
                personChangedResult.put("wechat", value);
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
                Config.setUser(result);
                // Refilling is skipped once any edit is recorded, so a late response cannot
                // overwrite the user's input; the cached user is replaced either way.
                if (personChangedResult.isEmpty()) {
                    initPersonData();
                    recordInitData();
                }
            }

            // A failed fetch leaves the form on the cached data.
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
