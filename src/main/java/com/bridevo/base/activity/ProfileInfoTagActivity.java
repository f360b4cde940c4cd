/*
 * Shows a user's profile tags: onCreate finds every FormView and its divider, fills their option
 * lists from the dictionary, then asks UserPresenter for the user named by the user_id extra. When
 * the user arrives, initPersonData either writes each field's value or hides that row together
 * with its divider, remembering the divider of the last filled field so it can be hidden too. If
 * no field has a value, the scroll view is hidden and the empty view shown instead. The presenter
 * call runs through spiceManager, which is tied to onStart and onStop.
 */
package com.bridevo.base.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;

import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.ac;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;
import com.bridevo.base.model.Dict;
import com.bridevo.base.model.User;
import com.bridevo.base.presenter.UserPresenter;
import com.bridevo.base.presenter.callback.PCallBack;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.base.widget.EmptyView;
import com.bridevo.base.widget.form.FormView;

import java.util.List;

/**
 * 个人信息——标签
 */
public class ProfileInfoTagActivity extends ExtendBaseActivity {

	private ScrollView scrollView;
	private EmptyView emptyView;
	private FormView locationView;
	private FormView signView;
	private FormView weightView;
	private FormView bloodView;
	private FormView eduView;
	private FormView jobView;
	private FormView incomeView;
	private FormView bodyView;
	private FormView marriageView;
	private FormView houseView;
	private FormView farLoveView;
	private FormView intimacyView;
	private FormView parentsLiveView;
	private FormView wantChildView;

	private View locationDividerView;
	private View signDividerView;
	private View weightDividerView;
	private View bloodDividerView;
	private View eduDividerView;
	private View jobDividerView;
	private View incomeDividerView;
	private View bodyDividerView;
	private View marriageDividerView;
	private View houseDividerView;
	private View farLoveDividerView;
	private View intimacyDividerView;
	private View parentsLiveDividerView;
	private View wantChildDividerView;
	/**
	 * Divider of the last filled field in the order initPersonData checks them; stays null when
	 * every field is empty, which is what switches the page to the empty view.
	 */
	private View lastDividerView;

	private c_2 spiceManager = new c_2(HttpClientSpiceService.class);

	/**
	 * Whose profile is shown, from the user_id extra; passed to getUserInfo.
	 */
	private String profileUserId;
	/**
	 * Set only from the getUserInfo success callback; initPersonData does nothing while it is
	 * null.
	 */
	User profileUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_info_tag);
		initHeaderView(getTitle().toString(), true);
		initLoadingDialog();

		profileUserId = getIntent().getStringExtra("user_id");
		scrollView = (ScrollView) ac.a(this, R.id.scrollview);
		emptyView = (EmptyView) ac.a(this, R.id.empty);
		// Only the text is set here; the empty view is made visible only when no field has a
		// value.
		emptyView.setEmptyText(R.string.empty_profile_list);
		locationView = (FormView) ac.a(this, R.id.location);
		signView = (FormView) ac.a(this, R.id.sign);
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

		locationDividerView = ac.a(this, R.id.location_divider);
		signDividerView = ac.a(this, R.id.sign_divider);
		weightDividerView = ac.a(this, R.id.weight_divider);
		bloodDividerView = ac.a(this, R.id.user_blood_type_divider);
		eduDividerView = ac.a(this, R.id.edu_divider);
		jobDividerView = ac.a(this, R.id.job_divider);
		incomeDividerView = ac.a(this, R.id.income_divider);
		bodyDividerView = ac.a(this, R.id.body_divider);
		marriageDividerView = ac.a(this, R.id.marriage_divider);
		houseDividerView = ac.a(this, R.id.house_divider);
		farLoveDividerView = ac.a(this, R.id.far_love_divider);
		intimacyDividerView = ac.a(this, R.id.intimacy_divider);
		parentsLiveDividerView = ac.a(this, R.id.parents_live_divider);
		wantChildDividerView = ac.a(this, R.id.want_child_divider);

		// Option lists are set before the user is requested, so every FormView that later gets a
		// value already has its items.
		initDict();
		refreshUser();
	}

	/**
	 * Fields are checked in this order: weight, sign, location, blood type, then edu through
	 * want_child. An empty field hides its row and divider; a filled one gets its value and
	 * becomes the new lastDividerView. Example: if only job and house are filled, lastDividerView
	 * ends as houseDividerView and is hidden, while the job divider stays visible between the two
	 * rows.
	 */
	final void initPersonData() {
		if (profileUser != null) {
			// Shown as soon as a user is present, before knowing whether any field is filled; the
			// end of the method hides it again if none is.
			scrollView.setVisibility(View.VISIBLE);

			// A weight of "0" counts as empty, so the row is hidden just as for a null or blank
			// value.
			if (TextUtils.isEmpty(profileUser.getWeight()) || "0".equals(profileUser.getWeight())) {
				weightView.setVisibility(View.GONE);
				weightDividerView.setVisibility(View.GONE);
			} else {
				weightView.setFormValue(profileUser.getWeight());
				lastDividerView = weightDividerView;
			}
			if (TextUtils.isEmpty(profileUser.getSign())) {
				signView.setVisibility(View.GONE);
				signDividerView.setVisibility(View.GONE);
			} else {
				signView.setFormValue(profileUser.getSign());
				lastDividerView = signDividerView;
			}

			if (TextUtils.isEmpty(profileUser.getLocation())) {
				locationView.setVisibility(View.GONE);
				locationDividerView.setVisibility(View.GONE);
			} else {
				locationView.setFormValue(profileUser.getLocation());
				lastDividerView = locationDividerView;
			}

			if (TextUtils.isEmpty(profileUser.getUser_blood_type())) {
				bloodView.setVisibility(View.GONE);
				bloodDividerView.setVisibility(View.GONE);
			} else {
				bloodView.setFormValue(profileUser.getUser_blood_type());
				lastDividerView = bloodDividerView;
			}

			if (TextUtils.isEmpty(profileUser.getEdu())) {
				eduView.setVisibility(View.GONE);
				eduDividerView.setVisibility(View.GONE);
			} else {
				eduView.setFormValue(profileUser.getEdu());
				lastDividerView = eduDividerView;
			}

			if (TextUtils.isEmpty(profileUser.getJob())) {
				jobView.setVisibility(View.GONE);
				jobDividerView.setVisibility(View.GONE);
			} else {
				jobView.setFormValue(profileUser.getJob());
				lastDividerView = jobDividerView;
			}

			if (TextUtils.isEmpty(profileUser.getIncome())) {
				incomeView.setVisibility(View.GONE);
				incomeDividerView.setVisibility(View.GONE);
			} else {
				incomeView.setFormValue(profileUser.getIncome());
				lastDividerView = incomeDividerView;
			}

			if (TextUtils.isEmpty(profileUser.getBody())) {
				bodyView.setVisibility(View.GONE);
				bodyDividerView.setVisibility(View.GONE);
			} else {
				bodyView.setFormValue(profileUser.getBody());
				lastDividerView = bodyDividerView;
			}

			if (TextUtils.isEmpty(profileUser.getMarriage())) {
				marriageView.setVisibility(View.GONE);
				marriageDividerView.setVisibility(View.GONE);
			} else {
				marriageView.setFormValue(profileUser.getMarriage());
				lastDividerView = marriageDividerView;
			}

			if (TextUtils.isEmpty(profileUser.getHouse())) {
				houseView.setVisibility(View.GONE);
				houseDividerView.setVisibility(View.GONE);
			} else {
				houseView.setFormValue(profileUser.getHouse());
				lastDividerView = houseDividerView;
			}

			if (TextUtils.isEmpty(profileUser.getFar_love())) {
				farLoveView.setVisibility(View.GONE);
				farLoveDividerView.setVisibility(View.GONE);
			} else {
				farLoveView.setFormValue(profileUser.getFar_love());
				lastDividerView = farLoveDividerView;
			}

			if (TextUtils.isEmpty(profileUser.getIntimacy())) {
				intimacyView.setVisibility(View.GONE);
				intimacyDividerView.setVisibility(View.GONE);
			} else {
				intimacyView.setFormValue(profileUser.getIntimacy());
				lastDividerView = intimacyDividerView;
			}

			if (TextUtils.isEmpty(profileUser.getParents_live())) {
				parentsLiveView.setVisibility(View.GONE);
				parentsLiveDividerView.setVisibility(View.GONE);
			} else {
				parentsLiveView.setFormValue(profileUser.getParents_live());
				lastDividerView = parentsLiveDividerView;
			}

			if (TextUtils.isEmpty(profileUser.getWant_child())) {
				wantChildView.setVisibility(View.GONE);
				wantChildDividerView.setVisibility(View.GONE);
			} else {
				wantChildView.setFormValue(profileUser.getWant_child());
				lastDividerView = wantChildDividerView;
			}
			// Hides the divider after the last filled row in check order; null here means all
			// fourteen fields were empty.
			if (lastDividerView != null) {
				lastDividerView.setVisibility(View.GONE);
			} else {
				scrollView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Copies each option list from Config.getDict(true) into the matching FormView; location and
	 * weight get no list from this method.
	 */
	private void initDict() {
		Dict dict = Config.getDict(true);

		List<String> sign = dict.getSign();
		signView.setSelectItems(sign);

		List<String> user_blood_type = dict.getUser_blood_type();
		bloodView.setSelectItems(user_blood_type);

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

	/**
	 * Shows the loading dialog, then asks UserPresenter for the user by profileUserId. On success
	 * the user is stored and the rows are filled; on error the dialog just closes, the code and
	 * message are dropped, and the page stays as the layout left it.
	 */
	private void refreshUser() {
		showLoadingDialog("正在加载");
		UserPresenter.getInstance().getUserInfo(spiceManager, new PCallBack<User>() {
			@Override
			public void onSuccess(final User t) {
				profileUser = t;
				initPersonData();
				cancelLoadingDialog();
			}

			@Override
			public void onError(final int code, final String message) {
				cancelLoadingDialog();
			}
		}, profileUserId);
	}

	@Override
	public void onStart() {
		spiceManager.a(this);
		super.onStart();
	}

	@Override
	public void onStop() {
		if (spiceManager.b()) {
			spiceManager.c();
		}
		super.onStop();
	}


}
