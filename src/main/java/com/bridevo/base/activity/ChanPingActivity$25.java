package com.bridevo.base.activity;

import com.jayfeng.lesscode.core.x;
import com.bridevo.base.R;
import com.bridevo.base.business.UploadBusiness;

class ChanPingActivity$25 implements UploadBusiness.UploadBatchResultCallBack {
    final ChanPingActivity activity;

    ChanPingActivity$25(ChanPingActivity chanpingactivity) {
        activity = chanpingactivity;
    }

    @Override
    public void onOneSuccess(int count) {
        // Counts are zero-based: with 3 paths selected, count 1 shows "2/3".
        activity.loadingDialog.setLoadingText(String.format(activity.getString(R.string.dialog_already_upload_text), (new StringBuilder()).append(count + 1).append("/").append(activity.selectedPaths.size()).toString()));
        activity.updateListData();
        if (count == activity.selectedPaths.size() - 1 && activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
    }

    @Override
    public void onOneFailure(int count) {
        x.a(activity, String.format(activity.getString(R.string.dialog_upload_image_failure_text), new Object[]{Integer.valueOf(count + 1)}));
        // When the last picture fails, the album is still refreshed once, so earlier successes
        // appear.
        if (count == activity.selectedPaths.size() - 1) {
            if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                activity.loadingDialog.dismiss();
            }
            activity.updateListData();
        }
    }
}
