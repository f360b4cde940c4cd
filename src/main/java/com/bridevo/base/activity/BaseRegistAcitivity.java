/*
 * Base for registration screens: sends the collected answers and nickname as a profile update,
 * then opens the main screen whatever the outcome.
 */
package com.bridevo.base.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.g.a.a.c_2;
import com.bridevo.base.R;
import com.bridevo.base.event.FinishRegistEvent;
import com.bridevo.base.model.OString;
import com.bridevo.base.model.RegisterBoy;
import com.bridevo.base.model.RegisterBoyQaModel;
import com.bridevo.base.presenter.UserPresenter;
import com.bridevo.base.presenter.callback.PCallBack;

import de.greenrobot.event.EventBus;
import java.util.HashMap;

public class BaseRegistAcitivity extends ExtendBaseActivity {


	public void submitUserInfo(RegisterBoy registerBoy, c_2 spiceManager) {

		showLoadingDialog(getResources().getString(R.string.dialog_go_mainpage_ing_text));

		HashMap<String, String> param = new HashMap<String, String>();

		// 参数form
		for (int i = 0; i < registerBoy.getList().size(); i++) {
			RegisterBoyQaModel registerBoyModel = (RegisterBoyQaModel) registerBoy.getList().get(i);
			if (TextUtils.isEmpty(registerBoyModel.getChoice())) {
				break;
			}
			param.put(registerBoyModel.getQa_type(), registerBoyModel.getChoice());
		}
		if (!TextUtils.isEmpty(registerBoy.getNickname())) {
			param.put("user_name", registerBoy.getNickname());
		}

		// Success and error both close the dialog and go to main, so a failed update never keeps
		// the user on registration.
		UserPresenter.getInstance().updateUserInfo(spiceManager, new PCallBack<OString>() {

			@Override
			public void onSuccess(OString data) {
				cancelLoadingDialog();
				gotoMain();
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				cancelLoadingDialog();
				gotoMain();
			}
		}, param);
	}

	/**
	 * 进入到攻略主页
	 */
	protected void gotoMain() {
		// FinishRegistEvent is posted before the main screen starts; that activity is found by the
		// class name in class_main_activity.
		EventBus.getDefault().post(new FinishRegistEvent());
		Intent intent = new Intent();
		intent.setClassName(getPackageName(), getString(R.string.class_main_activity));
		intent.putExtra("main", 1);
		startActivity(intent);
		finish();
	}

}
