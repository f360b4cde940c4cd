package com.bridevo.base.activity;

import com.jayfeng.lesscode.core.q;
import com.bridevo.base.business.UploadBusiness;

class ChanPingActivity$26 implements UploadBusiness.UploadBatchCallBack {
    final ChanPingActivity activity;

    ChanPingActivity$26(ChanPingActivity chanpingactivity) {
        activity = chanpingactivity;
    }

    @Override
    public void onImageUploadSuccess(int count) {
        // Nothing advances here; moving on happens in the update and failure callbacks.
        q.b((new StringBuilder()).append("onImageUploadSuccess:").append(count).toString());
    }

    @Override
    public void onImageUploadFailure(int count, String token, String message) {
        q.b((new StringBuilder("onImageUploadFailure:")).append(count).append(", message:").append(message).toString());
        if (activity.uploadBatchResultCallBack != null) {
            activity.uploadBatchResultCallBack.onOneFailure(count);
        }
        // Continue while a later picture exists: with 3 paths, indexes 0 and 1 request the next
        // picture and index 2 ends the chain.
        if (count < activity.selectedPaths.size() - 1) {
            activity.uploadBatchImageToAlbum(count + 1, token);
        }
    }

    @Override
    public void onImageUpdateSuccess(int count, String token) {
        q.b((new StringBuilder("onImageUpdateSuccess:")).append(count).toString());
        if (activity.uploadBatchResultCallBack != null) {
            activity.uploadBatchResultCallBack.onOneSuccess(count);
        }
        if (count < activity.selectedPaths.size() - 1) {
            activity.uploadBatchImageToAlbum(count + 1, token);
        }
    }

    @Override
    public void onImageUpdateFaulure(int count, String token) {
        q.b((new StringBuilder("onImageUpdateFaulure:")).append(count).toString());
        if (activity.uploadBatchResultCallBack != null) {
            activity.uploadBatchResultCallBack.onOneFailure(count);
        }
        if (count < activity.selectedPaths.size() - 1) {
            activity.uploadBatchImageToAlbum(count + 1, token);
        }
    }
}
