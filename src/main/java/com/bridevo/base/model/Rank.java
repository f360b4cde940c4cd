/*
 * Ranking record that is both a LitePal model and Serializable. userid and time have no
 * annotation, while rich, goddess and zy carry the n annotation. A five-argument constructor fills
 * every field at once.
 */
package com.bridevo.base.model;

import com.c.a.a.e.n;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class Rank extends DataSupport implements Serializable{

    /*
    用户排行
     */

    private String userid;
    /**
     * Time is stored as a String, so comparing records by time needs parsing first.
     */
    private String time;

    @n
    private String rich;

    @n
    private String goddess;

    @n
    private String zy;

    /**
     * The empty constructor leaves every field null and lets libraries build instances by
     * reflection.
     */
    public Rank(){

    }
    /**
     * The arguments go in the order userid, time, rich, goddess, zy. All five are Strings, so
     * swapping two of them still compiles but stores values in the wrong fields.
     */
    public Rank(String userid,String time,String rich,String goddess,String zy){
        this.userid=userid;
        this.time=time;
        this.rich=rich;
        this.goddess=goddess;
        this.zy=zy;
    }

    public String getRich() {
        return rich;
    }

    public void setRich(String rich) {
        this.rich = rich;
    }

    public String getGoddess() {
        return goddess;
    }

    public void setGoddess(String goddess) {
        this.goddess = goddess;
    }

    public String getZy() {
        return zy;
    }

    public void setZy(String zy) {
        this.zy = zy;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
