package com.bridevo.base.model;

import com.c.a.a.e.n;

/**
 * An app release: versioncode, the apk url (path), the change log (intro) and upgrade
 * ("1" when the update is forced).
 */
public class Update {

    @n
    private String versioncode;
    @n
    private String path;
    @n
    private String intro;
    @n
    private String upgrade;

    public String getVersioncode() {
        return versioncode;
    }

    public String getPath() {
        return path;
    }

    public String getIntro() {
        return intro;
    }

    public String getUpgrade() {
        return upgrade;
    }
}
