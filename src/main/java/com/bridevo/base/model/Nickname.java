package com.bridevo.base.model;

import com.c.a.a.e.n;

/**
 * Material for random nicknames (assets/nickname.json): comma separated adjectives and
 * nouns.
 */
public class Nickname {

    @n
    private String adjective;
    @n
    private String noun;

    public String getAdjective() {
        return adjective;
    }

    public String getNoun() {
        return noun;
    }
}
