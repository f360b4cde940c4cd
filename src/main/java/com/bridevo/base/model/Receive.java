/*
 * LitePal model with a sender client id, a receiver client id and a present_upid string. Each
 * saved instance is one local row.
 */
package com.bridevo.base.model;

import org.litepal.crud.DataSupport;

public class Receive extends DataSupport {
    private String from_client_id;
    private String to_client_id;
    /**
     * Stored as a String with no link to any other table.
     */
    private String present_upid;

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

    public String getPresent_upid() {
        return present_upid;
    }

    public void setPresent_upid(String present_upid) {
        this.present_upid = present_upid;
    }
}
