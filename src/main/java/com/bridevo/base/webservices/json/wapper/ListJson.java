/*
 * Wraps one page of a list answer: the items in data and the paging info in page, both read-only.
 */
package com.bridevo.base.webservices.json.wapper;

import com.c.a.a.e.n;

import java.util.List;

/**
 * A page of a list: {"data":[...],"page":{"pager":{...}}}.
 */
public class ListJson<T> {

    @n
    private List<T> data;
    @n
    private PageJson page;

    public List<T> getData() {
        return data;
    }

    public PageJson getPage() {
        return page;
    }
}
