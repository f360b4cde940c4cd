package com.bridevo.base.model;

import com.c.a.a.e.n;

/**
 * Result of a registration: the session token, the new user id and the user.
 */
public class Register {

    @n
    private String token;
    @n
    private String id;
    @n
    private User user;

    public String getToken() {
        return token;
    }

    public String getId() {
        return id;
    }

    public User getUser() {
        return user;
    }
}
