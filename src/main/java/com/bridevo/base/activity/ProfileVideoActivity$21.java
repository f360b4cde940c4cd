/*
 * Listener for the present-purchase request from sendPresent. Code 200 passes a fixed message to
 * x.a, posts UpdateUserEvent, and calls WebSocketManager.sendPresent with the event's image, name
 * and recipient plus the packageId from the result. Code 201 opens the VIP dialog with the server
 * message, and other codes pass the server message to x.a.
 */
package com.bridevo.base.activity;

import com.g.a.a.c.a.e;
import com.g.a.a.e.b.c_2;
import com.jayfeng.lesscode.core.x;
import com.bridevo.base.event.SendPresentEvent;
import com.bridevo.base.event.UpdateUserEvent;
import com.bridevo.base.webservices.json.StringJson;
import com.bridevo.base.websocket.WebSocketManager;
import de.greenrobot.event.EventBus;

class ProfileVideoActivity$21
        implements c_2<StringJson> {
    final ProfileVideoActivity activity;
    final SendPresentEvent sendPresentEvent;

    ProfileVideoActivity$21(ProfileVideoActivity profilevideoactivity, SendPresentEvent sendpresentevent) {
        activity = profilevideoactivity;
        sendPresentEvent = sendpresentevent;
    }

    public void onRequestFailure(e spiceexception) {
        // A transport failure passes a fixed string to x.a and closes the loading dialog that
        // sendPresent opened.
        x.a(activity, "\u7F51\u7EDC\u5DF2\u65AD\u5F00\uFF0C\u8BF7\u68C0\u67E5\u7F51\u7EDC");
        activity.cancelLoadingDialog();
    }

    public void onRequestSuccess(StringJson stringjson) {
        int code = stringjson.getCode();
        if (code == 200) {
            x.a(activity, "\u8D60\u9001\u6210\u529F");
            EventBus.getDefault().post(new UpdateUserEvent());
            String packageId = stringjson.getResult().getSuccess();
            WebSocketManager.sendPresent(sendPresentEvent.getPresentImg(), packageId, sendPresentEvent.getPresentName(), sendPresentEvent.getToUserId(), sendPresentEvent.getToUserImg(), sendPresentEvent.getToUserName());
        } else if (code == 201) {
            activity.showVipCommonDialog(stringjson.getMessage(),"profile_favorite");
        } else{ //发送失败了
            x.a(activity, stringjson.getMessage());
        }
        // The loading dialog is closed after every code branch, including 201 where the VIP dialog
        // appears.
        activity.cancelLoadingDialog();
    }
}
