package com.bridevo.base.model;

import com.c.a.a.e.n;

/**
 * Result of a login: the session token, the user id and the user.
 */
public class Login {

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
