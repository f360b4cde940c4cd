/*
 * One chat message, built so it can be saved as a LitePal row and passed whole between components
 * through Serializable. Fields such as message_id, type, content and the sender and receiver ids
 * sit beside fields prefixed local_, which by their comments track device-side state such as send
 * status, display flags and local media paths. Every field except id, conversation and read
 * carries the n annotation. The accessors are plain reads and writes with no checks. Several
 * fields start with non-null or non-zero defaults that a new instance keeps until a setter changes
 * them.
 */
package com.bridevo.base.model;

import com.c.a.a.e.n;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class Message extends DataSupport implements Serializable {


    private int id;//在数据库中的主键
    /**
     * message_id is a String and is annotated with a = "id", unlike the int id above, so code must
     * not mix the two identifiers when looking a message up.
     */
    @n(a = "id")
    private String message_id;//消息id
    @n
    private String type;//消息类型

    @n
    private String content;
    @n
    private String time;

    /**
     * Starting as an empty string keeps alt non-null, so string methods on it are only at risk
     * after setAlt(null).
     */
    @n
    private String alt = "";//消息加密
    /**
     * media holds the other party's path, while local_img and local_audio further down hold the
     * device's copies, so a message can carry both a remote and a local path.
     */
    @n
    private String media;//图片或者语音路径(对方)
    @n
    private String duration;//音频时长

    @n
    private String from_client_id;
    @n
    private String to_client_id;
    @n
    private String token;

    /**
     * This is an object reference to a Conversation rather than a String or number, and it has no
     * n annotation.
     */
    private Conversation conversation;//别的表的引用Id

    // 0：消息已存在本地，1：消息已发送到服务器，2：消息发送失败
    @n
    private int local_status = 1;
    //真实的会话Id
    @n
    private int local_message = 0;
    //本地显示消息的时间
    @n
    private int local_show_time = 0;
    //本地用户对方的头像
    @n
    private int local_tip_avatar = 0;
    //本地设置的推荐
    @n
    private int local_recommend_user = 0;
    //给男性发送的消息是支付的消息标记
    @n
    private int local_burn_paid = 0;
    //是否已读  0是  1否
    @n
    private int local_burn_read = 0;


    //大图加密
    @n
    private int burn = 0;

    @n
    private String user_name;//现在用于礼物发送时对CMD的解析
    @n
    private String img;

    //拟合截图，手机在线离线标示
    @n
    private String online_msg;

    @n
    private String present_upid;

    @n
    private String present_name;
    @n
    private String present_img;
    /**
     * Size of the local audio file as a long, kept separate from duration, which is a String.
     */
    @n
    private long local_audio_size;
    @n
    private String local_audio;
    @n
    private String local_img;


    //用于payCMD的解析
    @n
    private String code;
    /**
     * code, alert and is_vip all stay null on a message that is not a pay command.
     */
    @n
    private String alert;
    @n
    private String is_vip;
    @n
    private String options;//领奖状态

    @n
    private String guid;//这个是合到表中的一个标识，现在用于图片重发


    /**
     * The String "0" default means a message never given a rating reads as "0", not null.
     */
    @n
    private String rating = "0";//推送使用 拟合消息1/非拟合消息0

    /**
     * Stays 0 until setPrice is called.
     */
    @n
    private int price;//要约价格

    @n
    private String likey;//搭讪

    @n
    private String qa_id;//真心话题目id


    /**
     * Defaults to 1 and has no annotation. Nothing in this class links it to local_burn_read.
     */
    private int read = 1;


    /**
     * An explicit no-argument constructor lets libraries that create objects by reflection build
     * an empty instance and then fill its fields.
     */
    public Message() {
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFrom_client_id() {
        return from_client_id;
    }

    public void setFrom_client_id(String from_client_id) {
        this.from_client_id = from_client_id;
    }

    public String getTo_client_id() {
        return to_client_id;
    }

    public void setTo_client_id(String to_client_id) {
        this.to_client_id = to_client_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOnline_msg() {
        return online_msg;
    }

    public void setOnline_msg(String online_msg) {
        this.online_msg = online_msg;
    }

    public Conversation getConversation() {
        return conversation;
    }

    /**
     * Stores the given Conversation object itself in this message.
     */
    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getLocal_status() {
        return local_status;
    }

    /**
     * New messages start at status 1, so one built locally reads as sent until this is set to 0 or
     * 2.
     */
    public void setLocal_status(int local_status) {
        this.local_status = local_status;
    }

    public int getLocal_message() {
        return local_message;
    }

    public void setLocal_message(int local_message) {
        this.local_message = local_message;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(String is_vip) {
        this.is_vip = is_vip;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getPresent_upid() {
        return present_upid;
    }

    public void setPresent_upid(String present_upid) {
        this.present_upid = present_upid;
    }

    public String getPresent_name() {
        return present_name;
    }

    public String getPresent_img() {
        return present_img;
    }

    public void setPresent_img(String present_img) {
        this.present_img = present_img;
    }

    public void setPresent_name(String present_name) {
        this.present_name = present_name;
    }


    public String getLocal_img() {
        return local_img;
    }

    public void setLocal_img(String local_img) {
        this.local_img = local_img;
    }

    public String getLocal_audio() {
        return local_audio;
    }

    public void setLocal_audio(String local_audio) {
        this.local_audio = local_audio;
    }


    public long getLocal_audio_size() {
        return local_audio_size;
    }

    public void setLocal_audio_size(long local_audio_size) {
        this.local_audio_size = local_audio_size;
    }

    public int getLocal_show_time() {
        return local_show_time;
    }

    public void setLocal_show_time(int local_show_time) {
        this.local_show_time = local_show_time;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public int getLocal_tip_avatar() {
        return local_tip_avatar;
    }

    public void setLocal_tip_avatar(int local_tip_avatar) {
        this.local_tip_avatar = local_tip_avatar;
    }

    /**
     * Returns "" on a fresh message, not null.
     */
    public String getAlt() {
        return alt;
    }

    public void setAlt(String alt) {
        this.alt = alt;
    }

    public int getBurn() {
        return burn;
    }

    public void setBurn(int burn) {
        this.burn = burn;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getLikey() {
        return likey;
    }

    public void setLikey(String likey) {
        this.likey = likey;
    }

    public String getQa_id() {
        return qa_id;
    }

    public void setQa_id(String qa_id) {
        this.qa_id = qa_id;
    }

    public int getLocal_recommend_user() {
        return local_recommend_user;
    }

    public void setLocal_recommend_user(int local_recommend_user) {
        this.local_recommend_user = local_recommend_user;
    }

    public int getLocal_burn_paid() {
        return local_burn_paid;
    }

    public void setLocal_burn_paid(int local_burn_paid) {
        this.local_burn_paid = local_burn_paid;
    }

    /**
     * Defaults to 0, which the field's own comment maps to read, so a new message starts as read
     * until set to 1.
     */
    public int getLocal_burn_read() {
        return local_burn_read;
    }

    public void setLocal_burn_read(int local_burn_read) {
        this.local_burn_read = local_burn_read;
    }
}
