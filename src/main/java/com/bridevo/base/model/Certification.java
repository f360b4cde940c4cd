/*
 * Serializable holder for a user's verification and credit state, so a whole instance can travel
 * in an Intent extra or a Bundle. Each field carries the n annotation, and the accessors do plain
 * reads and writes.
 */
package com.bridevo.base.model;

import com.c.a.a.e.n;

import java.io.Serializable;

public class Certification implements Serializable{
    /*
    认证信息
     */

    @n
    private String  id;//主键
    /**
     * The pass flags are floats rather than booleans, so callers compare numbers. A new instance
     * holds 0.0 in each flag until a setter runs.
     */
    @n
    private float idcard_pass;//身份证是否通过
    @n
    private float img_pass;//头像是否认证
    @n
    private float phone_pass;//手机是否验证
    @n
    private float info;//完善资料
    @n
    private float credit_level;//该用户信用等级

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public float getIdcard_pass() {
        return idcard_pass;
    }

    public void setIdcard_pass(float idcard_pass) {
        this.idcard_pass = idcard_pass;
    }

    public float getImg_pass() {
        return img_pass;
    }

    public void setImg_pass(float img_pass) {
        this.img_pass = img_pass;
    }

    public float getPhone_pass() {
        return phone_pass;
    }

    public void setPhone_pass(float phone_pass) {
        this.phone_pass = phone_pass;
    }

    public float getInfo() {
        return info;
    }

    public void setInfo(float info) {
        this.info = info;
    }

    public float getCredit_level() {
        return credit_level;
    }

    public void setCredit_level(float credit_level) {
        this.credit_level = credit_level;
    }
}
