/*
 * Holds the dictionary data behind getters only. Each list getter returns the held list itself, so
 * a caller that changes it changes this Dict, and a field that is never filled stays null.
 */
package com.bridevo.base.model;

import com.c.a.a.e.n;

import java.io.Serializable;
import java.util.List;

/**
 * The option lists of the profile forms (edu, income, job...), the greeting templates for
 * boys (bmsg) and girls (gmsg), the chat ban words and the dictionary version.
 * Serializable: Config keeps it in the cache dir.
 */
public class Dict implements Serializable {

    /**
     * Fixed so a Dict written to the cache dir can still be read back; changing it makes older
     * cached copies fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A single string, while every other text field here is a list.
     */
    @n
    private String banWords;
    @n
    private List<String> sign;
    @n
    private List<String> user_blood_type;
    @n
    private List<String> edu;
    @n
    private List<String> job;
    @n
    private List<String> income;
    @n
    private List<String> body;
    @n
    private List<String> marriage;
    @n
    private List<String> house;
    @n
    private List<String> car;
    @n
    private List<String> far_love;
    @n
    private List<String> intimacy;
    @n
    private List<String> parents_live;
    @n
    private List<String> want_child;
    @n
    private List<String> bmsg;
    @n
    private List<String> gmsg;
    @n
    private int fav_num;
    /**
     * Held as a long; getVersion() returns 0 when it was never set.
     */
    @n
    private long version;

    public String getBanWords() {
        return banWords;
    }

    public List<String> getSign() {
        return sign;
    }

    public List<String> getUser_blood_type() {
        return user_blood_type;
    }

    public List<String> getEdu() {
        return edu;
    }

    public List<String> getJob() {
        return job;
    }

    public List<String> getIncome() {
        return income;
    }

    public List<String> getBody() {
        return body;
    }

    public List<String> getMarriage() {
        return marriage;
    }

    public List<String> getHouse() {
        return house;
    }

    public List<String> getCar() {
        return car;
    }

    public List<String> getFar_love() {
        return far_love;
    }

    public List<String> getIntimacy() {
        return intimacy;
    }

    public List<String> getParents_live() {
        return parents_live;
    }

    public List<String> getWant_child() {
        return want_child;
    }

    public List<String> getBmsg() {
        return bmsg;
    }

    public List<String> getGmsg() {
        return gmsg;
    }

    public int getFav_num() {
        return fav_num;
    }

    public long getVersion() {
        return version;
    }
}
