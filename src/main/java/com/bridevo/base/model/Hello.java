/*
 * LitePal model recording a greeting from one client id to another, with a long time value. Each
 * saved instance becomes one row of its table, and the accessors are plain field reads and writes.
 */
package com.bridevo.base.model;

import org.litepal.crud.DataSupport;

public class Hello extends DataSupport {

    /*
    打招呼
     */
    private String from_client_id;
    private String to_client_id;
    private long time;

    public String getFrom_client_id() {
        return from_client_id;
    }

    public void setFrom_client_id(String from_client_id) {
        this.from_client_id = from_client_id;
    }

    public String getTo_client_id() {
        return to_client_id;
    }

    public void setTo_client_id(String to_client_id) {
        this.to_client_id = to_client_id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
