package com.bridevo.base.model;

import com.c.a.a.e.n;

import java.io.Serializable;

/**
 * A gift: an item of the gift mall or one received by a user. pid is the gift type used
 * to buy it, num the count, gold the price and state "1" once the gift has been received.
 */
public class Present implements Serializable {

    private static final long serialVersionUID = 1L;

    @n
    private String id;
    @n
    private String pid;
    @n
    private String present_name;
    @n
    private String img_url;
    @n
    private String num;
    @n
    private String gold;
    @n
    private String point;
    @n
    private String from_id;
    @n
    private String from_user_name;
    @n
    private String from_user_img;
    @n
    private String create_time;
    @n
    private String state;

    /**
     * Two Present objects are equal when their ids are equal; list pages are de-duplicated with
     * List.contains, which relies on this.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Present)) {
            return false;
        }
        String otherId = ((Present) obj).id;
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    public String getId() {
        return id;
    }

    public String getPid() {
        return pid;
    }

    public String getPresent_name() {
        return present_name;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getNum() {
        return num;
    }

    public String getGold() {
        return gold;
    }

    public String getPoint() {
        return point;
    }

    public String getFrom_id() {
        return from_id;
    }

    public String getFrom_user_name() {
        return from_user_name;
    }

    public String getFrom_user_img() {
        return from_user_img;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
