/*
 * Records, through LitePal, which clients the current user has sent an invite image to. It keeps a
 * static list that loads on the first check, reloads after each successful record and is dropped
 * by clearInviteImageIds. Its Gouda methods write and count the same Gouda table as HelloBusiness,
 * so marks made through either class are seen by both.
 */
package com.bridevo.base.business;

import com.bridevo.base.config.Config;
import com.bridevo.base.model.Gouda;
import com.bridevo.base.model.InviteImage;

import java.util.List;

import org.litepal.crud.DataSupport;

public class InviteImageBusiness {

    private static List<InviteImage> inviteImageList;

    /**
     * 记录邀请图片的列表
     * @param toClientId
     * @return
     */
    public static boolean recordInviteImage(String toClientId) {
        InviteImage inviteImage = new InviteImage();
        inviteImage.setTime(System.currentTimeMillis());
        inviteImage.setTo_client_id(toClientId);
        inviteImage.setFrom_client_id(Config.getUserId());
        if (inviteImage.save()) {
            updateInviteImageIds();
            return true;
        }
        return false;
    }

    /**
     * Loads on first use. Rows carry their sender, so a list loaded for an earlier user answers
     * false for the current one.
     */
    public static boolean isInviteImageed(String toClientId) {
        if (inviteImageList == null) {
            updateInviteImageIds();
        }
        for (InviteImage inviteImage : inviteImageList) {
            if (toClientId.equals(inviteImage.getTo_client_id()) && Config.getUserId().equals(inviteImage.getFrom_client_id())) {
                return true;
            }
        }
        return false;
    }

    public static void updateInviteImageIds() {
        inviteImageList = DataSupport.where("from_client_id = ?", Config.getUserId()).find(InviteImage.class);
    }

    public static void clearInviteImageIds() {
        if (inviteImageList != null) {
            inviteImageList.clear();
            inviteImageList = null;
        }
    }

    /**
     * 记录打勾
     * @param toClientId
     * @return
     */
    public static boolean recordGouda(String toClientId) {
        Gouda gouda = new Gouda();
        gouda.setTime(System.currentTimeMillis());
        gouda.setTo_client_id(toClientId);
        return gouda.save();
    }

    public static boolean isGoudaed(String toClientId) {
        return DataSupport.where("to_client_id = ?", toClientId).count(Gouda.class) > 0;
    }
}
