package com.bridevo.base.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.f.a.b.a.b_2;
import com.f.a.b.f.a_2;
import com.makeramen.roundedimageview.RoundedImageView;

class ChanPingActivity$16$2$1 implements a_2 {
    final ChanPingActivity$16$2 parent;
    /**
     * Badge view of the cell being bound, held so the completion callback can reach it.
     */
    final RoundedImageView auditView;

    ChanPingActivity$16$2$1(ChanPingActivity$16$2 chanpingactivity$162, RoundedImageView rounded) {
        parent = chanpingactivity$162;
        auditView = rounded;
    }

    @Override
    public void onLoadingStarted(String s, View view) {
    }

    @Override
    public void onLoadingFailed(String s, View view, b_2 failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        auditView.invalidate();
    }

    @Override
    public void onLoadingCancelled(String s, View view) {
    }
}
