/*
 * LitePal model with two user id strings, me_user_id and user_id, plus an int mid. Each saved
 * instance is one local row.
 */
package com.bridevo.base.model;

import org.litepal.crud.DataSupport;

public class QaReplied extends DataSupport {
    private String me_user_id;
    private String user_id;
    /**
     * mid is an int, so an unset value reads as 0 rather than null.
     */
    private int mid;

    public String getMe_user_id() {
        return me_user_id;
    }

    public void setMe_user_id(String me_user_id) {
        this.me_user_id = me_user_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }
}
