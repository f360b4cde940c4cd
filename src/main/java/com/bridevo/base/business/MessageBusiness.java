/*
 * Files each chat message into the local database, keeps the Conversation row for the other party
 * in step, and announces changes through EventBus. Horn messages are only answered with a receipt.
 * Greetings from the group list go to WebSocketManager's silent save when
 * PublishConfig.USE_GOUDA_LAN_LIB is on. Other messages update or create the conversation. A
 * server message from the current user updates its stored copy's status; other server messages are
 * saved, counted unread, acknowledged and pushed; local messages are saved quietly.
 */
package com.bridevo.base.business;

import de.greenrobot.event.EventBus;

import android.content.ContentValues;
import android.text.TextUtils;

import com.jayfeng.lesscode.core.q;
import com.bridevo.base.MyApp;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.PublishConfig;
import com.bridevo.base.event.BlackToastEvent;
import com.bridevo.base.event.HornEvent;
import com.bridevo.base.event.ReceiveRewardEvent;
import com.bridevo.base.event.UpdatePresentBoxEvent;
import com.bridevo.base.event.UpdateSysEvent;
import com.bridevo.base.event.UpdateUserPowerEvent;
import com.bridevo.base.model.Conversation;
import com.bridevo.base.model.Message;
import com.bridevo.base.presenter.MessagePresenter;
import com.bridevo.base.websocket.WebSocketManager;

import java.util.List;

import org.litepal.crud.DataSupport;

public class MessageBusiness {

    public static void saveMessage(Message message) {
        //喇叭消息
        if ("horn".equals(message.getMedia())) {
            // Horn messages only post HornEvent and send the same object back as a receipt. They
            // are neither saved nor attached to any conversation.
            EventBus.getDefault().post(new HornEvent());
            message.setType("receipt");
            //后台返回信息
            WebSocketManager.sendMessage(message);
        }
        //群里的招呼消息
        else if (PublishConfig.USE_GOUDA_LAN_LIB && message.getLocal_message() == 1 && "like".equals(message.getMedia())){
            // The content gets a prefix and the time is the current clock in milliseconds as text.
            // The message object itself is not saved here.
            WebSocketManager.saveLocalMessageSlient(message.getTo_client_id(), "[招呼消息]："+message.getContent(), System.currentTimeMillis()+"", message.getUser_name(), message.getImg(), message.getGuid(), 2);
        }
        else {
            Conversation conversation;
            boolean newItem = false;
            //发送给对方的时候，user_id是对方，接收消息的时候，user_id是发送者，既发送给对方的消息，显示的图像都是接受方的
            String user_id = message.getFrom_client_id();
            if (Config.getUserId().equals(user_id)) {
                user_id = message.getTo_client_id();
            }
            //根据user_id查询数据库，是否存在该用户的对话列表
            List<Conversation> conversationList = DataSupport.where("user_id = ? and me_user_id = ?", user_id, Config.getUserId()).find(Conversation.class);
            //存在，持有该对话实体的引用
            if (conversationList != null && conversationList.size() > 0) {
                conversation = conversationList.get(0);
                conversation.getMessageList().add(message);
                // This test, a "like" with USE_GOUDA_LAN_LIB off or any "notice", recurs below. It
                // sets the notice flag, keeps the flag from being cleared and keeps such messages
                // out of the unread count.
                if (("like".equals(message.getMedia()) && !PublishConfig.USE_GOUDA_LAN_LIB) || "notice".equals(message.getMedia())) {
                    //开启打招呼通知
                    Config.setNotice("1");
                }
                //不存在，创建新的对话实体
            } else {
                conversation = new Conversation();
                conversation.setUser_id(user_id);
                if (("like".equals(message.getMedia()) && !PublishConfig.USE_GOUDA_LAN_LIB) || "notice".equals(message.getMedia())) {
                    conversation.setNotice(1);

                    //开启打招呼通知
                    Config.setNotice("1");
                }
                newItem = true;
            }

            //如果是vip消息，记录下是vip
            if ("vip".equals(message.getMedia())) {
                conversation.setRecommend(1);
            }

            //设置对话的属性
            conversation.setMe_user_id(Config.getUserId());
            // Time, content and burn are overwritten by every message. Vip flag, image and user
            // name are replaced only by non-empty values, and media only by a non-null one, so a
            // message without them keeps what the conversation had.
            conversation.setTime(message.getTime());
            conversation.setContent(message.getContent());
            //阅后即焚的
            conversation.setBurn(message.getBurn());

            if(!TextUtils.isEmpty(message.getIs_vip())){
                conversation.setIs_vip(message.getIs_vip());
            }
            if(!TextUtils.isEmpty(message.getImg())){
                conversation.setImg(message.getImg());
            }
            if(!TextUtils.isEmpty(message.getUser_name())){
                conversation.setUser_name(message.getUser_name());
            }
            if (message.getMedia() != null) {
                conversation.setMedia(message.getMedia());
            }

            //如果非本地消息,则检测是不是回执消息,如果回执消息,则将发送状态设置为成功或失败
            if(message.getLocal_message() == 0) {
                String message_guid = message.getGuid();

                // A server message with a real guid sent by the current user is matched by guid to
                // a stored copy, which gets the server time and a status. Codes 202 and 203 mark
                // it failed, and 203 also posts BlackToastEvent; any other code marks it sent.
                // This path saves no new message and changes no unread count.
                if(!TextUtils.isEmpty(message_guid) && !"0".equals(message_guid) && Config.getUserId().equals(message.getFrom_client_id())) {
                    List<Message> localMessageList = DataSupport.where("guid = ?", message_guid).find(Message.class);
                    if (localMessageList.size() > 0) {
                        Message localMessage = localMessageList.get(0);
                        ContentValues values = new ContentValues();
                        values.put("time", message.getTime());
                        if("202".equals(message.getCode())) {
                            values.put("local_status", Config.MESSAGE_STATUS_ERROR);
                        }
                        else if("203".equals(message.getCode())) {
                            values.put("local_status", Config.MESSAGE_STATUS_ERROR);

                            //发送太频繁
                            EventBus.getDefault().post(new BlackToastEvent(message.getTo_client_id(), message.getContent()));
                        }
                        else {
                            values.put("local_status", Config.MESSAGE_STATUS_SUCCESS);
                        }
                        // The update targets the stored row's id. The incoming message is posted
                        // only when a row actually changed.
                        int updateCount = DataSupport.update(Message.class, values, localMessage.getId());
                        if (updateCount > 0) {
                            EventBus.getDefault().post(message);
                        }

                        // A reward event follows whether or not the update changed a row: "11" for
                        // flowers, "9" for likes, and "10" only when the stored copy has
                        // local_recommend_user 1.
                        if("flower".equals(message.getMedia()))
                            EventBus.getDefault().post(new ReceiveRewardEvent("11", message.getTo_client_id()));
                        else if("like".equals(message.getMedia()))
                            EventBus.getDefault().post(new ReceiveRewardEvent("9", message.getTo_client_id()));
                        else {
                            q.a("localMessage.getLocal_recommend_user() :"+localMessage.getLocal_recommend_user());
                            if(localMessage.getLocal_recommend_user() == 1){
                                EventBus.getDefault().post(new ReceiveRewardEvent("10", message.getTo_client_id()));
                            }
                        }
                    }
                }
                else {
                    //已存在的对话，非通知消息或者打招呼消息时关闭通知标记
                    if (newItem == false && !(("like".equals(message.getMedia()) && !PublishConfig.USE_GOUDA_LAN_LIB) || "notice".equals(message.getMedia()))) {
                        // Any other message on an existing conversation clears its notice mark.
                        // New conversations keep the value set above.
                        conversation.setNotice(0);
                    }

                    // A vip-flagged message rewrites is_vip and img on every stored message from
                    // the same sender, not only this one.
                    if("1".equals(message.getIs_vip())){
                        ContentValues values = new ContentValues();
                        values.put("is_vip", "1");
                        values.put("img", message.getImg());
                        DataSupport.updateAll(Message.class, values, "from_client_id = ?", message.getFrom_client_id());
                    }

                    //判断发送或接收该消息之前，有没有五分钟内接收过消息
                    //过滤查找当前会话的前一条消息
                    List<Message> prevMessageList = DataSupport.where("(from_client_id = ? and to_client_id = ?) or (from_client_id = ? and to_client_id = ?)", message.getFrom_client_id(), message.getTo_client_id(), message.getTo_client_id(), message.getFrom_client_id()).order("id desc").limit(1).find(Message.class);
                    //5分钟内的消息标记为一组
                    if (isLastTimeAboveFiveMinute(prevMessageList)) {
                        message.setLocal_show_time(1);
                    } else {
                        message.setLocal_show_time(0);
                    }
                    message.setRead(0);
                    //过滤同一条消息，要根据guid比较，根据from_client_id和to_client_id过滤不了
                    boolean isDuplicateMsg = false;
                    // Only that single latest message's guid is compared, and an empty guid there
                    // never counts as a duplicate.
                    if(prevMessageList != null && prevMessageList.size() > 0){
                        String localMessageGuid = prevMessageList.get(0).getGuid();
                        if(!TextUtils.isEmpty(localMessageGuid)) {
                            isDuplicateMsg = localMessageGuid.equals(message.getGuid());
                        }
                        q.a("isDuplicateMsg:local:"+prevMessageList.get(0).getGuid()+", server:"+message.getGuid());
                    }

                    q.a("isDuplicateMsg:"+isDuplicateMsg+", message_guid"+":"+message.getGuid()+", img:"+message.getImg());
                    // A duplicate or a failed save skips everything below: no unread count,
                    // receipt, event, push or ringtone.
                    if(!isDuplicateMsg && message.save()) {
                        conversation.getMessageList().add(message);
                        //未读消息数目，非通知消息或者打招呼消息
                        if (("like".equals(message.getMedia()) && !PublishConfig.USE_GOUDA_LAN_LIB) || "notice".equals(message.getMedia())) {

                        } else {
                            // Example: a conversation at 2 unread becomes 3. Likes with the
                            // library off and notices leave the count unchanged.
                            conversation.setUnread_count(conversation.getUnread_count() + 1);
                        }
                        //保存对话
                        conversation.save();
                        //后台返回信息
                        message.setType("receipt");
                        // The type becomes "receipt" only after both saves above, and the same
                        // object is then sent back over the WebSocket.
                        WebSocketManager.sendMessage(message);

                        // After this, PushBusiness shows a notification only when the app is not
                        // in the foreground.
                        EventBus.getDefault().post(message);
                        //消息推送
                        PushBusiness.pushChatMessage(MyApp.instance.getApplicationContext(), message);

                        //如果是系统消息
                        if ("sys".equals(message.getMedia())) {
                            //发放奖励等消息通知
                            EventBus.getDefault().post(new UpdateSysEvent());
                            //更新用户权限相应的列表
                            UpdateUserPowerEvent e = new UpdateUserPowerEvent();
                            e.setIsToast(false);
                            EventBus.getDefault().post(e);
                        } else if ("answer".equals(message.getMedia())) {
                            // Any answer lifts the question limit for its sender. Only the
                            // agree-yes text also records the sender as agreed.
                            MessagePresenter.getInstance().clearQaLimit(message.getFrom_client_id());
                            if (MyApp.instance.getString(R.string.chat_truth_dare_private_agree_yes_text).equals(message.getContent())) {
                                //加入到已经同意过私密真心话
                                MessagePresenter.getInstance().addPrivateQaAgreed(message.getFrom_client_id());
                            }
                        }
                        //如果是礼物消息，则更新对方的礼物盒
                        else if ("flower".equals(message.getMedia())) {
                            EventBus.getDefault().post(new UpdatePresentBoxEvent(message.getFrom_client_id()));
                        } else if ("qa".equals(message.getMedia()) && MyApp.instance.getString(R.string.chat_truth_dare_private_agree_text).equals(message.getContent())) {
                            MessagePresenter.getInstance().addPrivateQaAgreed(message.getFrom_client_id());
                        }

                        //播放铃声
                        MyApp.instance.playRingtone();
                    }
                }
            }
            else if(message.save()) {
                // A local message is saved and attached with the notice cleared, and with no
                // unread count, receipt, push or ringtone.
                conversation.setNotice(0);
                conversation.getMessageList().add(message);
                //保存对话
                conversation.save();

                EventBus.getDefault().post(message);
            }
        }
    }



    /**
     * Only the last list element is read. Its time is taken as seconds in text, converted to
     * milliseconds and compared with 5 * 60 * 1000 = 300000. Example: a message 240000 ms old
     * gives false, one 360000 ms old gives true. A null or empty list, or a time that fails to
     * parse, also gives true.
     */
    public static boolean isLastTimeAboveFiveMinute(List<Message> prevMessageList) {
        if(prevMessageList == null || prevMessageList.size() == 0)
            return true;
        else {
            try{
                Message prevMessage = prevMessageList.get(prevMessageList.size() - 1);
                long second = Long.parseLong(prevMessage.getTime()) * 1000;
                if((System.currentTimeMillis() - second) > 1000 * 60 * 5) {
                    return true;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                return true;
            }
            return false;
        }
    }
}
