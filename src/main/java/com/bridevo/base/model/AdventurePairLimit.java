/*
 * LitePal model whose saved instances are local database rows holding two strings, me_user_id and
 * today. The getters and setters only read and write those fields.
 */
package com.bridevo.base.model;

import org.litepal.crud.DataSupport;

public class AdventurePairLimit extends DataSupport {

        /*
        Localdb
         */
    private String me_user_id;
    private String today;
    public String getMe_user_id() {
        return me_user_id;
    }
    public void setMe_user_id(String me_user_id) {
        this.me_user_id = me_user_id;
    }
    public String getToday() {
        return today;
    }
    public void setToday(String today) {
        this.today = today;
    }
}
