/*
 * Callback that favorite(boolean) creates with the requested state. isFavorite changes only here,
 * on success. The icon is rebuilt from tab_btn_favorite_normal through k.a, using the primary
 * colour for true and light grey for false. An UpdateFavoriteEvent with the new state is posted on
 * the default EventBus, and the loading dialog is closed.
 */
package com.bridevo.base.activity;

import de.greenrobot.event.EventBus;

import android.graphics.drawable.Drawable;

import com.jayfeng.lesscode.core.k;
import com.bridevo.base.R;
import com.bridevo.base.event.UpdateFavoriteEvent;
import com.bridevo.base.presenter.callback.PCallBack;
import com.bridevo.base.webservices.json.StringJson;

class ProfileVideoActivity$18
        implements PCallBack<StringJson> {
    final ProfileVideoActivity activity;
    final boolean favorite;

    ProfileVideoActivity$18(ProfileVideoActivity profilevideoactivity, boolean flag) {
        activity = profilevideoactivity;
        favorite = flag;
    }

    public void onError(int i, String s) {
        // On error isFavorite and the icon stay as they were; only the dialog is closed and a
        // failure string is toasted.
        activity.cancelLoadingDialog();
        activity.toast(activity.getString(R.string.profile_favorite_failure));
    }

    public void onSuccess(StringJson stringjson) {
        activity.isFavorite = favorite;
        Drawable favoriteDrawable = activity.getResources().getDrawable(R.mipmap.tab_btn_favorite_normal);
        int favoriteColor = activity.getResources().getColor(favorite ? R.color.global_primary_drawable_color_normal : R.color.global_primary_drawable_color_gray_light);
        favoriteDrawable = k.a(favoriteDrawable, favoriteColor);
        activity.favoriteView.setImageDrawable(favoriteDrawable);
        UpdateFavoriteEvent updatefavoriteevent = new UpdateFavoriteEvent();
        updatefavoriteevent.setFavorited(favorite);
        EventBus.getDefault().post(updatefavoriteevent);
        activity.cancelLoadingDialog();
    }
}
