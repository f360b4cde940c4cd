/*
 * Keeps local per-user records in the LitePal database, each row tagged with Config.getUserId() as
 * me_user_id and another user's id. Every add method saves one row, and every check counts the
 * matching rows for the same current user and the same other user.
 */
package com.bridevo.base.presenter;

import com.bridevo.base.config.Config;
import com.bridevo.base.model.PrivateQaAgreed;
import com.bridevo.base.model.QaLimit;
import com.bridevo.base.model.QaReplied;

import java.util.List;

import org.litepal.crud.DataSupport;

public class MessagePresenter {
    private static MessagePresenter instance;

    private MessagePresenter() {
    }

    /**
     * Creates the shared instance on the first call. The second null check inside the class lock
     * stops two threads that both passed the first check from each creating one.
     */
    public static MessagePresenter getInstance() {
        if (instance == null) {
            synchronized (MessagePresenter.class) {
                if (instance == null) {
                    instance = new MessagePresenter();
                }
            }
        }
        return instance;
    }

    /**
     * 添加Qa限制
     */
    public boolean addQaLimit(String user_id) {
        QaLimit obj = new QaLimit();
        obj.setMe_user_id(Config.getUserId());
        obj.setUser_id(user_id);
        obj.setCreate_time(System.currentTimeMillis());
        return obj.save();
    }

    /**
     * 判断是否被限制信息
     */
    public boolean isQaLimited(String user_id) {

        // Rows are read with the highest id first, so index 0 is the latest limit row. The list is
        // used only when the count below reaches two.
        List<QaLimit> qaLimitList = DataSupport.where
                ("me_user_id = ? and user_id = ?", Config.getUserId(),
                        user_id).order("id desc").find(QaLimit.class);
        int count = DataSupport.where("me_user_id = ? and user_id = ?", Config
                .getUserId(), user_id).count(QaLimit.class);
        // A pair is limited once two or more rows exist, until 30 minutes (1,800,000 ms) after the
        // newest row. With two rows and the newest 40 minutes old, all rows are deleted and the
        // method returns false, so counting starts again. If the newest is 10 minutes old, it
        // returns true.
        if (count >= 2) {
            QaLimit qaLimitDb = qaLimitList.get(0);
            if (System.currentTimeMillis() - qaLimitDb.getCreate_time() >
                    30 *
                            60 * 1000) {
                clearQaLimit(user_id);
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 清除qa限制
     */
    public int clearQaLimit(String user_id) {
        return DataSupport.deleteAll(QaLimit.class, "me_user_id = ? and user_id = ?", Config
                .getUserId(), user_id);
    }

    /**
     * 添加私聊同意
     */
    public boolean addPrivateQaAgreed(String user_id) {
        PrivateQaAgreed obj = new PrivateQaAgreed();
        obj.setMe_user_id(Config.getUserId());
        obj.setUser_id(user_id);
        obj.setCreate_time(System.currentTimeMillis());
        return obj.save();
    }

    /**
     * 判断双方是否私聊,同意时,30分钟内为同意状态
     */
    public boolean isPrivateQaAgreed(String user_id) {
        // The cutoff is now minus 1,800,000 ms, passed as a string. A row saved 29 minutes ago
        // matches and one saved 31 minutes ago does not. Old rows stay stored and are only
        // filtered out.
        long agreed_time = System.currentTimeMillis() - 30 * 60 * 1000;
        int count = DataSupport.where("me_user_id = ? and user_id = ? and create_time > ? ", Config
                .getUserId(), user_id, agreed_time + "").count
                (PrivateQaAgreed.class);
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * No create_time is set, so the age of a reply row is never checked. isQaReplied matches on
     * the same pair plus mid.
     */
    public boolean addQaReplied(String user_id, int mid) {
        QaReplied obj = new QaReplied();
        obj.setMe_user_id(Config.getUserId());
        obj.setUser_id(user_id);
        obj.setMid(mid);
        return obj.save();
    }

    public boolean isQaReplied(String user_id, int mid) {
        int count = DataSupport.where("me_user_id = ? and user_id = ? and mid = ? ", Config
                .getUserId(), user_id, mid + "")
                .count(QaReplied.class);
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }
}
