/*
 * Listener for the favorite-list request that initFavorite builds from the current user id and the
 * profile user's id. A failure only prints the stack trace, so isFavorite keeps the value read
 * from the user_favorite extra. This listener can set isFavorite to true but never back to false.
 */
package com.bridevo.base.activity;

import android.graphics.drawable.Drawable;

import com.g.a.a.c.a.e;
import com.g.a.a.e.b.c_2;
import com.jayfeng.lesscode.core.k;
import com.bridevo.base.R;
import com.bridevo.base.model.Favorite;
import com.bridevo.base.webservices.json.FavoriteListJson;
import com.bridevo.base.webservices.json.wapper.ListJson;

import java.util.List;

/**
 * Switches the favorite icon to the primary colour and sets isFavorite if the profile user is in
 * the fetched list. Non-200 codes or no match leave both unchanged.
 */
class ProfileVideoActivity$16
        implements c_2<FavoriteListJson> {
    final ProfileVideoActivity activity;

    ProfileVideoActivity$16(ProfileVideoActivity profilevideoactivity) {
        activity = profilevideoactivity;
    }

    public void onRequestFailure(e exception) {
        exception.printStackTrace();
    }

    public void onRequestSuccess(FavoriteListJson favoritelistjson) {
        int code = favoritelistjson.getCode();
        if (code != 200) {
            return;
        }
        // The result is cast to ListJson and its data list is scanned by index. The loop stops at
        // the end of the list or at the first Favorite whose another_userId matches, so an empty
        // list or duplicate matches do no further work.
        ListJson listjson = (ListJson) favoritelistjson.getResult();
        List list = listjson.getData();
        int i = 0;
        do {
            if (i >= list.size()) {
                break;
            }
            if (activity.profileUser.getId().equals(((Favorite) list.get(i)).getAnother_userId())) {
                Drawable favoriteDrawable = activity.getResources().getDrawable(R.mipmap.tab_btn_favorite_normal);
                int favoriteColor = activity.getResources().getColor(R.color.global_primary_drawable_color_normal);
                favoriteDrawable = k.a(favoriteDrawable, favoriteColor);
                activity.favoriteView.setImageDrawable(favoriteDrawable);
                activity.isFavorite = true;
                break;
            }
            i++;
        } while (true);
    }
}
