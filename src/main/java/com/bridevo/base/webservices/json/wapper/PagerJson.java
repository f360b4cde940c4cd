package com.bridevo.base.webservices.json.wapper;

import com.c.a.a.e.n;

/**
 * Paging info of a list answer. pageLastNum is the number of the last page, so there is more to
 * load while it is greater than the page already loaded (WebConfig.hasMore).
 */
public class PagerJson {

    @n
    private int pageLastNum;

    public int getPageLastNum() {
        return pageLastNum;
    }
}
