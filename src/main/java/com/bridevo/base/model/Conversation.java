package com.bridevo.base.model;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * LitePal row: one chat partner (user_id) of the logged-in user (me_user_id), with the partner's
 * name, avatar and vip flag, a summary of the last message (content, media, burn, time) and the
 * unread count. Its messages point back to it through Message.conversation.
 */
public class Conversation extends DataSupport {

    private long id;//在数据库中的主键

    private String user_id;
    private String me_user_id;
    private String user_name;
    private String img;
    private String is_vip;

    private String content;//最后一条消息
    private String media;
    private int burn;
    private String time;

    private int unread_count;
    private int notice;
    private int recommend;

    private List<Message> messageList = new ArrayList<>();

    public long getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setMe_user_id(String me_user_id) {
        this.me_user_id = me_user_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setIs_vip(String is_vip) {
        this.is_vip = is_vip;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public void setBurn(int burn) {
        this.burn = burn;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getUnread_count() {
        return unread_count;
    }

    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }

    public void setNotice(int notice) {
        this.notice = notice;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public List<Message> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<Message> messageList) {
        this.messageList = messageList;
    }
}
