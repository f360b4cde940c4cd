/*
 * Holds the matched user's id, name and avatar; it has getters only, with no setters or
 * constructor arguments.
 */
package com.bridevo.base.model;

import com.c.a.a.e.n;

/**
 * The user matched by the adventure (大冒险) game.
 */
public class AdventureUser {

    @n
    private String user_id;
    @n
    private String userName;
    @n
    private String userImg;

    public String getUser_id() {
        return user_id;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImg() {
        return userImg;
    }
}
