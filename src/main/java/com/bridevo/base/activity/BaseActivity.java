package com.bridevo.base.activity;

import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.x;
import com.bridevo.base.R;
import com.bridevo.base.config.UmengConfig;
import com.bridevo.base.widget.HeaderView;
import com.bridevo.base.widget.ListViewPullHeader;
import com.bridevo.base.widget.LoadingDialog;

/**
 * Root of every screen: header, loading dialog, toasts and tracking, the same helpers as
 * BaseFragment. Members are package-visible at least, since the numbered listener classes call them.
 */
public class BaseActivity extends FragmentActivity {

    protected HeaderView headerView;
    protected LoadingDialog loadingDialog;
    protected ListViewPullHeader listViewPullHeader;

    /**
     * Looks up the header of the content view, so it runs after setContentView. With showBack the
     * left arrow closes the screen.
     */
    protected void initHeaderView(String title, boolean showBack) {
        headerView = ac.a(this, R.id.header);
        headerView.setTitle(title);
        headerView.showLeftBackView(showBack, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void initHeaderView(int titleId, boolean showBack) {
        initHeaderView(getString(titleId), showBack);
    }

    /**
     * Creates the dialog only once; neither the back key nor a tap outside closes it.
     */
    protected void initLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
    }

    protected void showLoadingDialog() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void showLoadingDialog(String content) {
        if (loadingDialog != null) {
            loadingDialog.setLoadingText(content);
        }
        showLoadingDialog();
    }

    protected void cancelLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void hideLoadingDialog() {
        cancelLoadingDialog();
    }

    protected void initListViewPullHeader() {
        if (listViewPullHeader == null) {
            listViewPullHeader = new ListViewPullHeader(this);
        }
    }

    protected void event(String id) {
        UmengConfig.event(this, id);
    }

    protected void event(String id, String key, String value) {
        UmengConfig.event(this, id, key, value);
    }

    protected void toast(String message) {
        x.a(this, message);
    }

    /**
     * 居中吐司
     */
    protected void toastCenter(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    protected String getStringByIds(int... stringIds) {
        StringBuilder builder = new StringBuilder();
        for (int stringId : stringIds) {
            builder.append(getString(stringId));
        }
        return builder.toString();
    }

    /**
     * Type 1 shows the server's message, type 2 a generic load failure.
     */
    protected void errorToast(int requestType, String message) {
        if (requestType == 1) {
            toast(message);
        } else if (requestType == 2) {
            toast(getStringByIds(R.string.load_data_faiture));
        }
    }

    /**
     * Type 1 shows the server's message, any other type the given fallback.
     */
    protected void errorToast(int requestType, String message, String defaultMessage) {
        toast(requestType == 1 ? message : defaultMessage);
    }
}
