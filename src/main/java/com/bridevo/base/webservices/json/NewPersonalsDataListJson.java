package com.bridevo.base.webservices.json;

import com.c.a.a.e.n;

/**
 * Result of NewPersonalsListJson: wraps the male and female lists.
 */
public class NewPersonalsDataListJson {

    @n
    private NewPersonalsDataJson data;

    public NewPersonalsDataJson getData() {
        return data;
    }
}
