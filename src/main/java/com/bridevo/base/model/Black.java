/*
 * Plain holder for one blacklist entry, in which every field is a String with the n annotation.
 * Getters and setters copy values in and out with no checks or conversion, so a null that is set
 * is also what is returned.
 */
package com.bridevo.base.model;

import com.c.a.a.e.n;

public class Black {
    //黑名单
    @n
    private String Id ;
    @n
    private String user_id ;//添加黑名单人员id
    @n
    private String black_id ;//拉黑id
    @n
    private String black_name;
    @n
    private String black_img;
    /**
     * The time is kept as an unparsed String, so any ordering or formatting by date must parse it
     * first.
     */
    @n
    private String create_time;

    public String getId() {
        return Id;
    }

    /**
     * Writes the capitalised field Id, which can be named without this because the parameter is
     * the lowercase id.
     */
    public void setId(String id) {
        Id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getBlack_id() {
        return black_id;
    }

    public void setBlack_id(String black_id) {
        this.black_id = black_id;
    }

    public String getBlack_name() {
        return black_name;
    }

    public void setBlack_name(String black_name) {
        this.black_name = black_name;
    }

    public String getBlack_img() {
        return black_img;
    }

    public void setBlack_img(String black_img) {
        this.black_img = black_img;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
