/*
 * Lets the signed-in user edit their own profile through eighteen form fields. The fields are
 * filled from the cached user, and their starting values are then recorded as a baseline. Each
 * change that differs from its baseline is stored by key in a map, and only that map is sent when
 * the user saves. A successful save updates the cached address, posts update events, shows a toast
 * and closes the screen. A background fetch of the user replaces the cache and, while nothing has
 * been edited, refills the form and records a new baseline.
 */
package com.bridevo.base.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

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

public class MeEditActivity extends ExtendBaseActivity implements FormView.OnChangedListener {

    /**
     * Intent extra key. When it is true, initView scrolls the page once so that the detail group
     * title sits at the top.
     */
    public static final String KEY_IS_DETAILS = "is_detail";

    /**
     * Passed to every UserPresenter and TaskPresenter call in this class. onStart and onStop call
     * into it.
     */
    private c_2 spiceManager = new c_2(HttpClientSpiceService.class);

    private FormView nameView;

    private FormView signView;

    private FormView addrView;

    private FormView locationView;

    private FormView heightView;

    private FormView weightView;

    private FormView bloodView;

    private FormView eduView;

    private FormView jobView;

    private FormView incomeView;

    private FormView bodyView;

    private FormView marriageView;

    private FormView ageView;

    private FormView houseView;

    private FormView farLoveView;

    private FormView intimacyView;

    private FormView parentsLiveView;

    private FormView wantChildView;

    /**
     * The fields from user_name to want_child are the baseline that recordInitData writes.
     * onChanged compares each new value against its matching field here, so a change is only
     * recorded when it differs.
     */
    private String user_name;

    private String age;

    private String sign;

    private String addr;

    private String location;

    private String height;

    private String weight;

    private String user_blood_type;

    private String edu;

    private String job;

    private String income;

    private String body;

    private String marriage;

    private String house;

    private String far_love;

    private String intimacy;

    private String parents_live;

    private String want_child;

    /**
     * Read from the intent in onCreate before initView runs, because initView decides from it
     * whether to install the scroll listener.
     */
    private boolean isDetail = false;

    View detailGroupTitleView;

    ScrollView scrollView;

    /**
     * Stays true until the first global layout pass has scrolled the page. Clearing it keeps later
     * layout passes, such as a field changing size, from jumping the page back to the detail
     * section.
     */
    boolean layoutCallBack = true;

    /**
     * Becomes true only in the update request's onSuccess. Until then, checkResultAndFinish does
     * nothing.
     */
    boolean personUpdateResult = false;

    /**
     * Set when the address differs from its baseline. After a successful save it makes
     * checkResultAndFinish also report task "2" through TaskPresenter.
     */
    private boolean addrChange = false;
    // 更新数据
    private HashMap<String, String> personChangedResult = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_edit);

        if (Config.getUser(true) == null) {
            finish();
        }

        isDetail = getIntent().getBooleanExtra(KEY_IS_DETAILS, false);

        String pageTitle = getIntent().getStringExtra("page_title");

        // A missing or empty page_title extra falls back to the activity's own title.
        pageTitle = TextUtils.isEmpty(pageTitle) ? getTitle().toString() : pageTitle;

        initHeaderView(pageTitle, true);

        headerView.showRightTextView(getString(R.string.me_edit_menu_save_text), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                event("me_edit_save");
                save();
            }
        });

        // Order matters here. Views must be bound before initPersonData fills them, listeners are
        // attached after that fill, and recordInitData runs last so the baseline holds exactly
        // what the form shows.
        initView();
        initPersonData();
        initListener();
        initDict();
        recordInitData();
        // Asynchronous. On success, if nothing has been edited yet, it refills the views and
        // records a new baseline.
        refreshUser();
        initLoadingDialog();
        loadingDialog.setLoadingText(getStringByIds(R.string.dialog_saving_text) + "...");
    }

    /**
     * Looks up each field by its layout id. onChanged dispatches on these same ids, so a new field
     * needs a matching id in both places.
     */
    private void initView() {
        nameView = (FormView) ac.a(this, R.id.name);
        ageView = (FormView) ac.a(this, R.id.age);
        signView = (FormView) ac.a(this, R.id.sign);
        addrView = (FormView) ac.a(this, R.id.addr);
        locationView = (FormView) ac.a(this, R.id.location);
        heightView = (FormView) ac.a(this, R.id.height);
        weightView = (FormView) ac.a(this, R.id.weight);
        bloodView = (FormView) ac.a(this, R.id.user_blood_type);
        eduView = (FormView) ac.a(this, R.id.edu);
        jobView = (FormView) ac.a(this, R.id.job);
        incomeView = (FormView) ac.a(this, R.id.income);
        bodyView = (FormView) ac.a(this, R.id.body);
        marriageView = (FormView) ac.a(this, R.id.marriage);
        houseView = (FormView) ac.a(this, R.id.house);
        farLoveView = (FormView) ac.a(this, R.id.far_love);
        intimacyView = (FormView) ac.a(this, R.id.intimacy);
        parentsLiveView = (FormView) ac.a(this, R.id.parents_live);
        wantChildView = (FormView) ac.a(this, R.id.want_child);

        if (isDetail) {
            scrollView = (ScrollView) ac.a(this, R.id.scroll_view);
            detailGroupTitleView = ac.a(this, R.id.detail_group_title);
            // scroll once to the detail section after the first layout
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (layoutCallBack) {
                        // The title's top margin is subtracted so that the margin stays visible.
                        // For example, with a top of 800 and a margin of 16, the page scrolls to y
                        // = 784.
                        int topMargin = ((ViewGroup.MarginLayoutParams) detailGroupTitleView.getLayoutParams()).topMargin;
                        scrollView.scrollTo(0, detailGroupTitleView.getTop() - topMargin);
                        layoutCallBack = false;
                    }
                }
            });
        }
    }

    /**
     * Every field reports to this activity's onChanged.
     */
    private void initListener() {
        nameView.setOnChangedListener(this);
        ageView.setOnChangedListener(this);
        signView.setOnChangedListener(this);
        addrView.setOnChangedListener(this);
        locationView.setOnChangedListener(this);
        heightView.setOnChangedListener(this);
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

    /**
     * Fills the choice lists of the dictionary-backed fields from the cached Dict. Name, address
     * and location get no list here, and age, height and weight get numeric lists in
     * initPersonData.
     */
    private void initDict() {
        Dict dict = Config.getDict(true);

        List<String> signDict = dict.getSign();

        signView.setSelectItems(signDict);

        List<String> bloodList = dict.getUser_blood_type();

        bloodView.setSelectItems(bloodList);

        List<String> eduList = dict.getEdu();

        eduView.setSelectItems(eduList);

        List<String> jobList = dict.getJob();

        jobView.setSelectItems(jobList);

        List<String> incomeList = dict.getIncome();

        incomeView.setSelectItems(incomeList);

        List<String> bodyList = dict.getBody();

        bodyView.setSelectItems(bodyList);

        List<String> marriageList = dict.getMarriage();

        marriageView.setSelectItems(marriageList);

        List<String> houseList = dict.getHouse();

        houseView.setSelectItems(houseList);

        List<String> farLoveList = dict.getFar_love();

        farLoveView.setSelectItems(farLoveList);

        List<String> intimacyList = dict.getIntimacy();

        intimacyView.setSelectItems(intimacyList);

        List<String> parentsLiveList = dict.getParents_live();

        parentsLiveView.setSelectItems(parentsLiveList);

        List<String> wantChildList = dict.getWant_child();

        wantChildView.setSelectItems(wantChildList);
    }

    /**
     * Does nothing when there is no cached user. refreshUser calls it again after a fetch, so it
     * must also work on views that are already filled.
     */
    final void initPersonData() {
        User user = Config.getUser(true);

        if (user != null) {
            String userName = user.getUser_name();

            nameView.setFormValue(userName);

            List<String> ageList = new ArrayList<>();
            // Builds 53 entries from 18 to 70. For example, i = 0 gives "18" and i = 52 gives
            // "70".
            for (int i = 0; i < 53; i++) {
                ageList.add((18 + i) + "");
            }

            ageView.setSelectItems(ageList);

            List<String> weightList = new ArrayList<>();

            // Builds 111 entries from 40 to 150 inclusive.
            for (int i = 40; i < 151; i++) {
                weightList.add(i + "");
            }

            weightView.setSelectItems(weightList);

            List<String> heightList = new ArrayList<>();
            // Builds 50 entries from 150 to 199. Note that 200 is excluded.
            for (int i = 150; i < 200; i++) {
                heightList.add(i + "");
            }

            heightView.setSelectItems(heightList);

            String age = user.getAge();

            ageView.setFormValue(age);

            String sign = user.getSign();

            signView.setFormValue(sign);

            String addr = user.getAddr();

            addrView.setFormValue(addr);

            String location = user.getLocation();

            locationView.setFormValue(location);

            String height = user.getHeight();

            // An empty height or "0" is not written, so the view keeps whatever value it already
            // shows. The weight check below works the same way.
            if (!TextUtils.isEmpty(height) && !("0").equals(height)) {
                heightView.setFormValue(height);
            }

            String weight = user.getWeight();

            if (!TextUtils.isEmpty(weight) && !("0").equals(weight)) {
                weightView.setFormValue(weight);
            }

            String blood = user.getUser_blood_type();

            bloodView.setFormValue(blood);

            String edu = user.getEdu();

            eduView.setFormValue(edu);

            String job = user.getJob();

            jobView.setFormValue(job);

            String income = user.getIncome();

            incomeView.setFormValue(income);

            String body = user.getBody();

            bodyView.setFormValue(body);

            String marriage = user.getMarriage();

            marriageView.setFormValue(marriage);

            String house = user.getHouse();

            houseView.setFormValue(house);

            String farLove = user.getFar_love();

            farLoveView.setFormValue(farLove);

            String intimacy = user.getIntimacy();

            intimacyView.setFormValue(intimacy);

            String parentsLive = user.getParents_live();

            parentsLiveView.setFormValue(parentsLive);

            String wantChild = user.getWant_child();

            wantChildView.setFormValue(wantChild);
        }
    }

    /**
     * Reads the baseline back from the views rather than from the User. A height or weight skipped
     * above is therefore recorded as whatever the view reports.
     */
    final void recordInitData() {
        user_name = nameView.getFormValue();
        age = ageView.getFormValue();

        sign = signView.getFormValue();

        addr = addrView.getFormValue();

        location = locationView.getFormValue();

        height = heightView.getFormValue();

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

    /**
     * With no recorded change, only a toast is shown and no request is sent. Otherwise the whole
     * change map goes to updateUserInfo in a single request.
     */
    final void save() {
        if (personChangedResult.size() == 0) {
            x.a(this, getStringByIds(R.string.toast_not_edit_data_text));

        } else {
            showLoadingDialog();
            if (personChangedResult.size() > 0) {
                UserPresenter.getInstance().updateUserInfo(spiceManager, new PCallBack<OString>() {
                    @Override
                    public void onSuccess(OString o) {
                        // Only the address is copied into the cached user here. The other changed
                        // fields reach the cache through refreshed user data elsewhere.
                        String newAddr = personChangedResult.get("addr");
                        if (newAddr != null) {
                            Config.getUser(true).setAddr(newAddr);
                        }
                        // 事件修改用户数据
                        EventBus.getDefault().post(new UpdateUserEvent());
                        personUpdateResult = true;
                        checkResultAndFinish();
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                        // The flag stays false, so the form remains open with its changes and the
                        // user can press save again.
                        cancelLoadingDialog();
                        toast(getString(R.string.toast_update_failure_text));
                    }
                }, personChangedResult);
            } else {
                personUpdateResult = true;
            }
            // Runs right after the request is sent. It only finishes the screen if
            // personUpdateResult is already true.
            checkResultAndFinish();
        }
    }

    /**
     * Finishes the screen only after a confirmed update. It posts UpdateAuthEvent, shows the
     * success toast, dismisses the dialog and, if the address changed, reports the task.
     */
    final void checkResultAndFinish() {
        if (personUpdateResult) {
            // 事件改变用户资料
            EventBus.getDefault().post(new UpdateAuthEvent());
            toast(getString(R.string.toast_update_success_text));
            cancelLoadingDialog();
            if (addrChange) {
                TaskPresenter.getInstance().finishTask(spiceManager, "2");
            }
            finish();
        }
    }

    @Override
    public void onChanged(FormView view, String value) {
        // Maps the view id to the server key and stores the value only when it differs from that
        // field's baseline. For example, a baseline height of "170" and a new pick of "172" stores
        // height = "172". A later change to the same field overwrites that entry.
        int viewId = view.getId();
        if (viewId == R.id.name) {
            if (!value.equals(user_name)) {
                personChangedResult.put("user_name", value);
            }
        } else if (viewId == R.id.age) {
            if (!value.equals(age)) {
                personChangedResult.put("age", value);
            }
        } else if (viewId == R.id.sign) {
            if (!value.equals(sign)) {
                personChangedResult.put("sign", value);
            }
        } else if (viewId == R.id.addr) {
            if (!value.equals(addr)) {
                personChangedResult.put("addr", value);
                // The cached user's addr is updated after a successful save.
                addrChange = true;
            }
        } else if (viewId == R.id.location) {
            if (!value.equals(location)) {
                personChangedResult.put("location", value);
            }
        } else if (viewId == R.id.height) {
            if (!value.equals(height)) {
                personChangedResult.put("height", value);
            }
        } else if (viewId == R.id.weight) {
            if (!value.equals(weight)) {
                personChangedResult.put("weight", value);
            }
        } else if (viewId == R.id.user_blood_type) {
            if (!value.equals(user_blood_type)) {
                personChangedResult.put("user_blood_type", value);
            }
        } else if (viewId == R.id.edu) {
            if (!value.equals(edu)) {
                personChangedResult.put("edu", value);
            }
        } else if (viewId == R.id.job) {
            if (!value.equals(job)) {
                personChangedResult.put("job", value);
            }
        } else if (viewId == R.id.income) {
            if (!value.equals(income)) {
                personChangedResult.put("income", value);
            }
        } else if (viewId == R.id.body) {
            if (!value.equals(body)) {
                personChangedResult.put("body", value);
            }
        } else if (viewId == R.id.marriage) {
            if (!value.equals(marriage)) {
                personChangedResult.put("marriage", value);
            }
        } else if (viewId == R.id.house) {
            if (!value.equals(house)) {
                personChangedResult.put("house", value);
            }
        } else if (viewId == R.id.far_love) {
            if (!value.equals(far_love)) {
                personChangedResult.put("far_love", value);
            }
        } else if (viewId == R.id.intimacy) {
            if (!value.equals(intimacy)) {
                personChangedResult.put("intimacy", value);
            }
        } else if (viewId == R.id.parents_live) {
            if (!value.equals(parents_live)) {
                personChangedResult.put("parents_live", value);
            }
        } else if (viewId == R.id.want_child) {
            if (!value.equals(want_child)) {
                personChangedResult.put("want_child", value);
            }
        }
    }

    /**
     * Fetches the user for the current user id. On error nothing happens and the form keeps its
     * cached data.
     */
    private void refreshUser() {
        UserPresenter.getInstance().getUserInfo(spiceManager, new PCallBack<User>() {
            @Override
            public void onSuccess(User o) {
                // Replaces the cached user, then, if nothing has been edited, refills and
                // re-records so the baseline matches the returned data.
                Config.setUser(o);
                // Once any change is recorded, the form is not refilled, so the user's edits are
                // not overwritten by the fetched values.
                if (personChangedResult.isEmpty()) {
                    initPersonData();
                    recordInitData();
                }
            }

            @Override
            public void onError(int code, String errMsg) {

            }
        }, Config.getUserId());
    }

    /**
     * Ties the request manager to this activity before the base class's onStart runs.
     */
    @Override
    public void onStart() {
        spiceManager.a(this);
        super.onStart();
    }

    /**
     * Checks the manager's state and, depending on the result, calls it again before the base
     * class's onStop.
     */
    @Override
    public void onStop() {
        if (spiceManager.b()) {
            spiceManager.c();
        }
        super.onStop();
    }
}
