/*
 * Read-only list entry with getters only; age and height are strings like the other fields, so any
 * numeric use needs parsing. It does not override equals, so list lookups compare object identity,
 * unlike Focus.
 */
package com.bridevo.base.model;

import com.c.a.a.e.n;

import java.io.Serializable;

/**
 * A personals entry (征婚) of the personals lists.
 */
public class Personals implements Serializable {

    /**
     * Fixed id for Java serialization of this class; changing it makes entries serialized earlier
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    @n
    private String id;
    @n
    private String user_name;
    @n
    private String img;
    @n
    private String age;
    @n
    private String height;
    @n
    private String addr;
    @n
    private String update_time;

    public String getId() {
        return id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getImg() {
        return img;
    }

    public String getAge() {
        return age;
    }

    public String getHeight() {
        return height;
    }

    public String getAddr() {
        return addr;
    }

    public String getUpdate_time() {
        return update_time;
    }
}
