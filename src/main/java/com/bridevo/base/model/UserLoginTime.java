package com.bridevo.base.model;

import org.litepal.crud.DataSupport;

/**
 * LitePal row: the last-login time shown for a user (user_id) seen by the logged-in
 * user (me_user_id).
 */
public class UserLoginTime extends DataSupport {

    private String user_id;
    private String me_user_id;
    private long time;

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setMe_user_id(String me_user_id) {
        this.me_user_id = me_user_id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
