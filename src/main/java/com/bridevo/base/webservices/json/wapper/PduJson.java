package com.bridevo.base.webservices.json.wapper;

import com.c.a.a.e.n;

/**
 * Envelope of every server answer: {"code":int,"message":String,"result":T}. code 200 is success
 * (see WebConfig.checkResponseStatus for the others); message is the server's text for the user.
 */
public class PduJson<T> {

    @n
    private int code;
    @n
    private String message;
    @n
    private T result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
