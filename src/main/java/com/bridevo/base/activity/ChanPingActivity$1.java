/*
 * Stores the freshly fetched user with Config.setUser before anything else, because initUser reads
 * it back through Config.getUser(true); the redraw happens only when the fetched id matches the
 * shown profile.
 */
package com.bridevo.base.activity;

import com.bridevo.base.config.Config;
import com.bridevo.base.model.User;
import com.bridevo.base.presenter.callback.PCallBack;

class ChanPingActivity$1 implements PCallBack<User> {
    final ChanPingActivity activity;
    
    ChanPingActivity$1(ChanPingActivity chanpingactivity) {
        activity = chanpingactivity;
    }

    @Override
    public void onSuccess(User user) {
        Config.setUser(user);
        if (Config.getUserId().equals(activity.userId)) {
            activity.initUser();
        }
    }

    /**
     * Failures are dropped, so the cached user stays as it was.
     */
    @Override
    public void onError(int errorCode, String msg) {
    }
}
