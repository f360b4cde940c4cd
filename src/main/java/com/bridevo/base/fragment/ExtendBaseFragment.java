/*
 * Extends the base fragment with more dialog builders (plain, editable, VIP and gold prompts),
 * EventBus registration helpers, and a spiceManager created with HttpClientSpiceService. Each
 * builder creates a fresh CommonDialog, stores it in this class's commonDialog field and
 * configures it. It then hands the dialog to showBaseCommonDialog, which fills in dismiss-only
 * defaults for any missing listener and shows it. Subclasses should pair registEventBus with
 * unRegistEventBus and call stopSpiceManager when finished.
 */
package com.bridevo.base.fragment;

import android.content.Intent;
import android.view.View;

import com.g.a.a.c_2;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.helper.IntentHelper;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.base.widget.CommonDialog;
import de.greenrobot.event.EventBus;

public class ExtendBaseFragment extends BaseFragment {

	protected CommonDialog commonDialog;
	/**
	 * Built once for each fragment instance during construction, before any lifecycle callback
	 * runs, and tied to HttpClientSpiceService.
	 */
	protected c_2 spiceManager = new c_2(
			HttpClientSpiceService.class);

	@Override
	protected void showBaseCommonDialog(final CommonDialog dialog,
			String title,
			android.view.View.OnClickListener confirmClick,
			android.view.View.OnClickListener cancelListener) {

		// Works like the base version: a null title keeps the current title, and each null
		// listener becomes a plain dismiss.
		if (title != null) {
			dialog.setTitle(title);
		}

		if (confirmClick == null) {
			dialog.setConfirmOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			dialog.setConfirmOnClickListener(confirmClick);
		}

		if (cancelListener == null) {
			dialog.setCancelOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			dialog.setCancelOnClickListener(cancelListener);
		}

		dialog.show();
	}

	protected void showCommonDialog(String title, String content,
			android.view.View.OnClickListener confirmClick,
			android.view.View.OnClickListener cancelListener,
			String confirmButton,
			String cancelButton) {
		commonDialog = new CommonDialog(getActivity());

		// Null content or null button labels leave the CommonDialog's own defaults unchanged.
		if (content != null) {
			commonDialog.setContent(content);
		}

		if (confirmButton != null) {
			commonDialog.setConfirmText(confirmButton);
		}

		if (cancelButton != null) {
			commonDialog.setCancelText(cancelButton);
		}

		showBaseCommonDialog(commonDialog, title, confirmClick, cancelListener);
	}

	@Override
	protected void showVipCommonDialog(String content, final String source) {
		commonDialog = new CommonDialog(getContext());
		commonDialog.setUse(1);
		commonDialog.setContent(content);
		// Confirm logs pay_confirm_result with the source and opens the web view on
		// WebConfig.getPrivilegeUrl(1). Cancel logs pay_cancel_result. Both then dismiss the
		// dialog held in commonDialog.
		showBaseCommonDialog(commonDialog, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				event("pay_confirm_result", "source", source);
				Intent intent = IntentHelper.getWebViewIntent(getActivity());
				intent.putExtra("url", WebConfig.getPrivilegeUrl(1));
				startActivity(intent);
				commonDialog.dismiss();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				event("pay_cancel_result", "source", source);
				commonDialog.dismiss();
			}
		});
	}

	// 金币不足
	protected void showGoldCommonDialog(String content, final String source) {
		commonDialog = new CommonDialog(getActivity());
		// Follows the same confirm/cancel flow as the VIP prompt, but uses setUse(3) and the page
		// from WebConfig.getPrivilegeUrl(99999).
		commonDialog.setUse(3);
		setPermissionAction(commonDialog, content, source, WebConfig.getPrivilegeUrl(99999));
	}

	private void setPermissionAction(final CommonDialog dialog, String content, final String source, final String url) {
		dialog.setContent(content);
		// Confirm logs pay_confirm_result, opens the given url in the web view and dismisses.
		// Cancel logs pay_cancel_result and dismisses.
		showBaseCommonDialog(dialog, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				event("pay_confirm_result", "source", source);
				Intent intent = IntentHelper.getWebViewIntent(getActivity());
				intent.putExtra("url", url);
				startActivity(intent);
				dialog.dismiss();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				event("pay_cancel_result", "source", source);
				dialog.dismiss();
			}
		});
	}



	protected void showEditCommonDialog(String title, String content,
			final int count,
			android.view.View.OnClickListener confirmClick,
			android.view.View.OnClickListener cancelListener) {

		commonDialog = new CommonDialog(getActivity());
		// The content string becomes the pre-filled editable value instead of body text, and count
		// becomes that value's maximum length.
		commonDialog.setContentMode(1);
		commonDialog.setEditValue(content);
		commonDialog.setMaxLength(count);

		showBaseCommonDialog(commonDialog, title, confirmClick, cancelListener);
	}

	protected void registEventBus() {
		// If register throws, for example because this fragment is already registered, the
		// exception is printed and swallowed so the fragment keeps running.
		try {
			EventBus.getDefault().register(this);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	protected void unRegistEventBus() {
		try {
			// Failures here are also printed and ignored. Call this when the fragment should stop
			// receiving events, because the default bus keeps a reference to it until then.
			EventBus.getDefault().unregister(this);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	protected void stopSpiceManager() {
		if (spiceManager.b()) {
			spiceManager.c();
		}
	}
}
