/*
 * Callback for UserPresenter.getFavoriteCount, which initFavoriteCount starts. It stores the count
 * in favoriteCount, and favorite(boolean) compares that value with Config.getFavNum() before it
 * allows a new favorite.
 */
package com.bridevo.base.activity;

import android.text.TextUtils;

import com.bridevo.base.presenter.callback.PCallBack;
import com.bridevo.base.webservices.json.FavoriteCountJson;

class ProfileVideoActivity$17
        implements PCallBack<FavoriteCountJson> {
    final ProfileVideoActivity activity;

    ProfileVideoActivity$17(ProfileVideoActivity profilevideoactivity) {
        activity = profilevideoactivity;
    }

    /**
     * Errors are ignored, so favoriteCount keeps its earlier value, which starts at 0.
     */
    public void onError(int errCode, String msg) {
    }

    public void onSuccess(FavoriteCountJson favoritecountjson) {
        String s = favoritecountjson.getResult().getFavorite();
        // A null or empty string counts as 0; any other value must parse as an int, or parseInt
        // throws NumberFormatException.
        if (TextUtils.isEmpty(s)) {
            activity.favoriteCount = 0;
            return;
        } else {
            activity.favoriteCount = Integer.parseInt(s);
            return;
        }
    }
}
