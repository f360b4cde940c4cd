package com.bridevo.base.model;

import org.litepal.crud.DataSupport;

/**
 * LitePal row: when the logged-in user (me_user_id) last asked user_id a truth question.
 */
public class QaLimit extends DataSupport {

    private String me_user_id;
    private String user_id;
    private long create_time;

    public void setMe_user_id(String me_user_id) {
        this.me_user_id = me_user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }
}
