package com.bridevo.base.model;

import org.litepal.crud.DataSupport;

/**
 * LitePal row: an account registered on this device.
 */
public class Account extends DataSupport {

    private String account;

    public void setAccount(String account) {
        this.account = account;
    }
}
