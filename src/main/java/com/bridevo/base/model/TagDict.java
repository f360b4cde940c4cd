/*
 * Holds two lists of Tag objects, boy and girl, each with the n annotation. Each list is null
 * until set.
 */
package com.bridevo.base.model;

import com.c.a.a.e.n;

import java.util.List;

public class TagDict {

    @n
    private List<Tag> boy;

    @n
    private List<Tag> girl;

    public List<Tag> getBoy() {
        return boy;
    }

    public void setBoy(List<Tag> boy) {
        this.boy = boy;
    }

    public List<Tag> getGirl() {
        return girl;
    }

    public void setGirl(List<Tag> girl) {
        this.girl = girl;
    }
}
