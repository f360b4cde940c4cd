package com.bridevo.base.activity;

import com.g.a.a.c.a.e;
import com.g.a.a.e.b.c_2;
import com.bridevo.base.R;
import com.bridevo.base.model.Album;
import com.bridevo.base.webservices.json.AlbumListJson;
import com.bridevo.base.webservices.json.wapper.ListJson;

import java.util.ArrayList;

class ChanPingActivity$23 implements c_2<AlbumListJson> {
    final ChanPingActivity activity;

    ChanPingActivity$23(ChanPingActivity chanpingactivity) {
        activity = chanpingactivity;
    }

    @Override
    public void onRequestFailure(e spiceException) {
        activity.toast(activity.getString(R.string.me_album_list_update_failure));
        spiceException.printStackTrace();
    }

    @Override
    public void onRequestSuccess(AlbumListJson albumListJson) {
        if (activity.listData == null) {
            activity.listData = new ArrayList<Album>();
        }
        activity.listData.clear();
        // add one element for add button
        activity.listData.add(new Album());
        // The adapter must already exist, so this depends on an earlier successful first load in
        // ChanPingActivity$16; the add cell is added here unconditionally.
        activity.listData.addAll(((ListJson) albumListJson.getResult()).getData());
        activity.adapter.notifyDataSetChanged();
    }
}
