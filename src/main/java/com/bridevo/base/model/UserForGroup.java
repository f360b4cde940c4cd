/*
 * Packs up to three User objects and a vip flag into one grid row; slots that are never set stay
 * null, so code reading user_2 or user_3 of a short row must check for null.
 */
package com.bridevo.base.model;

/**
 * One row of the home grid: up to three users shown side by side.
 */
public class UserForGroup {

    private User user_1;
    private User user_2;
    private User user_3;
    private boolean vip;

    public User getUser_1() {
        return user_1;
    }

    public void setUser_1(User user_1) {
        this.user_1 = user_1;
    }

    public User getUser_2() {
        return user_2;
    }

    public void setUser_2(User user_2) {
        this.user_2 = user_2;
    }

    public User getUser_3() {
        return user_3;
    }

    public void setUser_3(User user_3) {
        this.user_3 = user_3;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }
}
