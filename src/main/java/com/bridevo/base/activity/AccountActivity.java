/*
 * Shows the account screen in a mode set by the integer "type" intent extra: 0 lets the user
 * create an account name and password, 1 makes the submit button open the password change screen,
 * and 3 shows the bound phone number. For types other than 3, onCreate asks the server for the
 * bind info once, and a non-empty user name in the reply switches the layout to the
 * change-password view; type 3 asks again on every onResume. Leaving the account field runs a
 * server check that enables or disables submit. A valid submit sends the bind request, which on
 * success records the credentials and closes the screen. All three requests go through the
 * spiceManager field.
 */
package com.bridevo.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.g.a.a.c.a.e;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.l;
import com.jayfeng.lesscode.core.v;
import com.jayfeng.lesscode.core.x;
import com.bridevo.base.MyApp;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.base.util.CheckUtil;
import com.bridevo.base.webservices.JsonRequest;
import com.bridevo.base.webservices.json.StringJson;
import com.bridevo.base.webservices.json.UserBindJson;
import com.bridevo.base.widget.EyeEditTexvView;

public class AccountActivity extends ExtendBaseActivity {

	EditText accountEditView;
	EyeEditTexvView passwordEditView;
	EditText rePasswordEditView;
	TextView myAccountView;
	RelativeLayout passwordContainer;
	RelativeLayout rePasswordContainer;
	RelativeLayout modtifyContainer;
	Button submitView;
	LinearLayout acountTipView;
	ScrollView scrollView;
	private TextView accountTitleView;
	private TextView moreTitleView;

	/*
	 * 通过请求判断是需要绑定帐号还是更改帐号密码，如果后台已经有帐号，则进入更改帐号密码模式；如果后台还没有帐号，则进行帐号绑定
	 */
	private com.g.a.a.c_2 spiceManager = new com.g.a.a.c_2(HttpClientSpiceService.class);

	/**
	 * Mode from the "type" extra, 0 when absent; only 0, 1 and 3 are tested, and it never changes
	 * after onCreate, so the bind-info reply changes the layout but not what submit does.
	 */
	int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		type = getIntent().getIntExtra("type", 0);
		initView();
		// Type 3 skips the request here because onResume runs right after onCreate and makes it
		// there; other types fetch only this once.
		if (type == 3) {
			initHeaderView(getResources().getString(R.string.account_bind_phone_title), true);
		} else {
			initHeaderView(getResources().getString(R.string.account_account_possword_title), true);
			requestUserBindkData();
		}
	}

	private void initView() {
		scrollView = (ScrollView) ac.a(this, R.id.scrollView);
		accountEditView = (EditText) ac.a(this, R.id.account_edit);
		passwordEditView = (EyeEditTexvView) ac.a(this, R.id.password_edit);
		rePasswordEditView = (EditText) ac.a(this, R.id.repassword_edit);
		myAccountView = (TextView) ac.a(this, R.id.myaccount_texv);
		passwordContainer = (RelativeLayout) ac.a(this, R.id.password_container);
		rePasswordContainer = (RelativeLayout) ac.a(this, R.id.repassword_container);
		modtifyContainer = (RelativeLayout) ac.a(this, R.id.modtify_container);
		submitView = (Button) ac.a(this, R.id.submit_butn);
		acountTipView = (LinearLayout) ac.a(this, R.id.acount_tip);
		accountTitleView = (TextView) ac.a(this, R.id.account_title);
		moreTitleView = (TextView) ac.a(this, R.id.more_title);

		// Type 3 starts in the read-only view: the input rows and submit button are hidden, and
		// only the row showing the current value stays, which becomes clickable once the bind info
		// arrives.
		if (type == 3) {
			accountTitleView.setText(getResources().getString(R.string.account_already_bindphone_title));
			moreTitleView.setText(getResources().getString(R.string.account_again_bindphone_title));
			passwordContainer.setVisibility(View.GONE);
			rePasswordContainer.setVisibility(View.GONE);
			accountEditView.setVisibility(View.GONE);
			submitView.setEnabled(true);
			modtifyContainer.setVisibility(View.VISIBLE);
			submitView.setVisibility(View.GONE);
		} else {
			// Other types start in the input view; the read-only row appears only if the server
			// reports an existing user name.
			modtifyContainer.setVisibility(View.GONE);
		}

		submitView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Type 0 checks run in a fixed order and stop at the first failure, each with its
				// own message: account empty, account pattern via CheckUtil, length under 6,
				// length over 16, then empty, short and long checks on the password, and finally a
				// match with the retyped password. All values are trimmed first, so " abc123 "
				// counts as 6 characters, and a 17-character account that passes the pattern is
				// rejected as too long.
				if (type == 0) {
					event("me_setting_account_submit");
					if (accountEditView.getText().toString().trim().length() == 0) {
						x.a(AccountActivity.this, getResources().getString(R.string.account_please_write_account_text));
					} else if (!CheckUtil.checkIsUserName(accountEditView.getText().toString().trim())) {
						x.a(AccountActivity.this, getResources().getString(R.string.account_account_rule_text));
					} else if (accountEditView.getText().toString().trim().length() < 6) {
						x.a(AccountActivity.this, getResources().getString(R.string.account_account_tooshort_text));
					} else if (accountEditView.getText().toString().trim().length() > 16) {
						x.a(AccountActivity.this, getResources().getString(R.string.account_account_toolong_text));
					} else if (passwordEditView.getText().toString().trim().length() == 0) {
						x.a(AccountActivity.this, getResources().getString(R.string.account_please_write_password_text));
					} else if (passwordEditView.getText().toString().trim().length() < 6) {
						x.a(AccountActivity.this, getResources().getString(R.string.account_password_tooshort_text));
					} else if (passwordEditView.getText().toString().trim().length() > 16) {
						x.a(AccountActivity.this, getResources().getString(R.string.account_password_toolong_text));
					} else if (!passwordEditView.getText().toString().trim().equals(rePasswordEditView.getText().toString().trim())) {
						x.a(AccountActivity.this, getResources().getString(R.string.account_password_inconsistent_text));
					} else {

						requestNetworkData(accountEditView.getText().toString().trim(), passwordEditView.getText()
								.toString().trim());
					}
				} else if (type == 1) {
					// Type 1 skips every check; type 3 never gets here because its submit button
					// is hidden, and any other type does nothing.
					startActivity(new Intent(AccountActivity.this, ModfityPasswordActivity.class));
				}
			}
		});

		accountEditView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Runs only when the field loses focus, with the same account checks in the same
				// order as submit; only input that passes them all reaches the server through
				// checkData.
				if (!hasFocus) {
					if (accountEditView.getText().toString().trim().length() == 0) {
						x.a(AccountActivity.this, getResources().getString(R.string.account_please_write_account_text));
					} else if (!CheckUtil.checkIsUserName(accountEditView.getText().toString().trim())) {
						x.a(AccountActivity.this, getResources().getString(R.string.account_account_rule_text));
					} else if (accountEditView.getText().toString().trim().length() < 6) {
						x.a(AccountActivity.this, getResources().getString(R.string.account_account_tooshort_text));
					} else if (accountEditView.getText().toString().trim().length() > 16) {
						x.a(AccountActivity.this, getResources().getString(R.string.account_account_toolong_text));
					} else {
						checkData(accountEditView.getText().toString().trim());
					}
				}
			}
		});
	}

	/*
	 * 帐号是否存在的判断请求
	 */
	final void checkData(String username) {
		JsonRequest<StringJson> jsonRequest = new JsonRequest<StringJson>(StringJson.class);
		jsonRequest.setUrl(WebConfig.getUserNameUrl(username, "0"));

		spiceManager.a(jsonRequest, new com.g.a.a.e.b.c_2<StringJson>() {

			@Override
			public void onRequestFailure(e spiceException) {
				spiceException.printStackTrace();
			}

			@Override
			public void onRequestSuccess(StringJson result) {
				// The three-argument status check decides the button: true hides the tip and
				// enables submit, false shows the tip and disables it, so a failed name blocks
				// submission until a later blur passes. A network failure only prints the trace
				// and leaves the button as it was.
				if (WebConfig.checkResponseStatus(result, false, true)) {

					acountTipView.setVisibility(View.GONE);
					submitView.setEnabled(true);
				} else {

					acountTipView.setVisibility(View.VISIBLE);
					submitView.setEnabled(false);
				}
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and again each time the screen comes back to the front, so a phone
		// changed in CertificationPhoneActivity shows the fresh value on return.
		if (type == 3) {
			requestUserBindkData();
		}
	}

	/*
	 * 收到服务器数据之后，如果返回信息为没有帐号，则使之进入帐号绑定模式，如果已经存在帐号，则使之进入修改密码模式
	 */
	private void requestUserBindkData() {

		JsonRequest<UserBindJson> jsonRequest = new JsonRequest<UserBindJson>(UserBindJson.class);
		jsonRequest.setUrl(WebConfig.getUserBindInfo());

		spiceManager.a(jsonRequest, new com.g.a.a.e.b.c_2<UserBindJson>() {

			@Override
			public void onRequestFailure(e spiceException) {
				// The content is made visible on failure too, so the screen is never left empty;
				// only type 3 gets a failure message.
				scrollView.setVisibility(View.VISIBLE);
				event("me_setting_account_result", "result", "failure");
				if (type == 3) {
					toast(getResources().getString(R.string.account_bind_phone_failure_text));
				}

				spiceException.printStackTrace();
			}

			@Override
			public void onRequestSuccess(UserBindJson result) {
				scrollView.setVisibility(View.VISIBLE);
				if (WebConfig.checkResponseStatus(result)) {
					event("me_setting_account_result", "result", "success");

					// The row's click listener is set only after a successful reply, so before
					// that, tapping the type 3 row does nothing.
					if (type == 3) {
						myAccountView.setText(result.getResult().getPhone());
						modtifyContainer.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(AccountActivity.this, CertificationPhoneActivity.class);
								intent.putExtra("needCheckBindPhone", false);
								startActivity(intent);
							}
						});

					} else {

						// TextUtils.isEmpty treats null and "" alike; either leaves the input view
						// in place so the user can bind a name, while any other name switches to
						// the same layout type 3 uses.
						if (!TextUtils.isEmpty(result.getResult().getUser_name())) {

							passwordContainer.setVisibility(View.GONE);
							rePasswordContainer.setVisibility(View.GONE);
							accountEditView.setVisibility(View.GONE);
							submitView.setEnabled(true);
							modtifyContainer.setVisibility(View.VISIBLE);
							submitView.setVisibility(View.GONE);
							submitView.setText(getResources().getString(R.string.account_change_password_text));
							myAccountView.setText(result.getResult().getUser_name());
							modtifyContainer.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(AccountActivity.this, ModfityPasswordActivity.class);
									// The name is read from myAccountView at click time, which
									// holds the user name set above.
									intent.putExtra("user_name", myAccountView.getText().toString());
									startActivity(intent);
								}
							});

						}
					}

				} else {
					event("me_setting_account_result", "result", "failure");

					x.a(AccountActivity.this, getResources().getString(R.string.account_not_bind_phone_text));

				}
			}

		});
	}

	/*
	 * 绑定帐号传输数据
	 */
	final void requestNetworkData(final String user_name, final String password) {

		JsonRequest<StringJson> jsonRequest = new JsonRequest<StringJson>(StringJson.class);
		// The password is sent only after passing through l.a, and the same l.a value is what gets
		// recorded on success.
		jsonRequest.setUrl(WebConfig.getBindUserAccountUrl(user_name, l.a(password)));

		spiceManager.a(jsonRequest, new com.g.a.a.e.b.c_2<StringJson>() {

			@Override
			public void onRequestFailure(e spiceException) {
				event("me_setting_account_result", "result", "failure");

				toast(getResources().getString(R.string.account_bind_failure_text));
				spiceException.printStackTrace();
			}

			@Override
			public void onRequestSuccess(StringJson result) {
				if (WebConfig.checkResponseStatus(result)) {
					event("me_setting_account_result", "result", "success");

					x.a(AccountActivity.this, getResources().getString(R.string.account_save_success_text));
					// v.a receives the same l.a(password) value twice, first with the current user
					// id and then with the new user name; Config then records the user id as login
					// id and that value as login password before the screen closes.
					v.a((Context) MyApp.instance, Config.getUserId(), (Object) l.a(password));
					v.a((Context) MyApp.instance, user_name, (Object) l.a(password));
					Config.setUserLoginId(Config.getUserId());
					Config.setUserLoginPwd(l.a(password));

					finish();
				} else {

					// On a non-success status the screen stays open with the entered values so the
					// user can try again.
					event("me_setting_account_result", "result", "failure");

					x.a(AccountActivity.this, getResources().getString(R.string.account_save_failure_text));
				}
			}

		});
	}

	@Override
	public void onStart() {
		// spiceManager is given this activity before super.onStart; onStop calls c() on it only
		// when b() returns true.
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
