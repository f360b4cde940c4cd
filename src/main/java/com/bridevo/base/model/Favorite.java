/*
 * One record about another user, marked by type as a favorite, follow or visit, with that user's
 * name, photo, age, height, weight and income copied in as Strings. Getters and setters do no
 * conversion. Numeric-looking values such as age and income must be parsed before any arithmetic.
 * Equality is overridden to depend only on the other user's id.
 */
package com.bridevo.base.model;

import com.c.a.a.e.n;

public class Favorite {

        /*
        收藏/关注/访客
         */
    @n
    private String id ;
    @n
    private String user_id ;//用户id
    @n
    private String another_userId;//他人id
    @n
    private String another_userName;//他的姓名
    @n
    private String another_userImg ;//头像
    @n
    private String type;//类型
    @n
    private String create_time;
    @n
    private String del;
    @n
    private String another_age ;//年龄
    @n
    private String another_height;//身高
    @n
    private String another_weight;//体重
    @n
    private String another_income;//收入

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getAnother_userId() {
        return another_userId;
    }

    public void setAnother_userId(String another_userId) {
        this.another_userId = another_userId;
    }

    public String getAnother_userName() {
        return another_userName;
    }

    public void setAnother_userName(String another_userName) {
        this.another_userName = another_userName;
    }

    public String getAnother_userImg() {
        return another_userImg;
    }

    public void setAnother_userImg(String another_userImg) {
        this.another_userImg = another_userImg;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getDel() {
        return del;
    }

    public void setDel(String del) {
        this.del = del;
    }

    public String getAnother_age() {
        return another_age;
    }

    public void setAnother_age(String another_age) {
        this.another_age = another_age;
    }

    public String getAnother_height() {
        return another_height;
    }

    public void setAnother_height(String another_height) {
        this.another_height = another_height;
    }

    public String getAnother_weight() {
        return another_weight;
    }

    public void setAnother_weight(String another_weight) {
        this.another_weight = another_weight;
    }

    public String getAnother_income() {
        return another_income;
    }

    public void setAnother_income(String another_income) {
        this.another_income = another_income;
    }


    /**
     * Two records count as equal when their another_userId strings match, and id, type, del and
     * times are all ignored. For example, {id "1", another_userId "42"} and {id "9",
     * another_userId "42"} are equal. List.contains and List.remove therefore treat them as the
     * same entry.
     */
    @Override
    public boolean equals(Object obj) {
        // A null argument returns false before the cast and the id comparison are reached.
        if (obj == null) {
            return false;
        }
        Favorite favorite = (Favorite) obj;
        if (getAnother_userId().equals(favorite.getAnother_userId())) {
            return true;
        }
        return false;

    }

}
