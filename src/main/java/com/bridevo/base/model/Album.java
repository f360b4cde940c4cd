package com.bridevo.base.model;

import com.c.a.a.e.n;

import java.io.Serializable;

/**
 * A photo of a user's album. img_url is a path under WebConfig.sDomainMuaiImage; audit is
 * "0" while under review and "1" once passed.
 */
public class Album implements Serializable {

    private static final long serialVersionUID = 1L;

    @n
    private String id;
    @n
    private String img_url;
    @n
    private String audit;

    public String getId() {
        return id;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getAudit() {
        return audit;
    }
}
