/*
 * LitePal model with a target client id and a long time. Extending DataSupport gives instances
 * LitePal's save and query methods.
 */
package com.bridevo.base.model;

import org.litepal.crud.DataSupport;

public class Gouda extends DataSupport{
    private String to_client_id;
    private long time;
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
