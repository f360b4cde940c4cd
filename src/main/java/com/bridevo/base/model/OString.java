package com.bridevo.base.model;

import com.c.a.a.e.n;

/**
 * Result of an operation (the result of StringJson). success carries the operation's
 * payload string (an upload token, a new id, a server time...), not a boolean.
 */
public class OString {

    @n
    private String success;
    @n
    private String ext_additional_message;

    public String getSuccess() {
        return success;
    }

    public String getExt_additional_message() {
        return ext_additional_message;
    }

    public void setExt_additional_message(String ext_additional_message) {
        this.ext_additional_message = ext_additional_message;
    }
}
