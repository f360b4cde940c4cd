package com.bridevo.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bridevo.base.config.Config;

import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

class ChanPingActivity$10 implements AdapterView.OnItemClickListener {
	final ChanPingActivity activity;

	ChanPingActivity$10(ChanPingActivity chanpingactivity) {
		activity = chanpingactivity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
		if (Config.getUserId().equals(activity.userId)) {
			// Position 0 is the blank Album that the list loader puts first on the owner's page,
			// so it acts as the add cell.
			if (position == 0) {
				activity.event("album_add_photo");
				Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
				intent.putExtra("show_camera", true);
				// Mode 1 lets several pictures be picked, up to ALBUM_SELECT_MUNBER_MAX; the
				// chosen paths come back through onActivityResult.
				intent.putExtra("max_select_count", Config.ALBUM_SELECT_MUNBER_MAX);
				intent.putExtra("select_count_mode", 1);
				activity.startActivityForResult(intent, Config.INTENT_REQUEST_CODE_ALBUM);
			} else if (position > 0) {
				activity.event("album_large_photo");
				ArrayList<String> albums = new ArrayList<>();
				ArrayList<String> albumsIds = new ArrayList<>();
				// the first element is the add button
				for (int i = 1; i < activity.listData.size(); i++) {
					albums.add(activity.listData.get(i).getImg_url());
					albumsIds.add(activity.listData.get(i).getId());
				}

				Intent intent = new Intent(activity, MeAlbumGalleryActivity.class);
				intent.putStringArrayListExtra("album_list", albums);
				intent.putStringArrayListExtra("album_list_ids", albumsIds);
				// Subtract one because the copied lists skip the placeholder: tapping position 3
				// opens photo index 2.
				intent.putExtra("album_list_pos", position - 1);
				intent.putExtra("user_id", Config.getUserId());
				intent.putExtra("user_name", Config.getUser().getUser_name());
				activity.startActivity(intent);
			}
		} else {
			activity.event("album_large_photo");
			ArrayList<String> albums = new ArrayList<>();
			ArrayList<String> albumsIds = new ArrayList<>();
			// Another user's list carries no placeholder, so copying starts at 0 and the tapped
			// position is passed unchanged.
			for (int i = 0; i < activity.listData.size(); i++) {
				albums.add(activity.listData.get(i).getImg_url());
				albumsIds.add(activity.listData.get(i).getId());
			}
			activity.event("profile_large_photo");
			Intent intent = new Intent(activity, MeAlbumGalleryActivity.class);
			intent.putStringArrayListExtra("album_list", albums);
			intent.putExtra("album_list_pos", position);
			intent.putExtra("user_id", activity.user.getId());
			intent.putExtra("user_name", activity.user.getUser_name());
			intent.putExtra("fromMeblum", true);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("user", activity.user);
			intent.putExtras(mBundle);
			activity.startActivity(intent);
		}

	}
}
