package com.bridevo.base.activity;

import android.view.View;

import com.g.a.a.c.a.e;
import com.g.a.a.e.b.c_2;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.model.Album;
import com.bridevo.base.webservices.json.AlbumListJson;

import java.util.ArrayList;
import java.util.List;

class ChanPingActivity$16 implements c_2<AlbumListJson> {
	final ChanPingActivity activity;

	ChanPingActivity$16(ChanPingActivity chanpingactivity) {
		activity = chanpingactivity;
	}

	@Override
	public void onRequestFailure(e spiceException) {
		activity.toast(activity.getStringByIds(R.string.toast_imag_load_failure_text));
		spiceException.printStackTrace();
		activity.cancelLoadingDialog();
		activity.gridView.setEmptyView(activity.emptyView);
	}

	@Override
	public void onRequestSuccess(AlbumListJson albumListJson) {
		// listData may be null on the first load; later loads reuse the same list object, so the
		// grid click handler and ChanPingActivity$23 read the same data.
		if (activity.listData == null) {
			activity.listData = new ArrayList<>();
		}
		activity.listData.clear();
		if (Config.getUserId().equals(activity.userId)) {
			// add one element for add button
			activity.listData.add(new Album());
		}
		List<Album> info = WebConfig.getListJsonResult(albumListJson);
		if (info != null && info.size() > 0) {
			activity.listData.addAll(info);
		}
		if (Config.getUserId().equals(activity.userId)) {
			activity.adapter = com.jayfeng.lesscode.core.c_2.a(activity, activity.listData, new int[]{R.layout.activity_me_album_grid_item_add, R.layout.activity_me_album_grid_item}, new ChanPingActivity$16$1(this));
		} else {
			activity.adapter = com.jayfeng.lesscode.core.c_2.a(activity, activity.listData, R.layout.activity_me_album_grid_item,
					new ChanPingActivity$16$2(this));
		}

		activity.gridView.setAdapter(activity.adapter);
		// On the owner's page the placeholder keeps the size at least one, so this branch fires
		// only for another user with no photos.
		if (activity.listData == null || activity.listData.size() == 0) {
			activity.emptyView.setVisibility(View.VISIBLE);
		}
		activity.gridView.setEmptyView(activity.emptyView);
		activity.cancelLoadingDialog();
	}
}
