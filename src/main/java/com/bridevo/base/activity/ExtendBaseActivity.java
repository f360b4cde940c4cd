/*
 * Adds shared dialog helpers to BaseActivity: three privilege prompts and a network check that
 * reports net_not_work. The prompts differ only in the use value and the argument given to
 * WebConfig.getPrivilegeUrl. Each one builds a new CommonDialog, keeps it in commonDialog, and
 * goes through setPermissionAction to showBaseCommonDialog, which wires both buttons and shows the
 * dialog.
 */
package com.bridevo.base.activity;

import android.content.Intent;
import android.view.View;

import com.jayfeng.lesscode.core.s;
import com.jayfeng.lesscode.core.x;
import com.bridevo.base.R;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.helper.IntentHelper;
import com.bridevo.base.widget.CommonDialog;

public class ExtendBaseActivity extends BaseActivity {

    /**
     * Replaced by each show*CommonDialog call, so it holds only the most recent privilege dialog.
     */
    protected CommonDialog commonDialog;

    /**
     * The third argument becomes the confirm-button handler and the fourth the cancel-button
     * handler. A null in either slot installs a handler that only dismisses. A null confirm string
     * leaves the title unchanged.
     */
    protected void showBaseCommonDialog(final CommonDialog Path, String confirm, final View.OnClickListener cancel, final View.OnClickListener listener) {
        if (confirm != null) {
            Path.setTitle(confirm);
        }
        if (cancel == null) {
            Path.setConfirmOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Path.dismiss();
                }
            });
        } else {
            Path.setConfirmOnClickListener(cancel);
        }
        if (listener == null) {
            Path.setCancelOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Path.dismiss();
                }
            });
        } else {
            Path.setCancelOnClickListener(listener);
        }
        Path.show();

    }

    protected void showVipCommonDialog(String content, String source) {
        commonDialog = new CommonDialog(ExtendBaseActivity.this);
        commonDialog.setUse(1);
        String url = WebConfig.getPrivilegeUrl(1);
        setPermissionAction(commonDialog, content, source, url);
    }


    protected void showMessageCommonDialog(String content, String source) {
        commonDialog = new CommonDialog(ExtendBaseActivity.this);
        commonDialog.setUse(2);
        String url = WebConfig.getPrivilegeUrl(2);
        setPermissionAction(commonDialog, content, source, url);
    }

    protected void showGoldCommonDialog(String content, String source) {
        commonDialog = new CommonDialog(ExtendBaseActivity.this);
        commonDialog.setUse(3);
        // Uses use 3 but passes 99999, not 3, to getPrivilegeUrl.
        String url = WebConfig.getPrivilegeUrl(99999);
        setPermissionAction(commonDialog, content, source, url);
    }


    private void setPermissionAction(final CommonDialog dialog, String content, final String source, final String url) {
        dialog.setContent(content);
        // Confirm logs pay_confirm_result with source, opens the web view intent with url under
        // the "url" extra, then dismisses. Cancel logs pay_cancel_result and only dismisses.
        showBaseCommonDialog(dialog, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                event("pay_confirm_result", "source", source);
                Intent webViewIntent = IntentHelper.getWebViewIntent(ExtendBaseActivity.this);
                webViewIntent.putExtra("url", url);
                startActivity(webViewIntent);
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

    /**
     * 检查网络是否有连接
     */
    protected void checkNetConnection(boolean jump) {
        // Nothing happens when jump is false or when s.a() returns true.
        if( !s.a() ) {
            if(jump){
                x.a(this, getStringByIds(R.string.net_not_work));
            }
        }
    }

}
