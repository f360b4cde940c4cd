package com.bridevo.base.model;

import com.c.a.a.e.n;

/**
 * An entry of the focus (抢榜) list: a user and the money bid for the place.
 */
public class Focus {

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
    private String money;

    /**
     * Two Focus objects are equal when their ids are equal; list pages are de-duplicated with
     * List.contains, which relies on this.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Focus)) {
            return false;
        }
        String otherId = ((Focus) obj).id;
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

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

    public String getMoney() {
        return money;
    }
}
