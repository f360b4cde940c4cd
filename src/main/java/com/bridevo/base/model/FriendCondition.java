/*
 * Holds one set of partner criteria: address, age, height, education and income. Every field is a
 * String carrying the n annotation, and the setters store values as given without parsing or range
 * checks.
 */
package com.bridevo.base.model;

import com.c.a.a.e.n;

public class FriendCondition {
    /**
     * Primary key of the criteria record, held as a String like the other fields.
     */
    @n
    private String id;//主键
    @n
    private String  friend_addr;//地址
    @n
    private String  friend_age;//择偶的年龄
    @n
    private String  friend_height;//择偶的身高
    @n
    private String  friend_edu;//学历
    @n
    private String friend_income;//收入
    /**
     * Creation time as an unparsed String, so date ordering needs parsing first.
     */
    @n
    private String create_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFriend_addr() {
        return friend_addr;
    }

    public void setFriend_addr(String friend_addr) {
        this.friend_addr = friend_addr;
    }

    public String getFriend_age() {
        return friend_age;
    }

    public void setFriend_age(String friend_age) {
        this.friend_age = friend_age;
    }

    public String getFriend_height() {
        return friend_height;
    }

    public void setFriend_height(String friend_height) {
        this.friend_height = friend_height;
    }

    public String getFriend_edu() {
        return friend_edu;
    }

    public void setFriend_edu(String friend_edu) {
        this.friend_edu = friend_edu;
    }

    public String getFriend_income() {
        return friend_income;
    }

    public void setFriend_income(String friend_income) {
        this.friend_income = friend_income;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
