package com.bridevo.base.webservices.json;

import com.c.a.a.e.n;

/**
 * The latest debug build as described by the debug update server (a plain object, not an
 * envelope): version code and name, apk url and change log.
 */
public class DebugUpdateJson {

    @n
    private int vercode;
    @n
    private String vername;
    @n
    private String download;
    @n
    private String log;

    public int getVercode() {
        return vercode;
    }

    public String getVername() {
        return vername;
    }

    public String getDownload() {
        return download;
    }

    public String getLog() {
        return log;
    }
}
