package com.bridevo.base.activity;

import android.view.View;
import android.widget.ImageView;

import com.f.a.b.d_2;
import com.jayfeng.lesscode.core.c_2;
import com.jayfeng.lesscode.core.j;
import com.makeramen.roundedimageview.RoundedImageView;
import com.bridevo.base.R;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.model.Album;

class ChanPingActivity$16$2 implements c_2.a_2<Album> {
    final ChanPingActivity$16 callback;

    ChanPingActivity$16$2(ChanPingActivity$16 chanpingactivity$166) {
        callback = chanpingactivity$166;
    }

    @Override
    public View getView(int postion, View convertView, c_2.f holder, Album item) {
        ImageView img = (ImageView) holder.a(convertView, R.id.img);
        final RoundedImageView audit = (RoundedImageView) holder.a(convertView, R.id.audit);
        String thumbUrl = WebConfig.getSuitableImageUrlByWidth((new StringBuilder()).append(WebConfig.sDomainMuaiImage).append(item.getImg_url()).toString(),
                (j.a(callback.activity) - j.a(60f)) / 4);
        d_2.a().a(thumbUrl, img, new ChanPingActivity$16$2$1(this, audit));
        // Audit "0" shows the badge and "1" hides it; any other value keeps the recycled view's
        // state.
        if ("0".equals(item.getAudit())) {
            audit.setVisibility(View.VISIBLE);
        } else if ("1".equals(item.getAudit())) {
            audit.setVisibility(android.view.View.GONE);
        }
        return convertView;
    }
}
