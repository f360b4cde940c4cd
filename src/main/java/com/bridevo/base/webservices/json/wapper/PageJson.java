/*
 * Wraps a single PagerJson value, read and written through a plain getter and setter.
 */
package com.bridevo.base.webservices.json.wapper;

import com.c.a.a.e.n;

public class PageJson {

    @n
    private PagerJson pager;

    public PagerJson getPager() {
        return pager;
    }

    public void setPager(PagerJson pager) {
        this.pager = pager;
    }
}
