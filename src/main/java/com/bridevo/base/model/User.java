/*
 * Carries one user's profile: personal details, the matching friend_* preferences, and lists of
 * gifts, album images and two string lists. Most values have only getters. Equality and hashing
 * use nothing but id, so two copies of the same user fetched at different times count as one
 * element in lists and hash-based collections.
 */
package com.bridevo.base.model;

import com.c.a.a.e.n;

import java.io.Serializable;
import java.util.List;

/**
 * A user profile as the server sends it. All scalar values arrive as strings; flags are "0"/"1"
 * (is_vip, hot, img_pass, img_p, msg) and sex is "1" for a man, "0" for a woman.
 * Serializable: the logged-in user is written to the cache dir and users travel in Intents.
 */
public class User implements Serializable {

    /**
     * Fixed at 1 so a copy written to the cache by Java serialization still reads back after
     * compatible field changes; changing it makes reading an older cached copy fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    @n
    private String id;
    @n
    private String user_name;
    @n
    private String img;
    @n
    private String sex;
    @n
    private String age;
    @n
    private String height;
    @n
    private String addr;
    @n
    private String hot;
    @n
    private String audio_url;
    @n
    private String video_url;
    @n
    private String wechat;
    @n
    private String currency;
    @n
    private String sign;
    @n
    private String location;
    @n
    private String weight;
    @n
    private String user_blood_type;
    @n
    private String edu;
    @n
    private String job;
    @n
    private String income;
    @n
    private String body;
    @n
    private String marriage;
    @n
    private String house;
    @n
    private String far_love;
    @n
    private String intimacy;
    @n
    private String parents_live;
    @n
    private String want_child;
    @n
    private String point;
    @n
    private String img_pass;
    @n
    private String is_vip;
    @n
    private String login_time;
    @n
    private String heart_msg;
    @n
    private String friend_addr;
    @n
    private String friend_age;
    @n
    private String friend_height;
    @n
    private String friend_edu;
    @n
    private String friend_income;
    @n
    private String car;
    @n
    private String nation;
    @n
    private String friend_char;
    @n
    private String smoking;
    @n
    private String drink;
    @n
    private String distance;
    @n
    private String integrity;
    @n
    private String img_p;
    @n
    private String vip_time;
    @n
    private String msg;
    @n
    private String msg_time;
    @n
    private String user_pwd;
    /**
     * Present is Serializable, so gifts are written along with the user; the concrete List
     * implementation must be serializable too, or writing the user fails with
     * NotSerializableException.
     */
    @n
    private List<Present> present_list;
    @n
    private List<Album> image_list;
    @n
    private List<String> selfeInformation;
    @n
    private List<String> friendInformation;

    /**
     * Two User objects are equal when their ids are equal; list pages are de-duplicated with
     * List.contains, which relies on this.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof rejects null and accepts subclasses of User, so a subclass instance with the
        // same id is equal too.
        if (!(obj instanceof User)) {
            return false;
        }
        String otherId = ((User) obj).id;
        // Two users whose ids are both null are equal, so with List.contains any number of id-less
        // users collapse into the first one added.
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: a null id hashes to 0, matching the rule that all null-id
        // users are equal; adding any other field here would put equal users into different
        // HashSet or HashMap buckets.
        return id == null ? 0 : id.hashCode();
    }

    public String getId() {
        return id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getImg() {
        return img;
    }

    public String getSex() {
        return sex;
    }

    /**
     * Numbers such as age arrive as text; callers that compare them or do arithmetic must parse
     * the string and cope with null or non-numeric content.
     */
    public String getAge() {
        return age;
    }

    public String getHeight() {
        return height;
    }

    public String getAddr() {
        return addr;
    }

    /**
     * Only addr, audio_url, video_url and present_list have setters, so they are the only profile
     * values that can be changed on an existing User through its public methods.
     */
    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getHot() {
        return hot;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getWechat() {
        return wechat;
    }

    public String getCurrency() {
        return currency;
    }

    public String getSign() {
        return sign;
    }

    public String getLocation() {
        return location;
    }

    public String getWeight() {
        return weight;
    }

    public String getUser_blood_type() {
        return user_blood_type;
    }

    public String getEdu() {
        return edu;
    }

    public String getJob() {
        return job;
    }

    public String getIncome() {
        return income;
    }

    public String getBody() {
        return body;
    }

    public String getMarriage() {
        return marriage;
    }

    public String getHouse() {
        return house;
    }

    public String getFar_love() {
        return far_love;
    }

    public String getIntimacy() {
        return intimacy;
    }

    public String getParents_live() {
        return parents_live;
    }

    public String getWant_child() {
        return want_child;
    }

    public String getPoint() {
        return point;
    }

    public String getImg_pass() {
        return img_pass;
    }

    /**
     * Test with "1".equals(getIs_vip()), which gives false for "0" and for a null value without
     * throwing.
     */
    public String getIs_vip() {
        return is_vip;
    }

    public String getLogin_time() {
        return login_time;
    }

    public String getHeart_msg() {
        return heart_msg;
    }

    public String getFriend_addr() {
        return friend_addr;
    }

    public String getFriend_age() {
        return friend_age;
    }

    public String getFriend_height() {
        return friend_height;
    }

    public String getFriend_edu() {
        return friend_edu;
    }

    public String getFriend_income() {
        return friend_income;
    }

    public String getCar() {
        return car;
    }

    public String getNation() {
        return nation;
    }

    public String getFriend_char() {
        return friend_char;
    }

    public String getSmoking() {
        return smoking;
    }

    public String getDrink() {
        return drink;
    }

    public String getDistance() {
        return distance;
    }

    public String getIntegrity() {
        return integrity;
    }

    public String getImg_p() {
        return img_p;
    }

    public String getVip_time() {
        return vip_time;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsg_time() {
        return msg_time;
    }

    public String getUser_pwd() {
        return user_pwd;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show up in this User.
     */
    public List<Present> getPresent_list() {
        return present_list;
    }

    public void setPresent_list(List<Present> present_list) {
        this.present_list = present_list;
    }

    public List<Album> getImage_list() {
        return image_list;
    }

    public List<String> getSelfeInformation() {
        return selfeInformation;
    }

    public List<String> getFriendInformation() {
        return friendInformation;
    }
}
