/*
 * Shows status-bar notifications that open MainActivity with the extra to_conversation set.
 * pushChatMessage acts only when this app's package is not at the top of the running tasks, and
 * uses unread counts from the Conversation table to word a summary for several senders.
 * pushSystemMessage always posts. Each kind uses one fixed notification id, so a new notification
 * replaces the previous one of the same kind.
 */
package com.bridevo.base.business;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.b.ax;

import com.bridevo.base.R;
import com.bridevo.base.activity.MainActivity;
import com.bridevo.base.model.Conversation;
import com.bridevo.base.model.Message;

import java.util.List;
import java.util.Random;

import org.litepal.crud.DataSupport;

public class PushBusiness {

    private static long lastNotifyPlayTime = 0;

    public static void pushSystemMessage(Context context, String text) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("to_conversation", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The request code is random in 0..99. FLAG_UPDATE_CURRENT refreshes the extras of any
        // existing pending intent that has the same code.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, new Random().nextInt(100), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        ax.d builder = new ax.d(context);
        builder.a(R.drawable.ic_launcher)
                .a("交往")
                .b(text)
                .a(System.currentTimeMillis())
                .c("消息")
                .a(true);

        builder.a(pendingIntent);

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 11 is used only for system notices, so each one replaces the last; chat notifications
        // use 10.
        notificationManager.notify(11, builder.a());
    }

    public static void pushChatMessage(Context context, Message message) {
        if (!isRunningForeground(context)) {
            String text = message.getContent();
            // Image, audio and present messages show a placeholder; any other media shows its
            // content unchanged.
            if ("image".equals(message.getMedia())) {
                text = "[图片]";
            } else if ("audio".equals(message.getMedia())) {
                text = "[语音]";
            } else if ("flower".equals(message.getMedia())) {
                text = "[礼物]";
            }
            text = message.getUser_name() + "：" + text;
            // Both counts are read for me_user_id equal to the message's receiver. When called
            // from MessageBusiness.saveMessage, the conversation is already saved, so this message
            // is included.
            int conversations = getUnreadConversationCount(message);
            int messages = getUnreadMessageCount(message);
            // With more than one unread conversation, a summary replaces the sender line. Example:
            // 3 conversations holding 7 unread give 有3个人给你发了7条消息; with one conversation the text
            // stays name：content.
            if (conversations > 1) {
                text = "有"+conversations+"个人给你发了"+messages+"条消息";
            }
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("to_conversation", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, new Random().nextInt(100), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            ax.d builder = new ax.d(context);
            builder.a(R.drawable.ic_launcher)
                    .a("交往")
                    .b(text)
                    .a(System.currentTimeMillis())
                    .c("消息")
                    .a(true);

            builder.a(pendingIntent);

            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(10, builder.a());
        }
    }

    public static boolean isRunningForeground (Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is checked. The result is true when its top activity belongs to this
        // app's package, and false when no task is returned.
        List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1);
        if (taskInfos != null && taskInfos.size() > 0) {
            ComponentName componentName = taskInfos.get(0).topActivity;
            String currentPackageName = componentName.getPackageName();
            if (currentPackageName != null && currentPackageName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }


    public static int getUnreadConversationCount(Message message) {
        return DataSupport.where("me_user_id = ? and unread_count > 0", message.getTo_client_id()).count(Conversation.class);
    }

    public static int getUnreadMessageCount(Message message) {
        // Adds up unread_count over all of the receiver's conversations, read back as an int
        // through LitePal's sum.
        return DataSupport.where("me_user_id = ?", message.getTo_client_id()).sum(Conversation.class, "unread_count", int.class);
    }
}
