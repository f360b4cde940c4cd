package com.bridevo.base.model;

import com.c.a.a.e.n;

import org.litepal.crud.DataSupport;

/**
 * Start screen background: an item of StartJson, kept by LitePal so the last one can be shown
 * before the network answers.
 */
public class Start extends DataSupport {

    @n
    private String img;

    public String getImg() {
        return img;
    }
}
