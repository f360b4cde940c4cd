/*
 * A shared base for fragments. It lazily creates a loading dialog and a pull header, builds
 * confirm/cancel dialogs that lead to a paid web page, forwards statistics events through
 * UmengConfig, and shows toasts. Call initLoadingDialog before showLoadingDialog or
 * cancelLoadingDialog, because both do nothing while loadingDialog is null. The paid-dialog
 * buttons log a result event tagged with the caller's source before they open the page or close
 * the dialog.
 */
package com.bridevo.base.fragment;

import android.support.v4.b.r;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.jayfeng.lesscode.core.x;
import com.bridevo.base.MyApp;
import com.bridevo.base.R;
import com.bridevo.base.config.UmengConfig;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.helper.IntentHelper;
import com.bridevo.base.widget.CommonDialog;
import com.bridevo.base.widget.ListViewPullHeader;
import com.bridevo.base.widget.LoadingDialog;

public class BaseFragment extends r {

	protected ListViewPullHeader listViewPullHeader;

	protected LoadingDialog loadingDialog;
	protected CommonDialog commonDialog;

	/**
	 * 事件友盟统计
	 * @param id
	 */
	protected void event(String id) {
		UmengConfig.event(getActivity(), id);
	}

	/**
	 * 事件友盟统计
	 * @param id
	 */
	protected void event(String id, String key, String value) {
		// Sends the event id together with a single key/value pair, such as "source" and a caller
		// tag.
		UmengConfig.event(getActivity(), id, key, value);
	}

	protected void initLoadingDialog() {
		// The dialog is created only once per fragment, and later calls keep it. Cancelling is
		// switched off, so back presses and outside taps cannot close it; only cancelLoadingDialog
		// can.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getActivity());
			loadingDialog.setCancelable(false);
			loadingDialog.setCanceledOnTouchOutside(false);
		}
	}

	protected void showLoadingDialog() {
		// The isShowing check stops repeated calls from showing the dialog twice.
		if (loadingDialog != null && ! loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	protected void showLoadingDialog(String content) {
		// The text is updated even while the dialog is already visible; in that case only the show
		// step is skipped.
		if (loadingDialog != null) {
			loadingDialog.setLoadingText(content);
		}
		if (loadingDialog != null && ! loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	protected void showVipCommonDialog(String content, final String source) {
		// Each call builds a new dialog and replaces commonDialog. setUse(1) is applied before the
		// shared confirm/cancel wiring.
		commonDialog = new CommonDialog(getActivity());
		commonDialog.setUse(1);
		setPermissionAction(commonDialog, content, source, WebConfig.getPrivilegeUrl(1));
	}

	protected void showBaseCommonDialog(final CommonDialog dialog,
			String title,
			android.view.View.OnClickListener confirmClick,
			android.view.View.OnClickListener cancelListener) {

		// A null title leaves the dialog's existing title in place.
		if (title != null) {
			dialog.setTitle(title);
		}

		// A null listener is replaced by one that only dismisses, so either button always closes
		// the dialog.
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

	// 确认时打开付费网页
	private void setPermissionAction(final CommonDialog dialog, String content, final String source, final String url) {
		dialog.setContent(content);
		// Confirm logs pay_confirm_result with the source, opens the web view intent with url as
		// the "url" extra, then dismisses. Cancel logs pay_cancel_result and only dismisses.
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


	protected void cancelLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}


	protected void initListViewPullHeader() {
		if (listViewPullHeader == null) {
			listViewPullHeader = new ListViewPullHeader(getActivity());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After the normal teardown, this fragment is passed to the object returned by
		// MyApp.getRefWatcher.
		MyApp.getRefWatcher(getActivity()).a(this);
	}

	protected void toast(String messageId) {
		x.a(getActivity(), messageId);
	}

	/**
	 * 居中吐司
	 * @param messageId
	 */
	protected void toastCenter(String messageId) {
		// Shows a short toast centred on screen with zero offsets. The argument is displayed as
		// text and is not looked up as a resource id.
		Toast toast = Toast.makeText(getActivity(), messageId, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	protected String getStringByIds(int... stringIds) {
		// Resolves each id in argument order and concatenates the results without separators.
		StringBuffer buffer = new StringBuffer();
		for (int stringId: stringIds) {
			buffer.append(getString(stringId));
		}
		return buffer.toString();
	}

	protected void errorToast(int requestType, String messageId) {
		// Type 1 shows the given message. Type 2 ignores the message and shows the
		// load_data_faiture string instead. Any other type shows nothing.
		if (requestType == 1) {
			toast(messageId);
		} else if (requestType == 2) {
			toast(getStringByIds(R.string.load_data_faiture));
		}
	}
}
