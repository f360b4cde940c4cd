package com.bridevo.base.activity;

import android.view.View;

import com.f.a.b.d_2;
import com.jayfeng.lesscode.core.c_2;
import com.jayfeng.lesscode.core.j;
import com.makeramen.roundedimageview.RoundedImageView;
import com.bridevo.base.R;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.model.Album;

class ChanPingActivity$16$1 implements c_2.c_3<Album> {
    final ChanPingActivity$16 callback;

    ChanPingActivity$16$1(ChanPingActivity$16 chanpingactivity$16) {
        callback = chanpingactivity$16;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first cell is the add button; the adapter's layout array lists the add layout
        // first, to match type 0.
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, c_2.f holder, Album album) {
        RoundedImageView img = (RoundedImageView) holder.a(convertView, R.id.img);
        final RoundedImageView audit = (RoundedImageView) holder.a(convertView, R.id.audit);
        if (getItemViewType(position) != 0) {
            String thumbUrl = WebConfig.getSuitableImageUrlByWidth((new StringBuilder()).append(WebConfig.sDomainMuaiImage).append(album.getImg_url()).toString(),
                    (j.a(callback.activity) - j.a(60f)) / 4);
            d_2.a().a(thumbUrl, img, new ChanPingActivity$16$1$1(this, audit));
            // An audit value other than "0" or "1" leaves the badge as the recycled view had it.
            if ("0".equals(album.getAudit())) {
                audit.setVisibility(View.VISIBLE);
            } else if ("1".equals(album.getAudit())) {
                audit.setVisibility(android.view.View.GONE);
            }
        }
        return convertView;
    }
}
